/*
 * Wraps one pushed MsgItem under the field push, next to the BaseResponseData fields.
 */
package com.mirotec.client.framework.im.data;

import com.mirotec.client.framework.object.response.BaseResponseData;

import java.io.Serializable;

/**
 * 消息推送的数据实体类
 */
public class PushMsgData extends BaseResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	private MsgItem push;

	public MsgItem getPush() {
		return push;
	}

	public void setPush(MsgItem push) {
		this.push = push;
	}

}
