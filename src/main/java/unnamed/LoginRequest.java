package unnamed;

public final class LoginRequest extends Frame {
    public LoginRequest() {
    }

    public LoginRequest(String uin, String password) {
    }

    public LoginRequest(byte[] cookie) {
    }

    public int getStatus() {
        return 0;
    }

    public byte[] toBytes() {
        return new byte[0];
    }
}
