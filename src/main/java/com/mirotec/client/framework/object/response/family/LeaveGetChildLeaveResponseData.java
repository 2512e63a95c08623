/*
 * Adds a LeaveGetChildLeaveData payload to BaseResponseData; getData returns whatever setData last
 * stored, or null before that.
 */
package com.mirotec.client.framework.object.response.family;

import com.mirotec.client.framework.object.family.LeaveGetChildLeaveData;
import com.mirotec.client.framework.object.response.BaseResponseData;

public class LeaveGetChildLeaveResponseData extends BaseResponseData {
	 private LeaveGetChildLeaveData data;

	public LeaveGetChildLeaveData getData() {
		return data;
	}

	public void setData(LeaveGetChildLeaveData data) {
		this.data = data;
	}
}
