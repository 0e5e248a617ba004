/*
 * Forms a tree node that has one active child plus a list of inactive children, and keeps the
 * parent link in step whenever the active child is set or cleared. switchChild moves a different
 * child into the active slot by comparing its getValue, which by default is the boxed long id.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class TreeNode {

	protected long id;

	protected long tag;

	protected TreeNode parent;

	protected TreeNode child;

	protected List<TreeNode> children;

	public TreeNode(TreeNode parent, long id) {
		this.parent = parent;
		this.id = id;
		this.tag = 0;
	}

	public long getId() {
		return id;
	}

	/**
	 * Returns the id boxed as a Long, so switchChild matches only when it is passed a Long; an
	 * Integer with the same number does not compare equal.
	 */
	public Object getValue() {
		return id;
	}

    public void setTag(long tag) {
		this.tag = tag;
	}

	public TreeNode getChild() {
		return child;
	}

	public TreeNode getParent() {
		return parent;
	}

	/**
	 * Attaching sets the new child's parent to this node. Passing null detaches the current child
	 * and clears its parent link.
	 */
	public void setChild(TreeNode child) {
		if (child != null) {
			child.parent = this;
			this.child = child;
		} else {
			if (this.child != null) {
				this.child.parent = null;
				this.child = null;
			}
		}
	}

	/**
	 * If the active child already matches, this returns true. Otherwise a matching node in the
	 * list swaps places with the active child. When nothing matches, the active child moves into
	 * the list, leaving none active, and false is returned.
	 */
	public boolean switchChild(Object child) {
		if (this.child.getValue().equals(child)) {
			return true;
		}

		if (children != null) {

			for (int i = 0; i < children.size(); i++) {
				TreeNode node = children.get(i);
				Object n = node.getValue();

				if (n.equals(child)) {
					children.set(i, this.child);
					this.child = node;

					return true;
				}
			}
		} else {
			children = new ArrayList<TreeNode>(5);
		}

		children.add(this.child);
		this.child = null;

		return false;
	}
}
