/*
 * Builds nineteen distinct 16-byte blocks from one ASCII template at class load.
 */
package unnamed;

/** The 16-byte capability blocks of the user-info packet: this client's own constants. */
public final class PacketTypes {
    public static byte[] clientCaps0 = cap(0), clientCaps1 = cap(1), clientCaps2 = cap(2), clientCaps3 = cap(3),
            clientCaps4 = cap(4), clientCaps5 = cap(5), clientCaps6 = cap(6), clientCaps7 = cap(7), clientCaps8 = cap(8),
            clientCaps9 = cap(9), clientCaps10 = cap(10), clientCaps11 = cap(11);
    public static byte[] handshakeHeader = cap(12), clientIdentity = cap(13), clientVersion = cap(14), clientBuild = cap(15),
            clientExtras = cap(16), typingCapability = cap(17), subscriptionInfo = cap(18);

    private static byte[] cap(int n) {
        byte[] b = "unnamed.client00".getBytes();
        // Bytes 14 and 15 are the template's two '0' digits, so adding the tens and units writes n
        // in decimal; for example, cap(17) ends in "17".
        b[14] += n / 10;
        b[15] += n % 10;
        return b;
    }
}
