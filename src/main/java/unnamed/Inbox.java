package unnamed;

public final class Inbox {
    public static void add(Notice notice) { }
}
