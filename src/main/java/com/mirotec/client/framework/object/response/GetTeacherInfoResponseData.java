/*
 * Response type carrying a TeacherInfoResponseData payload; data remains null until setData is
 * called.
 */
package com.mirotec.client.framework.object.response;

public class GetTeacherInfoResponseData extends BaseResponseData{

	public GetTeacherInfoResponseData() {
		super();
	}

	private TeacherInfoResponseData data;

	public TeacherInfoResponseData getData() {
		return data;
	}

	public void setData(TeacherInfoResponseData data) {
		this.data = data;
	}
}
