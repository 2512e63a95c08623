/*
 * Extends BaseResponseData with a single AttendanceAllList payload, which is null until setData is
 * called.
 */
package com.mirotec.client.framework.object.response;

public class AttendanceAllListResponseData extends BaseResponseData {
	private AttendanceAllList data;

	public AttendanceAllList getData() {
		return data;
	}

	public void setData(AttendanceAllList data) {
		this.data = data;
	}
	
}
