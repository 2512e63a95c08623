/*
 * Mutable bean for one leave entry: the arrive and leave times as strings, the leave date as a
 * long, the status as an int and the words as a string. The accessors store and return values
 * unchanged.
 */
package com.mirotec.client.framework.object.family;

/**
 * A leave of a child: date, arrive and leave time, words, status.
 */
public class LeaveGetChildLeaveInfo {
	private String arrive_time;
	/**
	 * A long, while both times beside it are strings; nothing here converts between them.
	 */
	private long leave_date;
	private String leave_time;
	private int status;
	private String words;

	public String getArrive_time() {
		return arrive_time;
	}

	public void setArrive_time(String arrive_time) {
		this.arrive_time = arrive_time;
	}

	public long getLeave_date() {
		return leave_date;
	}

	public void setLeave_date(long leave_date) {
		this.leave_date = leave_date;
	}

	public String getLeave_time() {
		return leave_time;
	}

	public void setLeave_time(String leave_time) {
		this.leave_time = leave_time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}
}
