/*
 * Response type carrying a ParentInfoResponseData payload beside the inherited base response
 * fields.
 */
package com.mirotec.client.framework.object.response;

public class GetParentInfoResponseData extends BaseResponseData{

	public GetParentInfoResponseData() {
		super();
	}
	private ParentInfoResponseData data;

	public ParentInfoResponseData getData() {
		return data;
	}

	public void setData(ParentInfoResponseData data) {
		this.data = data;
	}

	
}
