package unnamed;

public final class Resources {
    public static String findUrl(String text) { return null; }
    public static String twoDigits(int value) { return ""; }
    public static int nextId() { return 0; }
    public static String getText() { return ""; }
    public static String[] split(String text, char separator) { return new String[0]; }
    public static byte[] parseHexBytes(String text, char separator, int radix) { return new byte[0]; }
    public static void putByte(byte[] buf, int off, int value) { }
    public static void putWord(byte[] buf, int off, int value) { }
    public static void putDWord(byte[] buf, int off, long value) { }
    public static void putWordOrdered(byte[] buf, int off, int value, boolean bigEndian) { }
    public static void putDWordOrdered(byte[] buf, int off, long value, boolean bigEndian) { }
    public static int getWord(byte[] buf, int off) { return 0; }
    public static long getDWord(byte[] buf, int off) { return 0; }
    public static int getWordOrdered(byte[] buf, int off, boolean bigEndian) { return 0; }
    public static long getDWordOrdered(byte[] buf, int off, boolean bigEndian) { return 0; }
    public static byte[] stringToBytes(String text) { return new byte[0]; }
    public static String bytesToString(byte[] bytes) { return ""; }
    public static byte[] getTlvValue(byte[] buf, int off) { return null; }
    public static void writeShort(byte[] buf, int off, int value) { }
    public static void writeInt(byte[] buf, int off, long value) { }
    public static int readShort(byte[] buf, int off) { return 0; }
    public static int readUnsignedShort(byte[] buf, int off, boolean bigEndian) { return 0; }
    public static long readInt(byte[] buf, int off, boolean bigEndian) { return 0; }
    public static int readByte(byte[] buf, int off) { return 0; }
    public static long readLong(byte[] buf, int off) { return 0; }
    public static byte[] readBlock(byte[] buf, int off) { return null; }
    public static byte[] encodeString(String text) { return new byte[0]; }
    public static String decodeString(byte[] bytes) { return ""; }
    public static String decodeString(byte[] bytes, boolean utf8) { return ""; }
    public static int encodeInt(int value) { return 0; }
    public static int nameKey(byte[] buf, int off, int len) { return 0; }
    public static String readName(byte[] buf, int off, int len, int key) { return ""; }
    public static String toDisplay(String text) { return text; }
}
