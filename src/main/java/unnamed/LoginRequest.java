/*
 * Builds and reads channel-1 frames. The body starts with the 4-byte hello, and each constructor
 * appends TLVs: type and length as big-endian words, then the value. toBytes prepends the FLAP
 * header.
 */
package unnamed;

/** Channel-1 frame: the hello (00 00 00 01), then TLVs 1 number, 2 roasted password or 6 cookie. */
public final class LoginRequest extends Frame {
    private static final byte[] ROAST = { (byte) 0xF3, 0x26, (byte) 0x81, (byte) 0xC4, 0x39, (byte) 0x86, (byte) 0xDB,
            (byte) 0x92, 0x71, (byte) 0xA3, (byte) 0xB9, (byte) 0xE6, 0x53, 0x7A, (byte) 0x95, 0x7C };
    private byte[] body = { 0, 0, 0, 1 };

    public LoginRequest() {
    }

    public LoginRequest(String uin, String password) {
        byte[] p = Resources.stringToBytes(password);
        byte[] r = new byte[p.length];
        // Each password byte is XORed with a ROAST byte; the 16 ROAST bytes repeat from the 17th
        // password byte on.
        for (int i = 0; i < p.length; i++) r[i] = (byte) (p[i] ^ ROAST[i & 15]);
        add(1, Resources.stringToBytes(uin));
        add(2, r);
    }

    public LoginRequest(byte[] cookie) {
        add(6, cookie);
    }

    /** A received frame at off, length = 6 + data length. */
    LoginRequest(byte[] frame, int off, int length) {
        // Only the body is kept; the 6-byte FLAP header is skipped.
        body = Packet.copy(frame, off + 6, length - 6);
    }

    private void add(int type, byte[] value) {
        byte[] b = new byte[body.length + 4 + value.length];
        System.arraycopy(body, 0, b, 0, body.length);
        Resources.putWord(b, body.length, type);
        Resources.putWord(b, body.length + 2, value.length);
        System.arraycopy(value, 0, b, body.length + 4, value.length);
        body = b;
    }

    public int getStatus() {
        // Reads the first four body bytes as a big-endian number, which is 1 for a frame built
        // here.
        return (int) Resources.getDWord(body, 0);
    }

    public byte[] toBytes() {
        byte[] b = flap(1, body.length);
        System.arraycopy(body, 0, b, 6, body.length);
        return b;
    }
}
