/*
 * Response type carrying a SituationData payload; it does not implement Serializable.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.SituationData;

public class SituationDataResponseData extends BaseResponseData {
	private SituationData data;

	public SituationData getData() {
		return data;
	}

	public void setData(SituationData data) {
		this.data = data;
	}

	
}
