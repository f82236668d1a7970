/*
 * Orders contact-tree nodes, telling groups from contacts by whether the node data is a
 * NamedEntry.
 */
package unnamed;

/** Groups before loose contacts; groups by name; contacts online first, then by nick. */
public final class NodeComparator {
    public int compare(TreeNode a, TreeNode b) {
        boolean ga = a.data instanceof NamedEntry, gb = b.data instanceof NamedEntry;
        if (ga != gb) return ga ? -1 : 1;
        ListEntry x = (ListEntry) a.data, y = (ListEntry) b.data;
        if (!ga) {
            // This is y's bit minus x's: if only y is online the result is positive, so x sorts
            // after y.
            int on = (((Event) y).getFlags() & Event.ONLINE) - (((Event) x).getFlags() & Event.ONLINE);
            if (on != 0) return on;
            return x.getText().toLowerCase().compareTo(y.getText().toLowerCase());
        }
        return ((NamedEntry) x).getLabel().toLowerCase().compareTo(((NamedEntry) y).getLabel().toLowerCase());
    }
}
