/*
 * Mutable bean for one chat group: int id and in_group values, logo and name strings, and a list
 * of GroupTeacherData. Plain accessors store and return each value unchanged.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.GroupTeacherData;

import java.util.List;

/**
 * A chat group of the chat group list reply, with its teachers.
 */
public class ChatGroupListResponseData {
	private int id;
	private int in_group;
	private String logo;
	private String name;
	/**
	 * The list is kept by reference and is null until set; getTeachers hands back that same list,
	 * not a copy.
	 */
	private List<GroupTeacherData> teachers;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIn_group() {
		return in_group;
	}

	public void setIn_group(int in_group) {
		this.in_group = in_group;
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

	public List<GroupTeacherData> getTeachers() {
		return teachers;
	}

	public void setTeachers(List<GroupTeacherData> teachers) {
		this.teachers = teachers;
	}
}
