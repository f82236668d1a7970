/*
 * Computes the 16-byte MD5 digest of a byte array in one call: pads it, runs the 64 steps over
 * each 64-byte block and writes the four state words out low byte first.
 */
package unnamed;

/** MD5 (RFC 1321); seed is the fixed text the MD5 login appends to challenge and password. */
public final class Digest {
    public byte[] seed = "AOL Instant Messenger (SM)".getBytes();
    private static final int[] SHIFT = { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21 };
    private static final int[] K = new int[64];

    static {
        // Each constant is the integer part of |sin(i + 1)| times 2^32; going through long keeps
        // its low 32 bits when the value exceeds the int range.
        for (int i = 0; i < 64; i++) K[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
    }

    public byte[] compute(byte[] input) {
        // Blocks needed for the data plus the 0x80 byte and 8 length bytes: 55 bytes fit in one
        // block, 56 need two.
        int n = (input.length + 8) / 64 + 1;
        byte[] m = new byte[n * 64];
        System.arraycopy(input, 0, m, 0, input.length);
        m[input.length] = (byte) 0x80;
        long bits = (long) input.length * 8;
        for (int i = 0; i < 8; i++) m[n * 64 - 8 + i] = (byte) (bits >>> (8 * i));
        int[] h = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476 };
        int[] x = new int[16];
        for (int blk = 0; blk < n * 64; blk += 64) {
            for (int i = 0; i < 16; i++) {
                int o = blk + i * 4;
                // Words are read little-endian; the top byte needs no mask, since the shift drops
                // its sign bits.
                x[i] = (m[o] & 255) | (m[o + 1] & 255) << 8 | (m[o + 2] & 255) << 16 | m[o + 3] << 24;
            }
            int a = h[0], b = h[1], c = h[2], d = h[3];
            for (int i = 0; i < 64; i++) {
                int f, g;
                if (i < 16) {
                    f = (b & c) | (~b & d);
                    g = i;
                } else if (i < 32) {
                    f = (d & b) | (~d & c);
                    g = (5 * i + 1) & 15;
                } else if (i < 48) {
                    f = b ^ c ^ d;
                    g = (3 * i + 5) & 15;
                } else {
                    f = c ^ (b | ~d);
                    g = (7 * i) & 15;
                }
                int r = a + f + K[i] + x[g];
                // Each group of 16 steps uses its own four shift amounts in turn: step 17 takes
                // SHIFT[4 + 1] = 9.
                int s = SHIFT[(i >> 4) * 4 + (i & 3)];
                a = d;
                d = c;
                c = b;
                b += r << s | r >>> (32 - s);
            }
            h[0] += a;
            h[1] += b;
            h[2] += c;
            h[3] += d;
        }
        byte[] out = new byte[16];
        for (int i = 0; i < 16; i++) out[i] = (byte) (h[i >> 2] >>> (8 * (i & 3)));
        return out;
    }
}
