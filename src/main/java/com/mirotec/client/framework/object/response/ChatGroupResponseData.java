/*
 * Wraps a list of ChatGroupListResponseData; unlike most response types here, it does not extend
 * BaseResponseData.
 */
package com.mirotec.client.framework.object.response;

import java.util.List;

public class ChatGroupResponseData {
	private List<ChatGroupListResponseData> list;

	public List<ChatGroupListResponseData> getList() {
		return list;
	}

	public void setList(List<ChatGroupListResponseData> list) {
		this.list = list;
	}
	
}
