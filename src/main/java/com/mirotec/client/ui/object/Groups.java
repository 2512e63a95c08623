package com.mirotec.client.ui.object;

import java.util.List;

/**
 * A group receiving a notice: its id and the chosen teachers.
 */
public class Groups {
	private List<Integer> teachers;
	private int id;

	public List<Integer> getTeachers() {
		return teachers;
	}

	public void setTeachers(List<Integer> teachers) {
		this.teachers = teachers;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
