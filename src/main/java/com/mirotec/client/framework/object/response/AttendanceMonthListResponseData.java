/*
 * Extends BaseResponseData with one AttendanceMonthList payload, which is null until setData
 * stores it.
 */
package com.mirotec.client.framework.object.response;

public class AttendanceMonthListResponseData extends BaseResponseData {
	private AttendanceMonthList data;

	public AttendanceMonthList getData() {
		return data;
	}

	public void setData(AttendanceMonthList data) {
		this.data = data;
	}

}
