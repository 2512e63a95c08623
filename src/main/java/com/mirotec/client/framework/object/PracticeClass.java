/*
 * Holds one class entry of a practice as plain fields, each with a getter and setter. Nothing is
 * checked or derived, so every value is exactly what was last stored.
 */
package com.mirotec.client.framework.object;

import java.util.List;

/**
 * A class a practice was published to, with the students.
 */
public class PracticeClass {
	private int class_id;
	private String class_name;
	private String publish;
	/**
	 * The list is kept by reference and never copied, so changes made through getStudents show up
	 * here. It stays null until it is set.
	 */
	private List<Integer> students;
	/**
	 * Nothing ties total to the size of students; each one is set on its own.
	 */
	private int total;

	public int getClass_id() {
		return class_id;
	}

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getPublish() {
		return publish;
	}

	public void setPublish(String publish) {
		this.publish = publish;
	}

	public List<Integer> getStudents() {
		return students;
	}

	public void setStudents(List<Integer> students) {
		this.students = students;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
