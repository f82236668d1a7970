/*
 * Drives the contact list in the emulated phone. Each test starts from a roster of two groups and
 * three contacts, set through ContactList.setContacts and commit. It then presses keys or feeds
 * messages through Inbox and checks the visible rows, the contact flags and the chats. The rows
 * helper joins the text of each visible row with bars, so a whole ordering is compared in one
 * assertion.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.Test;

public class ContactListTest {
    Event ann, bob, cid;

    @Before
    public void roster() {
        Phone.start();
        ann = new Event(10, 1, "100", "ann", false, true);
        bob = new Event(11, 1, "200", "Bob", true, true);
        cid = new Event(12, 2, "300", "cid", false, true);
        // The second Event argument matches a group's number: ann and Bob go under friends (1) and
        // cid under Work (2), as the rows below show. Stamp 4660 and count 5 are checked again
        // once the list is reloaded from the store.
        ContactList.setContacts(4660, 5, new ListEntry[] { new NamedEntry(2, "Work"), ann, new NamedEntry(1, "friends"), bob, cid });
        ContactList.commit();
    }

    static String rows() {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < ContactList.rows.size(); i++) {
            b.append(((ListEntry) ((TreeNode) ContactList.rows.elementAt(i)).data).getText()).append('|');
        }
        return b.toString();
    }

    static void key(int code) {
        ContactList.getInstance().keyPressed(code);
    }

    @Test
    public void groupsCountsOrderHidingAndStore() {
        ContactData.updateContact("200", 1);
        // After updateContact on Bob, friends shows 1/2, moves ahead of Work, and lists Bob ahead
        // of ann.
        assertEquals("friends (1/2)|Bob|ann|Work|cid|", rows());
        int hashAction = Options.intSettings[18];
        // Setting 18 chooses what key 35 (#) does. With 3, one press hides ann, cid and the group
        // counts and a second press brings them back; the old value is restored afterwards.
        Options.intSettings[18] = 3;
        key(35);
        assertEquals("friends|Bob|Work|", rows());
        key(35);
        Options.intSettings[18] = hashAction;
        assertEquals("friends (1/2)|Bob|ann|Work|cid|", rows());
        assertArrayEquals(new String[] { "Bob" }, ContactList.pendingMessages());

        // The in-memory list is emptied and ContactData.init reloads it. Stamp, count, contacts
        // and pending messages come back, but the friends counts and the Bob-first order do not.
        ContactList.setContacts(1, 1, new ListEntry[0]);
        assertEquals(0, ContactList.size());
        ContactData.init();
        assertEquals(4660, ContactList.getStamp());
        assertEquals(5, ContactList.getCount());
        assertEquals(5, ContactList.size());
        assertEquals("friends|ann|Bob|Work|cid|", rows());
        assertArrayEquals(new String[] { "Bob" }, ContactList.pendingMessages());
    }

    @Test
    public void offlineMessagesLandInTheChat() throws Exception {
        ContactList.getInstance().show();
        long time = NumberCodec.makeTimestamp(2009, 5, 17, 10, 30, 0);
        Inbox.add(new DirectMessage("100", "1", NumberCodec.formatNumber(time), "hello", true));
        ChatScreen chat = ContactData.findChat("100");
        // The time encoded in the message is carried into the chat's first entry.
        assertEquals(time, ((IconSet) chat.messages.elementAt(0)).time);
        assertTrue(chat.screen.getText(0, true).indexOf("hello") >= 0);
        assertTrue((ann.getFlags() & Event.UNREAD) != 0);
        assertFalse(commands(chat.screen).contains(Event.gotoUrlCommand));

        Inbox.add(new GroupMessage("100", "1", NumberCodec.formatNumber(time), "see http://a.example/x", "A page"));
        assertTrue(((IconSet) chat.messages.elementAt(1)).hasLink());
        ContactData.openChat(ann);
        assertEquals(0, ann.getFlags() & Event.UNREAD);
        chat.screen.keyPressed(chat.screen.getKeyCode(Canvas.DOWN));
        // A message without a link adds no go-to-url command. After a message with a link and a
        // down key press, the command appears.
        assertTrue(commands(chat.screen).contains(Event.gotoUrlCommand));

        Inbox.add(new DirectMessage("999", "1", "0", "hi", true));
        // An unknown sender, 999, gets a contact that counts as a group event; the roster contact
        // ann does not.
        assertTrue(Groups.isGroupEvent(ContactList.findContact("999")));
        assertFalse(Groups.isGroupEvent(ann));
    }

    @Test
    public void keysIgnoreAndDropChat() {
        ContactList.selected = 4;
        assertSame(cid, ContactList.selectedEvent());
        // Key 52 (4) toggles flag 256 on the selected contact. The flag survives clear and init,
        // and while it is set a message from that contact opens no chat and sets no unread flag.
        key(52);
        assertEquals(256, cid.getFlags() & 256);
        ContactList.clear();
        ContactData.init();
        assertEquals(256, ContactList.findContact("300").getFlags() & 256);
        Inbox.add(new DirectMessage("300", "1", "0", "hi", true));
        assertNull(ContactData.findChat("300"));
        assertEquals(0, ContactList.findContact("300").getFlags() & Event.UNREAD);
        ContactList.selected = 4;
        key(52);
        assertEquals(0, ContactList.findContact("300").getFlags() & 256);
        Inbox.add(new DirectMessage("300", "1", "0", "hi", true));
        assertEquals(1, ContactData.findChat("300").messages.size());

        ContactData.openChat(cid);
        assertNotNull(ContactData.findChat("300"));
        ContactData.updateContact("300", 3);
        // updateContact with 3 for contact 300 closes the chat that was opened just before.
        assertNull(ContactData.findChat("300"));
    }

    static Vector commands(Displayable d) throws Exception {
        // Reads the screen's command list by reflection on Displayable.getCommands.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector) m.invoke(d);
    }
}
