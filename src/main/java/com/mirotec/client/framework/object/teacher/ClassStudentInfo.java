/*
 * Mutable bean linking a class_id to a student_id, two ints that start at 0 and are set and read
 * through plain accessors.
 */
package com.mirotec.client.framework.object.teacher;

/**
 * A row of the class student table.
 */
public class ClassStudentInfo {
	private int class_id;
	private int student_id;

	public int getClass_id() {
		return class_id;
	}

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	public int getStudent_id() {
		return student_id;
	}

	public void setStudent_id(int student_id) {
		this.student_id = student_id;
	}
}
