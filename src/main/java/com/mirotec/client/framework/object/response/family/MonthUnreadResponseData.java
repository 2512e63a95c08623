/*
 * Adds a MonthUnread payload to BaseResponseData, so unread days are read through
 * getData().getUnread_days(), and either call returns null if its value was never set.
 */
package com.mirotec.client.framework.object.response.family;

import com.mirotec.client.framework.object.response.BaseResponseData;

import java.io.Serializable;

public class MonthUnreadResponseData extends BaseResponseData implements
		Serializable {
	private static final long serialVersionUID = 1L;
	private MonthUnread data;

	public MonthUnread getData() {
		return data;
	}

	public void setData(MonthUnread data) {
		this.data = data;
	}
}
