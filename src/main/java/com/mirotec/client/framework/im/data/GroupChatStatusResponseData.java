/*
 * Wraps one GroupChatStatusData as the data part of a response that also carries the
 * BaseResponseData fields.
 */
package com.mirotec.client.framework.im.data;

import com.mirotec.client.framework.object.response.BaseResponseData;

import java.io.Serializable;

/**
 * 群聊状态信息
 */
public class GroupChatStatusResponseData extends BaseResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until it is set; callers must check before reading im_status.
	 */
	private GroupChatStatusData data;

	public GroupChatStatusData getData() {
		return data;
	}

	public void setData(GroupChatStatusData data) {
		this.data = data;
	}

}
