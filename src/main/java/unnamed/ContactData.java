/*
 * Keeps the open chats in a shared vector keyed by contact number and wires each new chat's back
 * command to one shared listener. openChat finds or creates the chat, marks the contact read and
 * shows it; updateContact either closes a chat or changes a contact's online state, plays a sound
 * and refreshes the list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import jimm.Jimm;

/** The open chats, one ChatScreen a number, and the contacts' presence. */
public final class ContactData implements CommandListener {
    static Vector chats = new Vector();
    private static final ContactData listener = new ContactData();
    private static final Command backCommand = new Command(LocaleInfo.translate("back"), Command.BACK, 1);

    public static void openChat(Event event) {
        if (event == null) return;
        ChatScreen chat = getChat(event);
        // Clearing UNREAD before the repaint drops the unread colour and icon from the contact's
        // row.
        event.setFlag(Event.UNREAD, false);
        ContactList.refreshView();
        ScreenHelper.show(chat.getDisplayable());
    }

    static ChatScreen findChat(String uin) {
        for (int i = 0; i < chats.size(); i++) {
            ChatScreen chat = (ChatScreen) chats.elementAt(i);
            if (chat.uin.equals(uin)) return chat;
        }
        return null;
    }

    static ChatScreen getChat(Event event) {
        ChatScreen chat = findChat(event.getString(0));
        if (chat == null) {
            chat = new ChatScreen(event.getString(1), event.getString(0));
            chat.screen.setCaption(event.getString(1));
            chat.screen.addCommand(backCommand);
            chat.screen.setCommandListener(listener);
            chats.addElement(chat);
            // The contact's payload points at the chat only when the chat is created;
            // updateContact points it back at the list when the chat closes.
            event.payload = chat.screen;
        }
        return chat;
    }

    public static void init() {
        ContactList.load();
    }

    public static void updateContact(String uin, int status) {
        Event ev = ContactList.findContact(uin);
        // Status 3 closes the contact's chat, and if that chat is on screen the contact list
        // replaces it.
        if (status == 3) {
            ChatScreen chat = findChat(uin);
            if (chat == null) return;
            chats.removeElement(chat);
            if (ev != null) ev.payload = ContactList.getInstance();
            if (Jimm.display.getCurrent() == chat.screen) ContactList.getInstance().show();
            return;
        }
        if (ev == null) return;
        ev.setFlag(Event.ONLINE, status == 1);
        // Status 1 means online and plays the sound named by stringSettings[3]; any other status
        // plays stringSettings[17].
        SoundPlayer.play(Options.stringSettings[status == 1 ? 3 : 17]);
        ContactList.rebuild(false);
        ContactList.refreshView();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == Event.gotoUrlCommand) {
            TextForm screen = (TextForm) d;
            String url = Resources.findUrl(screen.getText(screen.getSelectedMessage(), false));
            try {
                if (url != null) Jimm.app.platformRequest(url);
            } catch (Exception e) {
            }
        } else {
            ContactList.getInstance().show();
        }
    }
}
