package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ContactList extends BaseCanvas {
    private static ContactList instance;

    public static ContactList getInstance() {
        if (instance == null) instance = new ContactList();
        return instance;
    }

    public static Event getAdjacentChat(boolean next) { return null; }
    public static Event findContact(String uin) { return null; }
    public static Event findEvent(String uin) { return null; }
    public static void refreshTitle() { }
    public static void rebuild(boolean full) { }
    public static void rebuild(boolean full, boolean keep) { }
    public static void refreshView() { }
    public static long getStamp() { return -1; }
    public static int getCount() { return -1; }
    public static int size() { return 0; }
    public static void setContacts(long stamp, int count, ListEntry[] items) { }
    public static Event[] allEvents() { return new Event[0]; }
    public static void commit() { }
    public static String[] pendingMessages() { return new String[0]; }
    public static void clear() { }

    protected void paint(Graphics g) {
    }
}
