/*
 * Links a child id to a school id as two ints, both 0 until set, with no checks on either.
 */
package com.mirotec.client.framework.object.family;

public class ChildSchoolInfo {
	private int school_id;
	private int child_id;
	public int getChild_id() {
		return child_id;
	}
	public void setChild_id(int child_id) {
		this.child_id = child_id;
	}
	public int getSchool_id() {
		return school_id;
	}
	public void setSchool_id(int school_id) {
		this.school_id = school_id;
	}
}
