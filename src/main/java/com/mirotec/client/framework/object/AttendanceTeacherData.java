package com.mirotec.client.framework.object;

/**
 * A teacher of a class on the attendance screens, with course and mobile for the contact icons.
 */
public class AttendanceTeacherData {
	private String course;
	private int id;
	private String mobile;
	private String name;

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
