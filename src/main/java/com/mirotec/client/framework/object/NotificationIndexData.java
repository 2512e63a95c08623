package com.mirotec.client.framework.object;

import java.util.List;

/**
 * The notice index: whether the user may publish and the threads.
 */
public class NotificationIndexData {
	private int can_publish;
	private List<NotificationData> list;

	public int getCan_publish() {
		return can_publish;
	}

	public void setCan_publish(int can_publish) {
		this.can_publish = can_publish;
	}

	public List<NotificationData> getList() {
		return list;
	}

	public void setList(List<NotificationData> list) {
		this.list = list;
	}
}
