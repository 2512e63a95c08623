/*
 * Extends BaseResponseData with one ClassLeaveDetailData payload, which stays null until setData
 * stores it.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.ClassLeaveDetailData;

public class ClassLeaveDetailResponseData extends BaseResponseData {
	private ClassLeaveDetailData data;

	public ClassLeaveDetailData getData() {
		return data;
	}

	public void setData(ClassLeaveDetailData data) {
		this.data = data;
	}
	
}
