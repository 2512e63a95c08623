/*
 * Holds the id and head of a returned like, with getters and setters and no checks.
 */
package com.mirotec.client.framework.object;

/**
 * The like the add-favorite reply returns.
 */
public class FavoriteResponseData {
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
