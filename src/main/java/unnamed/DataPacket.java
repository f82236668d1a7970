/*
 * Packet that keeps its family in a public field and sets the inherited flag field.
 */
package unnamed;

public class DataPacket extends Packet {
    public int family;

    public DataPacket(int family, int subtype, int flags, long requestId, byte[] extra, byte[] data) {
        super(family, subtype, requestId, extra, data);
        this.family = family;
        this.flag = flags;
    }
}
