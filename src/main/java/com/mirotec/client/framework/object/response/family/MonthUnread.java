/*
 * Wraps a list of day strings that MonthUnreadResponseData nests as its payload; the list is
 * stored by reference.
 */
package com.mirotec.client.framework.object.response.family;

import java.util.List;

public class MonthUnread {
	private List<String> unread_days;

	public List<String> getUnread_days() {
		return unread_days;
	}

	public void setUnread_days(List<String> unread_days) {
		this.unread_days = unread_days;
	}
}
