/*
 * Shared helpers for byte buffers and text: integers of 1, 2 or 4 bytes in either byte order, TLV
 * values, string conversion, URL finding, splitting and an id counter. Every multi-byte integer
 * goes through put and get, so the wrappers differ only in size and order, and those without an
 * order argument are big-endian.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class Resources {
    private static int lastId;

    public static String findUrl(String text) {
        String[] marks = { "http://", "https://", "www." };
        int start = -1;
        for (int i = 0; i < marks.length; i++) {
            int at = text.indexOf(marks[i]);
            if (at >= 0 && (start < 0 || at < start)) start = at;
        }
        if (start < 0) return null;
        int end = start;
        while (end < text.length() && text.charAt(end) > ' ') end++;
        return text.substring(start, end);
    }

    public static String twoDigits(int value) {
        // Values below 10 get a leading zero: 7 becomes "07", while 12 stays "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public static synchronized int nextId() {
        return ++lastId;
    }

    public static String getText() {
        return ScreenManager.getLastMessage();
    }

    public static String[] split(String text, char separator) {
        Vector pieces = new Vector();
        int start = 0;
        // Each separator closes a piece, so "a,,b" gives a, an empty piece and b. A trailing
        // separator gives a trailing empty piece, and text without one gives a single piece.
        for (int at = text.indexOf(separator); at >= 0; at = text.indexOf(separator, start)) {
            pieces.addElement(text.substring(start, at));
            start = at + 1;
        }
        pieces.addElement(text.substring(start));
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }

    public static byte[] parseHexBytes(String text, char separator, int radix) {
        String[] pieces = split(text, separator);
        byte[] result = new byte[pieces.length];
        // Pieces are trimmed, parsed in the given radix and cut to a byte: "0A:ff" with ':' and 16
        // gives 10 and -1. A bad piece throws NumberFormatException.
        for (int i = 0; i < pieces.length; i++) result[i] = (byte) Integer.parseInt(pieces[i].trim(), radix);
        return result;
    }

    private static void put(byte[] buf, int off, long value, int size, boolean bigEndian) {
        // Big-endian puts the top byte first: 0x1234 is written 12 34, and little-endian 34 12.
        for (int i = 0; i < size; i++) buf[off + (bigEndian ? size - 1 - i : i)] = (byte) (value >> (8 * i));
    }

    private static long get(byte[] buf, int off, int size, boolean bigEndian) {
        long value = 0;
        // The mirror of put: bytes 12 34 read as 0x1234 big-endian and 0x3412 little-endian.
        for (int i = 0; i < size; i++) value = (value << 8) | (buf[off + (bigEndian ? i : size - 1 - i)] & 0xFF);
        return value;
    }

    public static void putByte(byte[] buf, int off, int value) { buf[off] = (byte) value; }
    public static void putWord(byte[] buf, int off, int value) { put(buf, off, value, 2, true); }
    public static void putDWord(byte[] buf, int off, long value) { put(buf, off, value, 4, true); }
    public static void putWordOrdered(byte[] buf, int off, int value, boolean bigEndian) { put(buf, off, value, 2, bigEndian); }
    public static void putDWordOrdered(byte[] buf, int off, long value, boolean bigEndian) { put(buf, off, value, 4, bigEndian); }
    public static int getWord(byte[] buf, int off) { return (int) get(buf, off, 2, true); }
    public static long getDWord(byte[] buf, int off) { return get(buf, off, 4, true); }
    public static int getWordOrdered(byte[] buf, int off, boolean bigEndian) { return (int) get(buf, off, 2, bigEndian); }
    public static long getDWordOrdered(byte[] buf, int off, boolean bigEndian) { return get(buf, off, 4, bigEndian); }

    public static byte[] stringToBytes(String text) {
        byte[] bytes = new byte[text.length()];
        // Only the low 8 bits of each char survive.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) text.charAt(i);
        return bytes;
    }

    public static String bytesToString(byte[] bytes) { return readName(bytes, 0, bytes.length, 0); }

    /** The value of the TLV at off (type 2, length 2, value), null when it runs past the buffer. */
    public static byte[] getTlvValue(byte[] buf, int off) {
        // Both the 4-byte header and the value must fit. At off 0, bytes 00 01 00 02 AA BB give AA
        // BB, while a length of 3 there gives null.
        if (off + 4 > buf.length || off + 4 + getWord(buf, off + 2) > buf.length) return null;
        byte[] value = new byte[getWord(buf, off + 2)];
        System.arraycopy(buf, off + 4, value, 0, value.length);
        return value;
    }

    public static void writeShort(byte[] buf, int off, int value) { putWord(buf, off, value); }
    public static void writeInt(byte[] buf, int off, long value) { putDWord(buf, off, value); }
    public static int readShort(byte[] buf, int off) { return getWord(buf, off); }
    public static int readUnsignedShort(byte[] buf, int off, boolean bigEndian) { return getWordOrdered(buf, off, bigEndian); }
    public static long readInt(byte[] buf, int off, boolean bigEndian) { return getDWordOrdered(buf, off, bigEndian); }
    public static int readByte(byte[] buf, int off) { return buf[off] & 0xFF; }
    public static long readLong(byte[] buf, int off) { return getDWord(buf, off); }
    public static byte[] readBlock(byte[] buf, int off) { return getTlvValue(buf, off); }
    public static byte[] encodeString(String text) { return stringToBytes(text); }
    public static String decodeString(byte[] bytes) { return bytesToString(bytes); }
    public static String decodeString(byte[] bytes, boolean utf8) { return readName(bytes, 0, bytes.length, utf8 ? 1 : 0); }

    public static int encodeInt(int value) {
        // Keeps the low 16 bits: 0x12345 gives 0x2345.
        return value & 0xFFFF;
    }

    /** 1 when the bytes are valid UTF-8 holding a multi-byte sequence, else 0. */
    public static int nameKey(byte[] buf, int off, int len) {
        int key = 0;
        for (int i = off; i < off + len; ) {
            int b = buf[i++] & 0xFF;
            // The lead byte gives how many continuation bytes follow: 0 for ASCII, while 0x80 to
            // 0xC1 and 0xF5 upward are invalid.
            int more = b < 0x80 ? 0 : b < 0xC2 ? -1 : b < 0xE0 ? 1 : b < 0xF0 ? 2 : b < 0xF5 ? 3 : -1;
            // A sequence cut short by the end of the range also fails.
            if (more < 0 || i + more > off + len) return 0;
            if (more > 0) key = 1;
            // Every continuation byte must start with the bits 10.
            for (; more > 0; more--) if ((buf[i++] & 0xC0) != 0x80) return 0;
        }
        return key;
    }

    /** Key 1 decodes UTF-8, else one char a byte. */
    public static String readName(byte[] buf, int off, int len, int key) {
        if (key == 1) try {
            // If the platform lacks UTF-8, decoding falls through to one char per byte.
            return new String(buf, off, len, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        char[] chars = new char[len];
        // Each byte becomes the char of the same value, 0 to 255.
        for (int i = 0; i < len; i++) chars[i] = (char) (buf[off + i] & 0xFF);
        return new String(chars);
    }

    public static String toDisplay(String text) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Drops NUL chars and any CR directly before an LF, so CR LF becomes LF; a lone CR is
            // kept.
            if (c != 0 && !(c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n')) out.append(c);
        }
        return out.toString();
    }
}
