/*
 * Response type whose payload is a LeaveRecordData; unlike LoginResponseData and similar siblings,
 * it is not Serializable.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.LeaveRecordData;

public class LeaveRecordResponseData extends BaseResponseData{

	private LeaveRecordData data;

	public LeaveRecordData getData() {
		return data;
	}

	public void setData(LeaveRecordData data) {
		this.data = data;
	}

	public LeaveRecordResponseData() {
		super();
	}
	
}
