/*
 * Holds overall attendance counts and rates as ints: a class total, a total, attendance and
 * absence with their rates, and a not-submitted count. The fields have package access, so classes
 * in this package can read them without the getters.
 */
package com.mirotec.client.framework.object.response;

public class AttendanceAllState {

	/**
	 * Nothing here computes a rate from the counts; each rate is stored as given and never checked
	 * against its count.
	 */
	int class_total;
	int total;
	int attendance;
	int attendance_rate;
	int absence;
	int absence_rate;
	int no_submit;

	public int getNo_submit() {
		return no_submit;
	}

	public void setNo_submit(int no_submit) {
		this.no_submit = no_submit;
	}

	public int getAbsence() {
		return absence;
	}

	public void setAbsence(int absence) {
		this.absence = absence;
	}

	public int getAbsence_rate() {
		return absence_rate;
	}

	public void setAbsence_rate(int absence_rate) {
		this.absence_rate = absence_rate;
	}

	public int getAttendance() {
		return attendance;
	}

	public void setAttendance(int attendance) {
		this.attendance = attendance;
	}

	public int getAttendance_rate() {
		return attendance_rate;
	}

	public void setAttendance_rate(int attendance_rate) {
		this.attendance_rate = attendance_rate;
	}

	public int getClass_total() {
		return class_total;
	}

	public void setClass_total(int class_total) {
		this.class_total = class_total;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
