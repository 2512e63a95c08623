/*
 * Mutable holder for a managed class: a grade string, id, logo, name, and the list of its
 * students. Accessors store and return the values without copying or checks.
 */
package com.mirotec.client.framework.object;

import java.util.List;

/**
 * A class the teacher manages.
 */
public class ManagerClassData {
	private String grade;
	private int id;
	private String logo;
	private String name;
	/**
	 * Kept by reference exactly as set; this field is null until setStudents is called.
	 */
	private List<StudentData> students;

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<StudentData> getStudents() {
		return students;
	}

	public void setStudents(List<StudentData> students) {
		this.students = students;
	}
}
