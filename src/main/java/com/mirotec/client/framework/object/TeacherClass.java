package com.mirotec.client.framework.object;

/**
 * A class of a teacher (teacher info reply).
 */
public class TeacherClass {
	private String class_name;
	private String course;

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}
}
