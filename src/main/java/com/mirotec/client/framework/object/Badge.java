package com.mirotec.client.framework.object;

/**
 * A new-content badge: how many and the head picture of the last poster.
 */
public class Badge {
	private String head;
	private int num;

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
