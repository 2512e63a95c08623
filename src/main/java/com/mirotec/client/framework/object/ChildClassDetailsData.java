package com.mirotec.client.framework.object;

import java.util.List;

/**
 * A class of the child with its students (family class details reply).
 */
public class ChildClassDetailsData {
	private int id;
	private List<ClassStudentData> students;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public List<ClassStudentData> getStudents() {
		return students;
	}

	public void setStudents(List<ClassStudentData> students) {
		this.students = students;
	}
}
