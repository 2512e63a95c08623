/*
 * Holds a single integer group chat status, im_status, which reads 0 until it is set.
 */
package com.mirotec.client.framework.im.data;

/**
 * 群聊状态信息
 */
public class GroupChatStatusData {

	private int im_status;

	public int getIm_status() {
		return im_status;
	}

	public void setIm_status(int im_status) {
		this.im_status = im_status;
	}

}
