/*
 * A TreeNode subtype that adds nothing beyond the parent and id constructor.
 */
package unnamed;

public class BranchNode extends TreeNode {

	public BranchNode(TreeNode parent, long id) {
		super(parent, id);
	}
}
