package com.mirotec.client.framework.object;

/**
 * A like on a post: the user's id and head.
 */
public class FavoriteData {
	private String head;
	private int id;

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
