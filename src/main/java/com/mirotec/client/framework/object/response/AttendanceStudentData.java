/*
 * Gathers one student's attendance view: an AttendanceInfo summary, a list of AttendanceRecode
 * records, and two string lists, month_leave and teacher_submit. The string lists hold whatever
 * text values were supplied; nothing here parses them or ties them to the records.
 */
package com.mirotec.client.framework.object.response;

import java.util.List;

public class AttendanceStudentData {
	private AttendanceInfo info;
	private List<String> month_leave;
	private List<AttendanceRecode> recode;
	private List<String> teacher_submit;

	public AttendanceInfo getInfo() {
		return info;
	}

	public void setInfo(AttendanceInfo info) {
		this.info = info;
	}

	public List<String> getMonth_leave() {
		return month_leave;
	}

	public void setMonth_leave(List<String> month_leave) {
		this.month_leave = month_leave;
	}

	public List<AttendanceRecode> getRecode() {
		return recode;
	}

	public void setRecode(List<AttendanceRecode> recode) {
		this.recode = recode;
	}

	public List<String> getTeacher_submit() {
		return teacher_submit;
	}

	public void setTeacher_submit(List<String> teacher_submit) {
		this.teacher_submit = teacher_submit;
	}

}
