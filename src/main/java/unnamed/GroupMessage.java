package unnamed;

public final class GroupMessage extends Notice {
    public GroupMessage(String uin, String owner, String time, String text, String title) {
    }
}
