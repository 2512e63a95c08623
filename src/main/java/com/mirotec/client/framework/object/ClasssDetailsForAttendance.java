package com.mirotec.client.framework.object;

import java.util.List;

/**
 * The class part of an attendance class state: id, name, logo, teachers and is_head.
 */
public class ClasssDetailsForAttendance {
	private int id;
	private String logo;
	private String name;
	private int is_head;
	private List<AttendanceTeacherData> teacherInfo;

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

	public List<AttendanceTeacherData> getTeacherInfo() {
		return teacherInfo;
	}

	public void setTeacherInfo(List<AttendanceTeacherData> teacherInfo) {
		this.teacherInfo = teacherInfo;
	}

	public int getIs_head() {
		return is_head;
	}

	public void setIs_head(int is_head) {
		this.is_head = is_head;
	}

	/**
	 * True when the server marks the user as this class's head teacher (is_head == 1).
	 */
	public boolean amHeadTeacher() {
		return is_head == 1;
	}
}
