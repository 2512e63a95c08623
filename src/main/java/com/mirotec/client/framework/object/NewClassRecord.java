/*
 * Pairs a child_id with a count num; both fields are plain ints that read 0 until set.
 */
package com.mirotec.client.framework.object;

/**
 * Unread records of a child (status new_class_record).
 */
public class NewClassRecord {
	private int child_id;
	private int num;

	public int getChild_id() {
		return child_id;
	}

	public void setChild_id(int child_id) {
		this.child_id = child_id;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
