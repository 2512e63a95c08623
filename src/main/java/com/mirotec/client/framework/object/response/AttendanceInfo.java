/*
 * Holds four attendance figures as ints: attendance and absence counts with their rates. It only
 * stores what the setters give it and does not compute the rates from the counts;
 * AttendanceStudentData carries one as its info.
 */
package com.mirotec.client.framework.object.response;

public class AttendanceInfo {
	int attendance;
	int attendance_rate;
	int absence;
	int absence_rate;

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

}
