/*
 * All roster state is static: items holds groups (NamedEntry) and contacts (Event), rows holds the
 * tree flattened for drawing and selected indexes rows. load, setContacts, commit, addStranger and
 * clear change items and then call rebuild, which regroups, sorts and flattens them; paintContent
 * draws a window of rows and moveSelection wraps the index. The single instance is its own key
 * listener, so FIRE opens the selected contact's chat and every key also goes to ScreenManager.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The main screen: the roster as a tree (root, groups, their contacts), drawn line by line.
 * The roster items are kept in the RecordStore "contactlist": stamp, count, then each item.
 */
public final class ContactList extends BaseCanvas implements CanvasListener {
    /** Set by the start class to the ClockTimer whose text is the caption. */
    public static ClockTimer clock;
    private static ContactList instance;
    private static Vector items = new Vector();
    /**
     * stamp and count stay -1 until a stored or received roster sets them; both are saved ahead of
     * the items.
     */
    private static long stamp = -1;
    private static int count = -1;
    private static final TreeNode root = new TreeNode(null);
    private static final NodeComparator order = new NodeComparator();
    /**
     * Flattened rows: each top-level node followed by its children, so only two levels are shown.
     */
    static Vector rows = new Vector();
    static int selected;

    static {
        // Class setup reads the stored roster, so the first use of ContactList, or of Event's
        // constructor, loads it.
        load();
    }

    public static ContactList getInstance() {
        if (instance == null) instance = new ContactList();
        return instance;
    }

    static void load() {
        try {
            RecordStore rs = RecordStore.openRecordStore("contactlist", true);
            if (rs.getNumRecords() > 0) {
                // Only record 1 is used; commit() writes it.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                stamp = in.readLong();
                count = in.readInt();
                Vector v = new Vector();
                while (in.available() > 0) {
                    // Each item starts with a type byte: 1 for a group, any other value for a
                    // contact, whose fields Event.read takes from after that byte.
                    if (in.readByte() == 1) {
                        NamedEntry group = new NamedEntry();
                        group.read(in);
                        v.addElement(group);
                    } else {
                        Event ev = Event.read(in);
                        Event old = findContact(ev.getString(0));
                        // A contact already in memory passes its live flags (except AWAITING) and
                        // its chat payload to the reloaded one.
                        if (old != null) ev.merge(old);
                        v.addElement(ev);
                    }
                }
                // items is replaced only after the whole record parses; a read error leaves the
                // old items in place.
                items = v;
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        rebuild(true);
    }

    public static void commit() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeLong(stamp);
            out.writeInt(count);
            for (int i = 0; i < items.size(); i++) {
                Object item = items.elementAt(i);
                if (item instanceof Event) ((Event) item).write(out);
                else ((NamedEntry) item).write(out);
            }
            byte[] b = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("contactlist", true);
            // An empty store gets its first record added, which becomes record 1; later commits
            // overwrite it.
            if (rs.getNumRecords() == 0) rs.addRecord(b, 0, b.length);
            else rs.setRecord(1, b, 0, b.length);
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        rebuild(true);
        refreshView();
    }

    public static Event getAdjacentChat(boolean next) {
        Vector chats = ContactData.chats;
        int n = chats.size();
        if (n == 0) return null;
        Displayable shown = jimm.Jimm.display.getCurrent();
        int i = -1;
        for (int j = 0; j < n; j++) {
            if (((ChatScreen) chats.elementAt(j)).screen == shown) i = j;
        }
        // Example with 3 chats: showing chat 2, next gives 3 and wraps to 0; showing no chat (i =
        // -1), next gives 0 and previous gives 2, the last.
        i = next ? i + 1 : (i < 0 ? n : i) - 1;
        // The result is null when the chat's number is no longer in items.
        return findContact(((ChatScreen) chats.elementAt((i + n) % n)).uin);
    }

    public static Event findContact(String uin) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.elementAt(i);
            if (item instanceof Event && ((Event) item).getString(0).equals(uin)) return (Event) item;
        }
        return null;
    }

    /** A sender who is not on the roster gets a live entry of its own. */
    static Event addStranger(String uin) {
        // The stranger uses its number as nick and 0 as item and group id, and is marked as not on
        // the roster.
        Event ev = new Event(0, 0, uin, uin, false, false);
        items.addElement(ev);
        rebuild(false);
        return ev;
    }

    public static void refreshTitle() {
        if (clock != null) getInstance().setCaption(clock.getClockText());
        refreshView();
    }

    public static void rebuild(boolean full) {
        rebuild(full, false);
    }

    /** Both forms rebuild the whole tree from the items; the selection stays on its entry. */
    public static synchronized void rebuild(boolean full, boolean keep) {
        // The selected entry is remembered by identity and found again in the new rows; if it is
        // gone the selection falls back to 0.
        Object current = selected < rows.size() ? ((TreeNode) rows.elementAt(selected)).data : null;
        root.clearChildren();
        Hashtable groups = new Hashtable();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.elementAt(i);
            if (item instanceof NamedEntry) {
                NamedEntry group = (NamedEntry) item;
                // Groups go in first so contacts can find their parent by id; their counts restart
                // from 0 on every rebuild.
                group.setCounts(0, 0);
                groups.put(new Integer(group.id), root.addChild(new TreeNode(group)));
            }
        }
        for (int i = 0; i < items.size(); i++) {
            Object item = items.elementAt(i);
            if (item instanceof Event) {
                Event ev = (Event) item;
                boolean online = (ev.getFlags() & Event.ONLINE) != 0;
                TreeNode parent = (TreeNode) groups.get(new Integer(ev.groupId));
                // A contact whose group id matches no group sits at the top level and is sorted
                // among the groups.
                if (parent == null) parent = root;
                else ((NamedEntry) parent.data).addCounts(online ? 1 : 0, 1);
                // Grouped contacts are counted as online and total even when
                // Options.boolSettings[2] leaves offline ones out of the tree.
                if (online || !Options.boolSettings[2]) parent.addChild(new TreeNode(ev));
            }
        }
        root.sortChildren(order);
        Vector list = new Vector();
        selected = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            TreeNode node = root.getChild(i);
            node.sortChildren(order);
            list.addElement(node);
            for (int j = 0; j < node.getChildCount(); j++) list.addElement(node.getChild(j));
        }
        for (int i = 0; i < list.size(); i++) {
            if (((TreeNode) list.elementAt(i)).data == current) selected = i;
        }
        rows = list;
    }

    public static void refreshView() {
        getInstance().repaint();
    }

    public static long getStamp() {
        return stamp;
    }

    public static int getCount() {
        return count;
    }

    public static int size() {
        return items.size();
    }

    public static void setContacts(long stamp, int count, ListEntry[] entries) {
        ContactList.stamp = stamp;
        ContactList.count = count;
        Vector v = new Vector();
        // commit writes every non-Event item as a NamedEntry, so entries are expected to be one or
        // the other.
        for (int i = 0; i < entries.length; i++) v.addElement(entries[i]);
        items = v;
        rebuild(true);
    }

    public static Event[] allEvents() {
        Vector v = new Vector();
        for (int i = 0; i < items.size(); i++) {
            if (items.elementAt(i) instanceof Event) v.addElement(items.elementAt(i));
        }
        Event[] events = new Event[v.size()];
        v.copyInto(events);
        return events;
    }

    public static String[] pendingMessages() {
        Event[] events = allEvents();
        Vector v = new Vector();
        for (int i = 0; i < events.length; i++) {
            // Collects the nick of every contact flagged AWAITING.
            if ((events[i].getFlags() & Event.AWAITING) != 0) v.addElement(events[i].getString(1));
        }
        String[] texts = new String[v.size()];
        v.copyInto(texts);
        return texts;
    }

    public static void clear() {
        // Only the items are cleared; stamp and count keep their values.
        items = new Vector();
        rebuild(true);
        refreshView();
    }

    static Event selectedEvent() {
        // null when rows is empty or a group row is selected.
        Object data = selected < rows.size() ? ((TreeNode) rows.elementAt(selected)).data : null;
        return data instanceof Event ? (Event) data : null;
    }

    private ContactList() {
        listener = this;
    }

    public void updateCommands(BaseCanvas canvas) {
    }

    public void onHide(BaseCanvas canvas) {
    }

    public void onKey(BaseCanvas canvas, int key, int type) {
        // Only negative key codes are mapped to game actions here; other keys reach the menu
        // handler with action 0.
        int action = key < 0 ? getGameAction(key) : 0;
        // FIRE on press opens the selected contact's chat; openChat ignores the null a group row
        // gives.
        if (type == 1 && action == FIRE) ContactData.openChat(selectedEvent());
        ScreenManager.handleMenuAction(selectedEvent(), key, action, type);
    }

    protected void moveSelection(int step) {
        // Wraps both ways: with 5 rows, step -1 from 0 gives (0 - 1 + 5) % 5 = 4.
        if (rows.size() > 0) selected = (selected + step + rows.size()) % rows.size();
    }

    /** Draws the rows from y = top down, scrolled so the selected row shows. */
    protected void paintContent(Graphics g, int top, int height) {
        Font font = getFont(0);
        int line = font.getHeight() + 2;
        int visible = Math.max(1, height / line);
        // The window scrolls only as far as needed to keep the selection as its last row: height
        // 100 with 20-pixel lines shows 5 rows, and selected 7 gives first 3, so rows 3 to 7.
        int first = Math.max(0, selected - visible + 1);
        g.setFont(font);
        for (int i = first; i < rows.size() && i < first + visible; i++) {
            ListEntry entry = (ListEntry) ((TreeNode) rows.elementAt(i)).data;
            int y = top + (i - first) * line;
            if (entry instanceof NamedEntry) {
                g.setColor(headerColor);
                g.fillRect(0, y, getWidth(), line);
            }
            if (i == selected) {
                g.setColor(textColor);
                g.drawRect(0, y, getWidth() - 1, line - 1);
            }
            // Negative padding counts as 0; contacts report 8, so they are indented under their
            // groups.
            int x = 2 + Math.max(0, entry.getPadding(false));
            Image[] icons = entry.getIcons(0);
            for (int k = 0; icons != null && k < icons.length; k++) {
                g.drawImage(icons[k], x, y + 1, Graphics.TOP | Graphics.LEFT);
                x += icons[k].getWidth() + 2;
            }
            g.setColor(entry.getColor());
            g.drawString(entry.getText(), x, y + 1, Graphics.TOP | Graphics.LEFT);
        }
    }
}
