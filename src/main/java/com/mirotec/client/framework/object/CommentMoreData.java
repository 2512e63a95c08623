package com.mirotec.client.framework.object;

/**
 * The paging cursor of a comment list.
 */
public class CommentMoreData {
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
