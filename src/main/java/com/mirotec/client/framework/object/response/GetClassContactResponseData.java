/*
 * Response type whose payload is a ClassContactResponseData; data stays null until setData assigns
 * it.
 */
package com.mirotec.client.framework.object.response;

public class GetClassContactResponseData extends BaseResponseData{
	private ClassContactResponseData data;

	public ClassContactResponseData getData() {
		return data;
	}

	public void setData(ClassContactResponseData data) {
		this.data = data;
	}

	
}
