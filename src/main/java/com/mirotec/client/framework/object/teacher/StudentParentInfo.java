/*
 * Mutable bean linking a parent_id to a student_id, two ints that start at 0 and are set and read
 * through plain accessors.
 */
package com.mirotec.client.framework.object.teacher;

/**
 * A row of the student parent table.
 */
public class StudentParentInfo {
	private int parent_id;
	private int student_id;

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public int getStudent_id() {
		return student_id;
	}

	public void setStudent_id(int student_id) {
		this.student_id = student_id;
	}
}
