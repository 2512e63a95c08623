/*
 * Response type whose payload is a SpaceInfoData, with a constructor that only calls super().
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.SpaceInfoData;

public class SendSpaceResponseData extends BaseResponseData{
    private SpaceInfoData data;
	public SpaceInfoData getData() {
		return data;
	}
	public void setData(SpaceInfoData data) {
		this.data = data;
	}
	public SendSpaceResponseData() {
		super();
	}
}
