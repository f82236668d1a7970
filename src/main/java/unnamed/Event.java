/*
 * A contact row keeps its number, nick, ids, flag bits and the screen to return to. Flags choose
 * its colour and icon; read and write move it to and from the stored roster, with ONLINE and
 * UNREAD kept only in memory.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/** A contact of the roster (or a sender not on it). */
public final class Event implements ListEntry {
    public static final int AWAITING = 1, ONLINE = 2, UNREAD = 4;
    public static Command gotoUrlCommand = new Command(LocaleInfo.translate("url"), Command.ITEM, 2);
    /** The screen to return to: the contact's chat when open, else the contact list. */
    public Object payload;
    public Integer permitItemId, permitGroupId, denyItemId, denyGroupId, ignoreItemId, ignoreGroupId;
    int itemId, groupId;
    boolean onRoster;
    private String number, nick;
    private int flags;

    public Event(int itemId, int groupId, String number, String nick, boolean awaitingAuth, boolean inRoster) {
        this.itemId = itemId;
        this.groupId = groupId;
        this.number = number;
        this.nick = nick;
        this.onRoster = inRoster;
        flags = awaitingAuth ? AWAITING : 0;
        // Every new contact starts pointing at the contact list, which loads the stored roster on
        // first use.
        payload = ContactList.getInstance();
    }

    static Event read(DataInputStream in) throws IOException {
        // The caller has already read the type byte that write() puts first.
        Event ev = new Event(in.readInt(), in.readInt(), in.readUTF(), in.readUTF(), false, true);
        ev.flags = in.readInt();
        ev.onRoster = in.readBoolean();
        return ev;
    }

    void write(DataOutputStream out) throws IOException {
        out.writeByte(2);
        out.writeInt(itemId);
        out.writeInt(groupId);
        out.writeUTF(number);
        out.writeUTF(nick);
        // Online and unread state is dropped when saving, so a reloaded contact starts offline and
        // read unless merge restores it.
        out.writeInt(flags & ~(ONLINE | UNREAD));
        out.writeBoolean(onRoster);
    }

    public String getString(int index) {
        // Index 0 gives the number; any other index gives the nick.
        return index == 0 ? number : nick;
    }

    public void run() {
        ContactData.openChat(this);
    }

    public void activate() {
        ChatScreen chat = ContactData.findChat(number);
        if (chat != null) chat.activate();
    }

    public void ignore() {
        setFlag(256, (flags & 256) == 0);
        ContactList.commit();
    }

    public void accept() {
        setFlag(AWAITING, false);
        ContactList.commit();
    }

    public void merge(Event old) {
        // Old flags are ORed in except AWAITING, which comes only from the new data; the old
        // payload keeps an open chat attached.
        flags |= old.flags & ~AWAITING;
        payload = old.payload;
    }

    public void setFlag(int flag, boolean on) {
        flags = on ? flags | flag : flags & ~flag;
    }

    public int getPadding(boolean flag) {
        return 8;
    }

    public String getText() {
        return nick;
    }

    public int getColor() {
        // Unread wins over online: colour 7 if unread, else 6 if online, else 8.
        return Options.getColor((flags & UNREAD) != 0 ? 7 : (flags & ONLINE) != 0 ? 6 : 8);
    }

    public int getFlags() {
        return flags;
    }

    public Image[] getIcons(int index) {
        // The icon index follows the same order: 2 unread, 0 online, 1 otherwise; no icon gives
        // null.
        Image icon = ImageList.icons.getImage((flags & UNREAD) != 0 ? 2 : (flags & ONLINE) != 0 ? 0 : 1);
        return icon == null ? null : new Image[] { icon };
    }
}
