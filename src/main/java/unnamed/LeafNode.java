package unnamed;

/**
 * This only forwards to TreeNode and adds no behaviour.
 */
public class LeafNode extends TreeNode {
	
	public LeafNode(TreeNode parent, long id) {
		super(parent, id);
	}

	/** The node's id, as page and item ids are built from it. */
	public long getNodeId() {
		return getId();
	}
}
