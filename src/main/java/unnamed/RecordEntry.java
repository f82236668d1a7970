/*
 * Builds and parses a framed packet with family 21 and subtype 3 that carries an owner number, a
 * reply type, a record index and a payload. The frame is a 6-byte header (marker 42, channel 2,
 * sequence word, body length word) followed by family, subtype, a flags word and a request id.
 * When flags are 0x8000, a length-prefixed extra block comes next. A type-1 TLV follows with its
 * own length, then a chunk length, owner number, reply type, index and the data bytes, written
 * with the ordered helpers and flag false. toBytes and parse use the same offsets, so changing one
 * means changing the other.
 */
package unnamed;

public final class RecordEntry extends DataPacket {

    public int index;
    public String ownerUin;
    public int replyType;

    private RecordEntry(int sequence, long requestId, int snacFlags, int index, String ownerUin, int replyType, byte[] extra, byte[] data) {
        super(21, 3, snacFlags, requestId, extra, data);
        this.index = index;
        this.ownerUin = new String(ownerUin);
        this.replyType = replyType;
    }

    @Override
    public byte[] toBytes() {
        // The extra block costs 2 bytes for its length word plus its bytes, or nothing when it is
        // empty.
        int prefixLen = (this.extraData.length > 0) ? 2 + this.extraData.length : 0;
        // 30 fixed bytes are the 6-byte header, 10 bytes of family/subtype/flags/request id, 4
        // bytes of TLV type and length, and 10 bytes of chunk length, owner, reply type and index.
        byte[] result = new byte[30 + this.data.length + prefixLen];
        Resources.putByte(result, 0, 42);
        Resources.putByte(result, 1, 2);
        Resources.putWord(result, 2, MessageQueue.nextSequence());
        Resources.putWord(result, 4, 24 + this.data.length + prefixLen);
        Resources.putWord(result, 6, this.family);
        Resources.putWord(result, 8, this.subtype);
        // The 0x8000 flag is what tells parse that an extra block follows.
        Resources.putWord(result, 10, (this.extraData.length > 0) ? 0x8000 : 0);
        Resources.putDWord(result, 12, this.requestId);
        Resources.putWord(result, 12, this.index - 1);
        if (this.extraData.length > 0) {
            Resources.putWord(result, 16, this.extraData.length);
            System.arraycopy(this.extraData, 0, result, 18, this.extraData.length);
            Resources.putWord(result, 18 + this.extraData.length, 1);
            Resources.putWord(result, 20 + this.extraData.length, 10 + this.data.length);
            Resources.putWordOrdered(result, 22 + this.extraData.length, 8 + this.data.length, false);
            // ownerUin must be a decimal number, or Long.parseLong throws NumberFormatException.
            Resources.putDWordOrdered(result, 24 + this.extraData.length, Long.parseLong(this.ownerUin), false);
            Resources.putWordOrdered(result, 28 + this.extraData.length, this.replyType, false);
            Resources.putWordOrdered(result, 30 + this.extraData.length, this.index, false);
            System.arraycopy(this.data, 0, result, 32 + this.extraData.length, this.data.length);
        } else {
            Resources.putWord(result, 16, 1);
            Resources.putWord(result, 18, 10 + this.data.length);
            Resources.putWordOrdered(result, 20, 8 + this.data.length, false);
            Resources.putDWordOrdered(result, 22, Long.parseLong(this.ownerUin), false);
            Resources.putWordOrdered(result, 26, this.replyType, false);
            Resources.putWordOrdered(result, 28, this.index, false);
            System.arraycopy(this.data, 0, result, 30, this.data.length);
        }
        return result;
    }

    public static Packet parse(byte[] src, int offset, int length) throws PacketException {
        int sequence = Resources.getWord(src, offset + 2);
        int bodySize = Resources.getWord(src, offset + 4);

        // The body must hold at least the 24 fixed bytes and must fit inside src; e.g. bodySize 40
        // at offset 0 needs src.length of at least 46.
        if (bodySize < 24 || offset < 0 || offset + 6 + bodySize > src.length) {
            throw new PacketException(137, 0);
        }

        int flags = Resources.getWord(src, offset + 10);
        long requestId = Resources.getDWord(src, offset + 12);

        byte[] extra;
        String ownerUin;
        int replyType;
        int recordIndex;
        byte[] data;

        // Any flags value other than exactly 0x8000 is parsed as having no extra block.
        if (flags == 0x8000) {
            if (bodySize < 36) {
                throw new PacketException(137, 1);
            }
            int extraLen = Resources.getWord(src, offset + 16);
            if (bodySize < 36 + extraLen) {
                throw new PacketException(137, 2);
            }

            extra = new byte[extraLen];
            System.arraycopy(src, offset + 16 + 2, extra, 0, extraLen);

            // 6 skips the TLV type, TLV length and chunk length words after the extra block.
            ownerUin = String.valueOf(Resources.getDWordOrdered(src, offset + 16 + 6 + 2 + extraLen, false));
            replyType = Resources.getWordOrdered(src, offset + 16 + 10 + 2 + extraLen, false);
            recordIndex = Resources.getWordOrdered(src, offset + 16 + 12 + 2 + extraLen, false);
            // The data fills the rest of the body after 24 fixed bytes, the extra-length word and
            // the extra bytes.
            data = new byte[bodySize - 10 - 14 - 2 - extraLen];
            System.arraycopy(src, offset + 16 + 14 + 2 + extraLen, data, 0, bodySize - 10 - 14 - 2 - extraLen);
        } else {
            extra = new byte[0];
            ownerUin = String.valueOf(Resources.getDWordOrdered(src, offset + 16 + 6, false));
            replyType = Resources.getWordOrdered(src, offset + 16 + 10, false);
            recordIndex = Resources.getWordOrdered(src, offset + 16 + 12, false);
            // With no extra block, bodySize 40 gives 16 data bytes starting at offset+30.
            data = new byte[bodySize - 10 - 14];
            System.arraycopy(src, offset + 16 + 14, data, 0, bodySize - 10 - 14);
        }

        return new RecordEntry(sequence, requestId, flags, recordIndex, ownerUin, replyType, extra, data);
    }
}
