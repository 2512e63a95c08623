/*
 * Groups one message's user, its content and the number of unread messages into a single
 * serializable record.
 */
package com.mirotec.client.framework.im.data;

import java.io.Serializable;

/**
 * 消息的数据
 * 包含user实体对象，一条消息对象，消息的未读条数
 */
public class MsgItem implements Serializable {

	private static final long serialVersionUID = 1L;

	IMUserInfoData user;
	IMContentData content;
	/**
	 * Defaults to 0; setUnread_num accepts any int, negative values included.
	 */
	int unread_num;

	public IMUserInfoData getUser() {
		return user;
	}

	public void setUser(IMUserInfoData user) {
		this.user = user;
	}

	public IMContentData getContent() {
		return content;
	}

	public void setContent(IMContentData content) {
		this.content = content;
	}

	public int getUnread_num() {
		return unread_num;
	}

	public void setUnread_num(int unread_num) {
		this.unread_num = unread_num;
	}

}
