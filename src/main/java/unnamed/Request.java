/*
 * Wraps a meta request as a SNAC 21/2, with the little-endian chunk inside a big-endian TLV.
 */
package unnamed;

/** The meta request 21/2: TLV 1 { LE chunk length, owner number, type, sequence, data }. */
public final class Request extends Frame {
    private final Packet packet;

    public Request(long requestId, String uin, int type, byte[] extra, byte[] data) {
        byte[] b = new byte[14 + data.length];
        Resources.putWord(b, 0, 1);
        // Each length counts what follows it: with 4 data bytes, the TLV holds 14 bytes and the
        // chunk 12.
        Resources.putWord(b, 2, 10 + data.length);
        Resources.putWordOrdered(b, 4, 8 + data.length, false);
        Resources.putDWordOrdered(b, 6, Long.parseLong(uin), false);
        Resources.putWordOrdered(b, 10, type, false);
        // Only the low 16 bits of requestId go into the chunk; uin must be decimal.
        Resources.putWordOrdered(b, 12, (int) requestId, false);
        System.arraycopy(data, 0, b, 14, data.length);
        packet = new Packet(21, 2, requestId, extra, b);
    }

    public byte[] toBytes() {
        return packet.toBytes();
    }
}
