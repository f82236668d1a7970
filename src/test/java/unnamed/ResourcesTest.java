/*
 * Checks the byte, TLV, text, URL and time helpers on small fixed inputs whose expected values are
 * written out in full.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.TimeZone;

import org.junit.Test;

public class ResourcesTest {
    @Test
    public void bytesInBothOrders() {
        byte[] buf = new byte[8];
        Resources.putWord(buf, 0, 0xABCD);
        Resources.putDWordOrdered(buf, 2, 0xFEDCBA98L, false);
        Resources.putWordOrdered(buf, 6, 0x1234, false);
        // putWord writes the high byte first, while the Ordered calls given false write the low
        // byte first, as the array shows.
        assertArrayEquals(new byte[] { (byte) 0xAB, (byte) 0xCD, (byte) 0x98, (byte) 0xBA, (byte) 0xDC, (byte) 0xFE, 0x34, 0x12 }, buf);
        assertEquals(0xABCD, Resources.readShort(buf, 0));
        assertEquals(0xFEDCBA98L, Resources.readInt(buf, 2, false));
        // readLong reads the same four bytes high first, which gives the byte-reversed value of
        // readInt.
        assertEquals(0x98BADCFEL, Resources.readLong(buf, 2));
        assertEquals(0x1234, Resources.readUnsignedShort(buf, 6, false));
        // getWord reads the high byte first, so bytes 34 12 give 0x3412.
        assertEquals(0x3412, Resources.getWord(buf, 6));
        assertEquals(0x98, Resources.readByte(buf, 2));
        Resources.writeInt(buf, 0, 0x01020304L);
        assertEquals(0x04030201L, Resources.getDWordOrdered(buf, 0, false));
    }

    @Test
    public void tlvAndText() {
        // A type-5 block holds hi. From offset 6, a header claims 9 bytes with only one left, so
        // reads there give null.
        byte[] buf = { 0, 5, 0, 2, 'h', 'i', 0, 6, 0, 9, 1 };
        assertEquals("hi", Resources.decodeString(Resources.readBlock(buf, 0)));
        assertNull(Resources.getTlvValue(buf, 6));
        assertNull(Resources.readBlock(buf, 9));
        assertArrayEquals(new String[] { "a", "", "b" }, Resources.split("a||b", '|'));
        assertArrayEquals(new byte[] { 0, 11, -1 }, Resources.parseHexBytes("0,0B,ff", ',', 16));
        // NUL is dropped and CR LF becomes LF, while a lone CR is kept.
        assertEquals("ab\nc\r", Resources.toDisplay("a\0b\r\nc\r"));
    }

    @Test
    public void namesUtf8OrSingleByte() throws Exception {
        byte[] utf = "x\u041f\u0440\u0438".getBytes("UTF-8");
        // nameKey gives 1 for a complete multi-byte UTF-8 run. It gives 0 for plain ASCII, a cut
        // sequence or a single-byte accented letter, which readName then reads one byte per
        // character.
        assertEquals(1, Resources.nameKey(utf, 0, utf.length));
        assertEquals("\u041f\u0440\u0438", Resources.readName(utf, 1, utf.length - 1, 1));
        assertEquals(0, Resources.nameKey(utf, 0, 2)); // cut inside a sequence
        byte[] latin = { (byte) 0xE9, 'a' };
        assertEquals(0, Resources.nameKey(latin, 0, 2));
        assertEquals("\u00e9a", Resources.readName(latin, 0, 2, Resources.nameKey(latin, 0, 2)));
        assertEquals(0, Resources.nameKey(new byte[] { 'a', 'b' }, 0, 2));
    }

    @Test
    public void urlsAndTimes() {
        assertEquals("www.x.org", Resources.findUrl("see www.x.org now"));
        assertEquals("https://a.b/c?d", Resources.findUrl("go https://a.b/c?d or http://z"));
        assertNull(Resources.findUrl("no address"));
        long time = NumberCodec.makeTimestamp(2024, 3, 5, 7, 9, 1);
        // The expected millis are this time in UTC. The zone is switched to GMT only for
        // formatting and is restored in finally.
        assertEquals(1709622541000L, time);
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        try {
            assertEquals("05.03.2024 07:09", TimeUtil.formatTime(true, time));
            assertEquals("07:09", TimeUtil.formatTime(false, time));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
