/*
 * Response type carrying an ApplicationBoxData payload; its explicit no-argument constructor only
 * calls the BaseResponseData constructor.
 */
package com.mirotec.client.framework.object.response;

import java.io.Serializable;

public class GetApplicationBoxListResponseData extends BaseResponseData implements Serializable{

	
	private static final long serialVersionUID = 1L;
	private ApplicationBoxData data;
	public ApplicationBoxData getData() {
		return data;
	}
	public void setData(ApplicationBoxData data) {
		this.data = data;
	}
	public GetApplicationBoxListResponseData() {
		super();
	}
}
