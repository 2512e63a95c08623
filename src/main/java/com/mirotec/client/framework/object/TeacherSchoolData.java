package com.mirotec.client.framework.object;

import java.util.List;

/**
 * A school of a teacher with the classes (teacher info reply).
 */
public class TeacherSchoolData {
	private List<TeacherClass> classes;
	private int id;
	private String logo;
	private String name;

	public List<TeacherClass> getClasses() {
		return classes;
	}

	public void setClasses(List<TeacherClass> classes) {
		this.classes = classes;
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
}
