/*
 * Extends BaseResponseData with one AttendanceStartData payload, which is null until setData
 * stores it.
 */
package com.mirotec.client.framework.object.response;

public class AttendanceStartResponseData extends BaseResponseData {
	private AttendanceStartData data;

	public AttendanceStartData getData() {
		return data;
	}

	public void setData(AttendanceStartData data) {
		this.data = data;
	}

}
