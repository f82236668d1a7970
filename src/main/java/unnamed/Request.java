package unnamed;

public final class Request extends Frame {
    public Request(long requestId, String uin, int type, byte[] extra, byte[] data) {
    }

    public byte[] toBytes() {
        return new byte[0];
    }
}
