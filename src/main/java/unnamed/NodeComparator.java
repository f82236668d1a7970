package unnamed;

public final class NodeComparator {
    public int compare(TreeNode a, TreeNode b) {
        return 0;
    }
}
