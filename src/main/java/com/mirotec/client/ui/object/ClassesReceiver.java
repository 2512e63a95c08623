package com.mirotec.client.ui.object;

import java.util.List;

/**
 * A class receiving a notice or handbook: its id and the chosen students.
 */
public class ClassesReceiver {
	private int classid;
	private List<Integer> students;

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public List<Integer> getStudents() {
		return students;
	}

	public void setStudents(List<Integer> students) {
		this.students = students;
	}
}
