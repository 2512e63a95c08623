/*
 * Holds one student's row for the handbook list: the student, a list of small state codes and the
 * teacher's comment, all fixed by the package-private constructor.
 */
package com.mirotec.client.ui.handbook;

import com.mirotec.client.framework.object.teacher.StudentInfo;

import java.util.ArrayList;

public class HandbookEntry {

	private StudentInfo student = null;
	private ArrayList<StudentInfo> students = null;
	/**
	 * HandbookHistory fills this with five codes, in the order mood, stool, temperature, water,
	 * sleep.
	 */
	private ArrayList<Integer> moods = null;
	private String comment = null;

	HandbookEntry(StudentInfo student, ArrayList<StudentInfo> students,
			ArrayList<Integer> moods, String comment) {
		this.student = student;
		this.students = students;
		this.moods = moods;
		this.comment = comment;
	}

	public StudentInfo getStudent() {
		return student;
	}
	
	public ArrayList<Integer> getMoods() {
		return moods;
	}
	
	public String getComment() {
		return comment;
	}
}
