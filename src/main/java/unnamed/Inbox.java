/*
 * Delivers an incoming Notice into its sender's chat. It finds the sender or adds them as a
 * stranger, drops ignored senders, appends the text and plays a sound. While that chat is not on
 * screen, the contact is marked unread and the nick scrolls on the shown screen.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

public final class Inbox {
    public static void add(Notice notice) {
        Event ev = ContactList.findContact(notice.uin);
        if (ev == null) ev = ContactList.addStranger(notice.uin);
        if ((ev.getFlags() & 256) != 0) return; // on the ignore list (key 4, or the server's third list)
        String nick = ev.getString(1);
        ChatScreen chat = ContactData.getChat(ev);
        // notice.time must hold a decimal number, otherwise Long.parseLong throws before anything
        // is shown.
        chat.addTextMessage(nick, notice.text, notice instanceof GroupMessage ? ((GroupMessage) notice).title : "",
                Long.parseLong(notice.time), true, true);
        SoundPlayer.play(Options.stringSettings[2]);
        Displayable shown = jimm.Jimm.display.getCurrent();
        if (shown != chat.screen) {
            ev.setFlag(Event.UNREAD, true);
            ContactList.refreshView();
            if (shown != null) jimm.Jimm.app.timer.schedule(new MarqueeTask(shown, nick, 10, 1), 0, 500);
        }
    }
}
