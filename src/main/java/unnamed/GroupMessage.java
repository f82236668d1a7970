/*
 * A Notice with a title, which Inbox passes along with the text into the chat.
 */
package unnamed;

public final class GroupMessage extends Notice {
    public String title;

    public GroupMessage(String uin, String owner, String time, String text, String title) {
        super(uin, owner, time, text);
        this.title = title;
    }
}
