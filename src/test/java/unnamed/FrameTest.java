/*
 * Checks the byte layout of protocol frames. Each test builds a frame, reads fixed offsets back as
 * hex, and parses the bytes again through MessageQueue.parse or RecordEntry.parse. It also checks
 * Digest against known MD5 results.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class FrameTest {
    private static String hex(byte[] b, int off, int len) {
        StringBuffer sb = new StringBuffer();
        // Adding 256 before toHexString always yields three digits, so dropping the first leaves
        // two: byte 5 gives 105, then 05.
        for (int i = off; i < off + len; i++) sb.append(Integer.toHexString(256 + (b[i] & 255)).substring(1));
        return sb.toString();
    }

    @Test
    public void loginRequestRoastsThePasswordInItsTlvs() throws Exception {
        byte[] b = new LoginRequest("123", "secret").toBytes();
        assertEquals("2a01", hex(b, 0, 2));
        // The length word at offset 4 covers a 4-byte block, the 7-byte number TLV and the 10-byte
        // password TLV.
        assertEquals(4 + 7 + 10, Resources.getWord(b, 4));
        assertEquals("00000001" + "00010003313233" + "00020006" + "80 43 e2 b6 5c f2".replace(" ", ""), hex(b, 6, 21));
        assertEquals("0000000100060002abcd", hex(new LoginRequest(new byte[] { (byte) 0xAB, (byte) 0xCD }).toBytes(), 6, 10));
        assertEquals(1, ((LoginRequest) MessageQueue.parse(new LoginRequest().toBytes())).getStatus());
    }

    @Test
    public void packetsReadBackWithAndWithoutExtraBlock() throws Exception {
        Packet p = (Packet) MessageQueue.parse(new Packet(19, 6, 7, new byte[0], new byte[] { 5, 6 }).toBytes());
        assertEquals("19/6 0 7 0 0506", p.type + "/" + p.subtype + " " + p.flag + " " + p.requestId + " " + p.extraData.length + " " + hex(p.getPayload(), 0, 2));
        byte[] b = new Packet(3, 11, 1, new byte[] { 9, 9, 9 }, new byte[] { 5 }).toBytes();
        // With extra data, the flag word becomes 8000 and a length-prefixed block holding the
        // three 9s comes before the payload; parsing reports that flag as 32768.
        assertEquals("800000000001000309090905", hex(b, 10, 12));
        p = (Packet) MessageQueue.parse(b);
        assertEquals("3/11 32768 3 05", p.type + "/" + p.subtype + " " + p.flag + " " + p.extraData.length + " " + hex(p.getPayload(), 0, 1));
    }

    @Test
    public void requestIsReadBackAsMetaRecord() throws Exception {
        // The length read is the 6-byte header plus the 27 bytes that follow it.
        RecordEntry r = (RecordEntry) RecordEntry.parse(new Request(0, "4000000123", 2000, new byte[0], new byte[] { 1, 2, 3 }).toBytes(), 0, 6 + 27);
        assertEquals("4000000123 2000 010203", r.ownerUin + " " + r.replyType + " " + hex(r.getPayload(), 0, r.getPayload().length));
    }

    @Test
    public void digestIsMd5() {
        Digest d = new Digest();
        // Known MD5 results for abc and for the 80-digit string built below.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(d.compute("abc".getBytes()), 0, 16));
        String s = "1234567890";
        s = s + s + s + s + s + s + s + s;
        assertEquals("57edf4a22be3c955ac49da2e2107b67a", hex(d.compute(s.getBytes()), 0, 16));
        assertEquals("AOL Instant Messenger (SM)", new String(d.seed));
    }
}
