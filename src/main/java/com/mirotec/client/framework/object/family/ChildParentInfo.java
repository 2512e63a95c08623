package com.mirotec.client.framework.object.family;

/**
 * A row of the child parent table: a parent of a child.
 */
public class ChildParentInfo {
	private int child_id;
	private int parent_id;

	public int getChild_id() {
		return child_id;
	}

	public void setChild_id(int child_id) {
		this.child_id = child_id;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}
}
