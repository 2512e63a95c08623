/*
 * Response type whose payload is a HubLogListResponseData, which holds an items list and a more
 * object.
 */
package com.mirotec.client.framework.object.response;

public class GetHubLogListResponseData extends BaseResponseData{
	private HubLogListResponseData data;

	public HubLogListResponseData getData() {
		return data;
	}

	public void setData(HubLogListResponseData data) {
		this.data = data;
	}
	
}
