/*
 * Holds a class attendance int next to a list of AttendanceMonthData items;
 * AttendanceMonthListResponseData wraps it, and both fields have package access.
 */
package com.mirotec.client.framework.object.response;

import java.util.List;

public class AttendanceMonthList {

	int class_attendance;
	List<AttendanceMonthData> items;

	public int getClass_attendance() {
		return class_attendance;
	}

	public void setClass_attendance(int class_attendance) {
		this.class_attendance = class_attendance;
	}

	public List<AttendanceMonthData> getItems() {
		return items;
	}

	public void setItems(List<AttendanceMonthData> items) {
		this.items = items;
	}

}
