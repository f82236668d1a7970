/*
 * A parse failure whose code and detail the reader turns into an ErrorLog.
 */
package unnamed;

public final class PacketException extends Exception {
    public int code;
    public int detail;

    public PacketException(int code, int detail) {
        this.code = code;
        this.detail = detail;
    }
}
