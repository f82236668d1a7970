package unnamed;

public final class PacketTypes {
    public static byte[] clientCaps0 = new byte[16], clientCaps1 = new byte[16], clientCaps2 = new byte[16],
            clientCaps3 = new byte[16], clientCaps4 = new byte[16], clientCaps5 = new byte[16], clientCaps6 = new byte[16],
            clientCaps7 = new byte[16], clientCaps8 = new byte[16], clientCaps9 = new byte[16], clientCaps10 = new byte[16],
            clientCaps11 = new byte[16];
    public static byte[] handshakeHeader = new byte[16], clientIdentity = new byte[16], clientVersion = new byte[16],
            clientBuild = new byte[16], clientExtras = new byte[16], champWaeChar = new byte[16], subscriptionInfo = new byte[16];
}
