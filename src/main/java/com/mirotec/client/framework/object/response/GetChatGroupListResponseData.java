/*
 * Response type whose payload is a ChatGroupResponseData; unlike several siblings it does not
 * implement Serializable.
 */
package com.mirotec.client.framework.object.response;

public class GetChatGroupListResponseData extends BaseResponseData{
	private ChatGroupResponseData data;

	public ChatGroupResponseData getData() {
		return data;
	}

	public void setData(ChatGroupResponseData data) {
		this.data = data;
	}

	
}
