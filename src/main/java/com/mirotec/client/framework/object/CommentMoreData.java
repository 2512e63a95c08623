package com.mirotec.client.framework.object;

public class CommentMoreData {
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
