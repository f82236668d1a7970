/*
 * A SNAC carried in a channel-2 frame. toBytes writes type, subtype, flags and request id after
 * the FLAP header, then an optional length-prefixed extra block and the data. read parses the same
 * layout back.
 */
package unnamed;

public class Packet extends Frame {
    public int type;
    public int subtype;
    public int flag;
    public long requestId;
    public byte[] extraData;
    public byte[] data;

    public Packet() {
    }

    public Packet(int type, int subtype, long requestId, byte[] extra, byte[] data) {
        this.type = type;
        this.subtype = subtype;
        this.requestId = requestId;
        this.extraData = extra;
        this.data = data;
    }

    public byte[] getPayload() {
        return data;
    }

    public byte[] toBytes() {
        // extraData must not be null. The extra block costs its 2-byte length plus its bytes, or
        // nothing when empty; for example, 3 extra bytes and 5 data bytes make a 20-byte body and
        // a 26-byte frame.
        int extraSize = extraData.length > 0 ? 2 + extraData.length : 0;
        byte[] b = flap(2, 10 + extraSize + data.length);
        Resources.putWord(b, 6, type);
        Resources.putWord(b, 8, subtype);
        // Flag bit 0x8000 tells the reader that the extra block follows the request id.
        Resources.putWord(b, 10, extraSize > 0 ? flag | 0x8000 : flag);
        Resources.putDWord(b, 12, requestId);
        if (extraSize > 0) {
            Resources.putWord(b, 16, extraData.length);
            System.arraycopy(extraData, 0, b, 18, extraData.length);
        }
        System.arraycopy(data, 0, b, 16 + extraSize, data.length);
        return b;
    }

    /** Reads the SNAC of the channel-2 frame at off (length = 6 + data length). */
    static Packet read(byte[] b, int off, int length) {
        int flags = Resources.getWord(b, off + 10);
        int pos = off + 16;
        byte[] extra = new byte[0];
        if ((flags & 0x8000) != 0) {
            extra = copy(b, pos + 2, Resources.getWord(b, pos));
            pos += 2 + extra.length;
        }
        Packet p = new Packet(Resources.getWord(b, off + 6), Resources.getWord(b, off + 8), Resources.getDWord(b, off + 12),
                extra, copy(b, pos, off + length - pos));
        p.flag = flags;
        return p;
    }

    static byte[] copy(byte[] b, int off, int length) {
        byte[] r = new byte[length];
        System.arraycopy(b, off, r, 0, length);
        return r;
    }
}
