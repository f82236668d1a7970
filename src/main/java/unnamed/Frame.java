package unnamed;

/** A FLAP frame as it goes on the wire. */
public abstract class Frame {
    public abstract byte[] toBytes();

    /** A frame of 6 + length bytes with the FLAP header filled in. */
    static byte[] flap(int channel, int length) {
        byte[] b = new byte[6 + length];
        b[0] = 42;
        b[1] = (byte) channel;
        Resources.putWord(b, 2, MessageQueue.nextSequence());
        Resources.putWord(b, 4, length);
        return b;
    }
}
