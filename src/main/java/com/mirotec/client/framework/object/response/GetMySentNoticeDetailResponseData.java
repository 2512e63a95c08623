/*
 * Response type wrapping one MySentNoticeDetailResponseData, the notice detail holder in this
 * package, as its data payload.
 */
package com.mirotec.client.framework.object.response;

public class GetMySentNoticeDetailResponseData extends BaseResponseData{

	public GetMySentNoticeDetailResponseData() {
		super();
	}
	private MySentNoticeDetailResponseData data;

	public MySentNoticeDetailResponseData getData() {
		return data;
	}

	public void setData(MySentNoticeDetailResponseData data) {
		this.data = data;
	}

	
}
