/*
 * Describes one child's attendance entry within a class: the child id and info, a list of
 * AttendanceRecode records, a status int, leave start and end strings, a date string and two
 * teacher flags. All fields are package-private and change only through setters or direct access
 * from this package, with no checks.
 */
package com.mirotec.client.framework.object.response;

import java.util.List;

public class AttendanceClassDetails {

	int child_id;
	/**
	 * teacher_edit and teacher_submit are ints, not booleans, so readers compare the stored value
	 * directly.
	 */
	int teacher_edit;
	int teacher_submit;
	AttendanceChildInfo child_info;
	List<AttendanceRecode> recode;
	int status;
	/**
	 * The leave times and cdate stay strings; no parsing is done, and nothing enforces that the
	 * start comes before the end.
	 */
	String start_leave_time;
	String end_leave_time;
	String cdate;

	public int getChild_id() {
		return child_id;
	}

	public void setChild_id(int child_id) {
		this.child_id = child_id;
	}

	public AttendanceChildInfo getChild_info() {
		return child_info;
	}

	public void setChild_info(AttendanceChildInfo child_info) {
		this.child_info = child_info;
	}

	public List<AttendanceRecode> getRecode() {
		return recode;
	}

	public void setRecode(List<AttendanceRecode> recode) {
		this.recode = recode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStart_leave_time() {
		return start_leave_time;
	}

	public void setStart_leave_time(String start_leave_time) {
		this.start_leave_time = start_leave_time;
	}

	public String getEnd_leave_time() {
		return end_leave_time;
	}

	public void setEnd_leave_time(String end_leave_time) {
		this.end_leave_time = end_leave_time;
	}

	public String getCdate() {
		return cdate;
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
	}

	public int getTeacher_edit() {
		return teacher_edit;
	}

	public void setTeacher_edit(int teacher_edit) {
		this.teacher_edit = teacher_edit;
	}

	public int getTeacher_submit() {
		return teacher_submit;
	}

	public void setTeacher_submit(int teacher_submit) {
		this.teacher_submit = teacher_submit;
	}

}
