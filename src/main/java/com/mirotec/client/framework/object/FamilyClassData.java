/*
 * Mutable holder for one class entry: its id, logo, name, the school it belongs to, and the list
 * of its teachers. Each field is stored and returned as given, with no copying or null checks.
 */
package com.mirotec.client.framework.object;

import java.util.List;

/**
 * A class of a child in the family login reply, with its school and teachers.
 */
public class FamilyClassData {
	private int id;
	private String logo;
	private String name;
	private SchoolData school;
	/**
	 * The list reference is kept as passed, so changes made to it by the caller show through
	 * getTeachers.
	 */
	private List<TeacherData> teachers;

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

	public SchoolData getSchool() {
		return school;
	}

	public void setSchool(SchoolData school) {
		this.school = school;
	}

	public List<TeacherData> getTeachers() {
		return teachers;
	}

	public void setTeachers(List<TeacherData> teachers) {
		this.teachers = teachers;
	}
}
