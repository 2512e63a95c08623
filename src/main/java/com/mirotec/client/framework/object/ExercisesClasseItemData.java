/*
 * Ties one class, as a nested ClassData, to the per-student entries and five int counters for a
 * homework in that class, plus an alert flag.
 */
package com.mirotec.client.framework.object;

import java.util.List;

/**
 * A class a homework went to, with its counters and the students.
 */
public class ExercisesClasseItemData {
	/**
	 * Entries are StudentExercisesData objects, not bare ids. The getter returns the stored list
	 * itself.
	 */
	private List<StudentExercisesData> child_ids;
	private ClassData class_info;
	/**
	 * The counters are independent ints. Nothing here keeps them consistent with each other or
	 * with the size of child_ids.
	 */
	private int mark;
	private int read;
	private int reply;
	private int send;
	private int send_notice;
	/**
	 * The only boolean field, and it stays false until setAlert(true) is called.
	 */
	private boolean alert;

	public List<StudentExercisesData> getChild_ids() {
		return child_ids;
	}

	public void setChild_ids(List<StudentExercisesData> child_ids) {
		this.child_ids = child_ids;
	}

	public ClassData getClass_info() {
		return class_info;
	}

	public void setClass_info(ClassData class_info) {
		this.class_info = class_info;
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getReply() {
		return reply;
	}

	public void setReply(int reply) {
		this.reply = reply;
	}

	public int getSend() {
		return send;
	}

	public void setSend(int send) {
		this.send = send;
	}

	public int getSend_notice() {
		return send_notice;
	}

	public void setSend_notice(int send_notice) {
		this.send_notice = send_notice;
	}

	public boolean isAlert() {
		return alert;
	}

	public void setAlert(boolean alert) {
		this.alert = alert;
	}
}
