package com.mirotec.client.framework.object;

import java.util.List;

/**
 * The publish scope of a school: all teachers and the grades.
 */
public class NotifyRange {
	private int all_teachers;
	private List<GradeData> grades;

	public int getAll_teachers() {
		return all_teachers;
	}

	public void setAll_teachers(int all_teachers) {
		this.all_teachers = all_teachers;
	}

	public List<GradeData> getGrades() {
		return grades;
	}

	public void setGrades(List<GradeData> grades) {
		this.grades = grades;
	}
}
