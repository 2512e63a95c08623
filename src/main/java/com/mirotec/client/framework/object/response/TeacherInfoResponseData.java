/*
 * Mutable bean for a teacher: an int id, name and head strings, and a list of TeacherSchoolData,
 * with plain accessors and no checks.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.TeacherSchoolData;

import java.util.List;

/**
 * A teacher's info: name, head and schools.
 */
public class TeacherInfoResponseData {
	private String head;
	private int id;
	private String name;
	/**
	 * Held by reference and null until set; getSchools returns that same list.
	 */
	private List<TeacherSchoolData> schools;

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<TeacherSchoolData> getSchools() {
		return schools;
	}

	public void setSchools(List<TeacherSchoolData> schools) {
		this.schools = schools;
	}
}
