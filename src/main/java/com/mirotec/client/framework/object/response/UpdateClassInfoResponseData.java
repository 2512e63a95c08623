/*
 * Response type whose payload is an UpdateClassInfoData; its explicit constructor only delegates
 * to BaseResponseData.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.UpdateClassInfoData;

public class UpdateClassInfoResponseData extends BaseResponseData{
	private UpdateClassInfoData data;

	public UpdateClassInfoData getData() {
		return data;
	}

	public void setData(UpdateClassInfoData data) {
		this.data = data;
	}

	public UpdateClassInfoResponseData() {
		super();
	}
}
