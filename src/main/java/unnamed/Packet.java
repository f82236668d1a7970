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
        return new byte[0];
    }
}
