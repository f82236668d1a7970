/*
 * Holds one of three packet shapes, chosen by which fields are set: name, value and data (kind 1),
 * index and text (kind 2), or nothing (kind 3). getKind checks name first, so the accessors return
 * their value only for their own kind and null or -1 otherwise. toBytes writes a channel-4 frame
 * with one TLV per field. parse walks TLVs and picks the constructor from the combination of
 * fields it found. Strings and the byte array are copied on the way in, and the cookie is copied
 * on the way out.
 */
package unnamed;

public final class TaggedRecord extends Packet {

    public String name;
    public String value;
    public byte[] data;
    public int index;
    public String text;

    private TaggedRecord(String name, String value, byte[] data) {
        this.name = new String(name);
        this.value = new String(value);
        this.data = new byte[data.length];
        System.arraycopy(data, 0, this.data, 0, data.length);
        this.index = -1;
        this.text = null;
    }

    private TaggedRecord(int index, String value) {
        this.index = index;
        this.text = new String(value);
    }

    private TaggedRecord(int sequence) {
        this.index = -1;
    }

    public TaggedRecord() {
        this(-1);
    }

    public final int getKind() {
        // name is non-null only for records built by the name/value/data constructor.
        if (name != null) return 1;
        if (index >= 0) return 2;
        return 3;
    }

    public final String getServerAddress() {
        if (getKind() == 1) return new String(value);
        return null;
    }

    public final byte[] getCookie() {
        if (getKind() != 1) return null;
        // A copy is returned so callers cannot change the stored bytes.
        byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, data.length);
        return copy;
    }

    public final int getErrorCode() {
        if (getKind() == 2) return index;
        return -1;
    }

    @Override
    public byte[] toBytes() {
        int kind = getKind();
        int size = 6; // header: marker, channel, sequence, length

        if (kind == 1) {
            // Each TLV adds 4 bytes of type and length; e.g. a 3-character name, 10-character
            // value and 256 bytes of data give 6+7+14+260 = 287.
            size = 6 + (4 + name.length()) + (4 + value.length()) + (4 + data.length);
        } else if (kind == 2) {
            // 12 covers the 6-byte header plus the 6-byte index TLV (4 bytes of type and length, 2
            // bytes of value).
            size = 12 + (4 + text.length());
        }

        byte[] result = new byte[size];
        Resources.putByte(result, 0, 42);
        Resources.putByte(result, 1, 4);
        Resources.putWord(result, 2, MessageQueue.nextSequence());
        // The length word excludes the 6-byte header; a kind-3 record writes only the header, with
        // length 0.
        Resources.putWord(result, 4, size - 6);

        if (kind == 1) {
            int pos = 6;
            Resources.putWord(result, pos, 1);
            Resources.putWord(result, pos + 2, name.length());
            byte[] nameBytes = Resources.stringToBytes(name);
            System.arraycopy(nameBytes, 0, result, pos + 4, nameBytes.length);
            pos += 4 + nameBytes.length;

            Resources.putWord(result, pos, 5);
            Resources.putWord(result, pos + 2, value.length());
            byte[] valueBytes = Resources.stringToBytes(value);
            System.arraycopy(valueBytes, 0, result, pos + 4, valueBytes.length);
            pos += 4 + valueBytes.length;

            Resources.putWord(result, pos, 6);
            Resources.putWord(result, pos + 2, data.length);
            System.arraycopy(data, 0, result, pos + 4, data.length);
        } else if (kind == 2) {
            int pos = 6;
            Resources.putWord(result, pos, 4);
            Resources.putWord(result, pos + 2, text.length());
            byte[] textBytes = Resources.stringToBytes(text);
            System.arraycopy(textBytes, 0, result, pos + 4, textBytes.length);
            pos += 4 + textBytes.length;

            Resources.putWord(result, pos, 8);
            Resources.putWord(result, pos + 2, 2);
            Resources.putWord(result, pos + 4, index);
        }
        return result;
    }

    public static Packet parse(byte[] bytes, int offset, int length) throws PacketException {
        int fieldId = Resources.getWord(bytes, offset + 2);
        String name = null;
        String value = null;
        byte[] data = null;
        int index = -1;
        String text = null;
        int end = offset + length;
        int pos = offset + 6;

        // Walks TLVs until offset+length; unknown types are skipped, and a repeated type
        // overwrites the earlier value.
        while (pos < end) {
            byte[] current = Resources.getTlvValue(bytes, pos);
            // A null from getTlvValue means the TLV could not be read, reported as error 135/0.
            if (current == null) throw new PacketException(135, 0);

            int typeId = Resources.getWord(bytes, pos);
            pos += 4 + current.length;

            switch (typeId) {
                case 1: name = Resources.bytesToString(current); break;
                case 4:
                // Types 4 and 11 both fill text, and types 8 and 9 both fill index, which is read
                // as a word at the start of the value.
                case 11: text = Resources.bytesToString(current); break;
                case 5: value = Resources.bytesToString(current); break;
                case 6: data = current; break;
                case 8:
                case 9: index = Resources.getWord(current, 0); break;
            }
        }

        if (name == null && value == null && data == null && index == -1 && text == null) {
            return new TaggedRecord(fieldId);
        }
        if (name != null && value != null && data != null && index == -1 && text == null) {
            return new TaggedRecord(name, value, data);
        }
        // A name read along with index and text is dropped, because the kind-2 constructor keeps
        // only index and text.
        if (value == null && data == null && index != -1 && text != null) {
            return new TaggedRecord(index, text);
        }

        // Any other mix, such as a name without data, is rejected with 135/2.
        throw new PacketException(135, 2);
    }
}
