package com.mirotec.client.framework.object.family;

/**
 * A row of the child class table: a class of a child.
 */
public class ChildClassInfo {
	private int child_id;
	private int class_id;

	public int getChild_id() {
		return child_id;
	}

	public void setChild_id(int child_id) {
		this.child_id = child_id;
	}

	public int getClass_id() {
		return class_id;
	}

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}
}
