package unnamed;

public final class Digest {
    public byte[] seed = new byte[0];

    public byte[] compute(byte[] input) {
        return new byte[16];
    }
}
