/*
 * Extends BaseResponseData with one AttendanceClassList payload, which is null until setData
 * stores it.
 */
package com.mirotec.client.framework.object.response;

public class AttendanceClassListResponseData extends BaseResponseData {
	private AttendanceClassList data;

	public AttendanceClassList getData() {
		return data;
	}

	public void setData(AttendanceClassList data) {
		this.data = data;
	}

}
