// Stand-in for the ODK's TreeNode: one node of the tree an agent offers for browsing.
package com.valredor.ODK;

public class TreeNode {

	public String name;
	public String description;
	/** True when definitions can be generated for the node. */
	public boolean isGenerable;
	/** True when the node has children. */
	public boolean isExpandable;
	/** 1 marks a node whose content comes from a file on the client (see ODKUtility.getClientFile). */
	public int polymorphicNature;

	public TreeNode(String name, String description, boolean isGenerable, boolean isExpandable) {
		this.name = name;
		this.description = description;
		this.isGenerable = isGenerable;
		this.isExpandable = isExpandable;
	}
}
