/*
 * Node that always reports itself open and settles its leaf flag once, during construction, from
 * the nodes above it.
 */
package unnamed;

public class TerminalNode extends NodeBase {
    public final boolean leaf;

    public TerminalNode() {
        super(true);
        attachParent(null);
        boolean z = true;
        // Walk up the parent chain; this node counts as a leaf only if some ancestor is one.
        NodeHandle parentHandle = getParentHandle();
        HandleBase handle = parentHandle instanceof ChildHandle ? (ChildHandle) parentHandle : null;
        if (handle != null) {
            NodeBase node = handle.getOwner();
            while (!node.isLeaf()) {
                NodeHandle nextHandle = node.getParentHandle();
                HandleBase handle2 = nextHandle instanceof ChildHandle ? (ChildHandle) nextHandle : null;
                // A parent handle that is not a ChildHandle ends the walk with leaf false. A leaf
                // parent gives true, and so does a leaf grandparent above a non-leaf parent. No
                // ChildHandle at all gives false.
                if (handle2 == null) {
                    z = false;
                    break;
                } else {
                    node = handle2.getOwner();
                }
            }
        } else {
            z = false;
        }
        // leaf is final, so changes to ancestors after construction never change what isLeaf
        // returns.
        this.leaf = z;
    }

    @Override
    public final boolean isLeaf() {
        return this.leaf;
    }

    @Override
    public final boolean isOpen() {
        return true;
    }
}
