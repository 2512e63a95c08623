/*
 * Mutable bean pairing an AttendanceChildInfo with two int counts, absence and attendance, for one
 * month.
 */
package com.mirotec.client.framework.object.response;

/**
 * A child's attendance of a month: days present and absent.
 */
public class AttendanceMonthData {
	private int absence;
	private int attendance;
	/**
	 * Holds the reference as given; the getter returns the same object, so changes made through it
	 * show here.
	 */
	private AttendanceChildInfo child_info;

	public int getAbsence() {
		return absence;
	}

	public void setAbsence(int absence) {
		this.absence = absence;
	}

	public int getAttendance() {
		return attendance;
	}

	public void setAttendance(int attendance) {
		this.attendance = attendance;
	}

	public AttendanceChildInfo getChild_info() {
		return child_info;
	}

	public void setChild_info(AttendanceChildInfo child_info) {
		this.child_info = child_info;
	}
}
