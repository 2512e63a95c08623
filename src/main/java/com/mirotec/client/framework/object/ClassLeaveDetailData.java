/*
 * Leave details for a class: a list of per-student entries and a list of integer totals. Both
 * lists are stored and returned by reference and stay null until set.
 */
package com.mirotec.client.framework.object;

import java.util.List;

public class ClassLeaveDetailData {
	private List<ClassLeaveDetailStudent> students;

	private List<Integer> leaveTotal;

	public List<Integer> getLeaveTotal() {
		return leaveTotal;
	}

	public void setLeaveTotal(List<Integer> leaveTotal) {
		this.leaveTotal = leaveTotal;
	}

	public List<ClassLeaveDetailStudent> getStudents() {
		return students;
	}

	public void setStudents(List<ClassLeaveDetailStudent> students) {
		this.students = students;
	}
}
