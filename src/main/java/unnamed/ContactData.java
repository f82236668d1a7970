package unnamed;

public final class ContactData {
    public static void openChat(Event event) { }
    public static void init() { }
    public static void updateContact(String uin, int status) { }
}
