/*
 * Extends BaseResponseData with one AttendanceStudentData payload, which stays null until setData
 * stores it.
 */
package com.mirotec.client.framework.object.response;

public class AttendanceStudentResponseData extends BaseResponseData {
	private AttendanceStudentData data;

	public AttendanceStudentData getData() {
		return data;
	}

	public void setData(AttendanceStudentData data) {
		this.data = data;
	}

}
