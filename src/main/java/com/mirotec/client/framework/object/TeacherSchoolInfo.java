package com.mirotec.client.framework.object;

/**
 * A row of the teacher school table: a teacher and his schools (as JSON text).
 */
public class TeacherSchoolInfo {
	private String head;
	private String name;
	private String schools;
	private int uid;

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSchools() {
		return schools;
	}

	public void setSchools(String schools) {
		this.schools = schools;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
