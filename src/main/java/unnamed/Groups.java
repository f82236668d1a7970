package unnamed;

public final class Groups {
    public static byte[][] entries = new byte[37][16];

    public static boolean isGroupEvent(Event event) { return false; }
    public static void handle(Object target) { }
}
