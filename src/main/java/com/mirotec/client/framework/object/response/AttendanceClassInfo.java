/*
 * Mutable bean for attendance counters: absence and attendance as strings, rate and total as ints.
 * The accessors store and return values without checks.
 */
package com.mirotec.client.framework.object.response;

/**
 * The attendance counters of a class or of the day.
 */
public class AttendanceClassInfo {
	private String absence;
	private String attendance;
	/**
	 * rate is stored as given; nothing here derives it from the other counters.
	 */
	private int rate;
	private int total;

	public String getAbsence() {
		return absence;
	}

	public void setAbsence(String absence) {
		this.absence = absence;
	}

	public String getAttendance() {
		return attendance;
	}

	public void setAttendance(String attendance) {
		this.attendance = attendance;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
