/*
 * Holds the unread-messages reply: the base response fields plus a nested data object whose items
 * list carries the messages.
 */
package com.mirotec.client.framework.im.data;

import com.mirotec.client.framework.object.response.BaseResponseData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of the unread-messages request: data.items holds the messages.
 */
public class IMMsgData extends BaseResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	private MsgData data;

	public MsgData getData() {
		return data;
	}

	public void setData(MsgData data) {
		this.data = data;
	}

	/**
	 * Must stay Serializable because the outer object's data field is serialized along with it.
	 */
	public static class MsgData implements Serializable {
		private static final long serialVersionUID = 1L;
		private ArrayList<MsgItem> items;

		public ArrayList<MsgItem> getItems() {
			return items;
		}

		public void setItems(ArrayList<MsgItem> items) {
			this.items = items;
		}
	}
}
