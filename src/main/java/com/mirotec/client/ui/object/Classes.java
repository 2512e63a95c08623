package com.mirotec.client.ui.object;

import java.util.List;

/**
 * A class receiving a notice: its id and the chosen students.
 */
public class Classes {
	private List<Integer> students;
	private int classid;

	public List<Integer> getStudents() {
		return students;
	}

	public void setStudents(List<Integer> students) {
		this.students = students;
	}

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}
}
