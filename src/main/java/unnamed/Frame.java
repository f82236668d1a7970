package unnamed;

/** A FLAP frame as it goes on the wire. */
public abstract class Frame {
    public abstract byte[] toBytes();
}
