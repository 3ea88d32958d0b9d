/*
 * Immutable snapshot of one tree node: its id, depth level, and flags for children, visibility and
 * expansion. Only level has a getter; toString prints all five fields.
 */
package unnamed;

public class TreeNodeInfo<T> {
    private final T id;
    private final int level;
    private final boolean withChildren;
    private final boolean visible;
    private final boolean expanded;

    /**
     * Every field is final, so a change such as expanding a node needs a new instance.
     */
    public TreeNodeInfo(T id, int level, boolean withChildren, boolean visible, boolean expanded) {
        this.id = id;
        this.level = level;
        this.withChildren = withChildren;
        this.visible = visible;
        this.expanded = expanded;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return "TreeNodeInfo [id=" + id + ", level=" + level + ", withChildren=" + withChildren + ", visible="
                + visible + ", expanded=" + expanded + "]";
    }
}
