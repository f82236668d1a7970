/*
 * Tree node holding a data object, a depth, a selection flag and a child list that is created on
 * the first add or insert. Count and index lookups treat a missing list as empty. getChild and
 * removeChild need an existing list and a valid index. sortChildren rebuilds the list by binary
 * insertion using a caller-supplied comparator.
 */
package unnamed;

import java.util.Vector;

public final class TreeNode {

    public Object data = null;
    /**
     * null until the first addChild or insertChild; clearChildren empties the list but leaves it
     * allocated.
     */
    public Vector children = null;
    public boolean selected = false;
    public int depth = 0;

    public TreeNode(Object data) {
        this.data = data;
    }

    public final void clearChildren() {
        if (children != null) {
            children.removeAllElements();
        }
    }

    public final int getChildCount() {
        if (children == null) {
            return 0;
        }
        return children.size();
    }

    public final TreeNode getChild(int index) {
        return (TreeNode) children.elementAt(index);
    }

    public final TreeNode addChild(TreeNode child) {
        if (children == null) {
            children = new Vector();
        }
        children.addElement(child);
        return child;
    }

    public final void insertChild(TreeNode child, int position) {
        if (children == null) {
            children = new Vector();
        }
        children.insertElementAt(child, position);
    }

    public final void removeChild(int index) {
        children.removeElementAt(index);
    }

    /**
     * Matches by reference, not equals, so an equal but distinct node gives -1.
     */
    public final int indexOfChild(TreeNode child) {
        if (children == null) {
            return -1;
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChild(i) == child) {
                return i;
            }
        }
        return -1;
    }

    // Binary search on a sorted list: narrows [lo, hi] until the comparison sign changes between them
    private static int findInsertIndex(Vector list, TreeNode node, NodeComparator comparator) {
        int size = list.size();
        if (size == 0) {
            return 0;
        }
        int lo = 0;
        int hi = size - 1;
        int cmpA = comparator.compare(node, (TreeNode) list.elementAt(0));
        int cmpB = comparator.compare(node, (TreeNode) list.elementAt(hi));
        if (cmpA < 0) {
            return 0;
        }
        if (cmpB > 0) {
            return size;
        }
        do {
            int mid = (lo + hi) / 2;
            int cmpMid = comparator.compare(node, (TreeNode) list.elementAt(mid));
            if (cmpMid <= 0 && cmpB >= 0 || cmpMid >= 0 && cmpB <= 0) {
                lo = mid;
                cmpA = cmpMid;
            } else {
                hi = mid;
                cmpB = cmpMid;
            }
        } while (hi - lo > 1);
        if (cmpA < 0) {
            return lo;
        }
        return hi;
    }

    public final void sortChildren(NodeComparator comparator) {
        Vector sorted = new Vector();
        if (children == null) {
            return;
        }
        int count = children.size();
        for (int i = 0; i < count; i++) {
            TreeNode node = (TreeNode) children.elementAt(i);
            // Each child is placed in the growing sorted list, so the order follows the
            // comparator; with equal results, later children can land before earlier ones.
            sorted.insertElementAt(node, findInsertIndex(sorted, node, comparator));
        }
        // The sorted Vector replaces the old one, so references to the previous list no longer
        // track the children.
        children = sorted;
    }
}
