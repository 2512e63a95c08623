/*
 * Bundles a class's id, name, logo, grade and course strings with its student list and an int
 * record flag. Values pass through the setters and getters unchanged.
 */
package com.mirotec.client.framework.object;

import java.util.List;

/**
 * A class of a school: logo, grade, course, the students and whether records are enabled.
 */
public class ClassData {
	private String course;
	private String grade;
	private int id;
	private String logo;
	private String name;
	/**
	 * An int, not a boolean. Its values are not checked here, and an unset value reads as 0.
	 */
	private int record_enabled;
	/**
	 * getStudents returns the stored list itself, not a copy, and it is null until set.
	 */
	private List<StudentData> students;

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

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

	public int getRecord_enabled() {
		return record_enabled;
	}

	public void setRecord_enabled(int record_enabled) {
		this.record_enabled = record_enabled;
	}

	public List<StudentData> getStudents() {
		return students;
	}

	public void setStudents(List<StudentData> students) {
		this.students = students;
	}
}
