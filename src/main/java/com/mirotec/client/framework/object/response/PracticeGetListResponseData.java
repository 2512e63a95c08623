/*
 * Response type carrying a PracticeGetListData payload; data is null until setData runs.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.PracticeGetListData;

public class PracticeGetListResponseData extends BaseResponseData {
	private PracticeGetListData data;

	public PracticeGetListData getData() {
		return data;
	}

	public void setData(PracticeGetListData data) {
		this.data = data;
	}
	

}
