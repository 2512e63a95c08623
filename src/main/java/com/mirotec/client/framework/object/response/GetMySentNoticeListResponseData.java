/*
 * Response type whose payload is a MySentNoticeListResponseData; only the setter assigns it.
 */
package com.mirotec.client.framework.object.response;

public class GetMySentNoticeListResponseData extends BaseResponseData{
	private MySentNoticeListResponseData data;

	public MySentNoticeListResponseData getData() {
		return data;
	}

	public void setData(MySentNoticeListResponseData data) {
		this.data = data;
	}
	
}
