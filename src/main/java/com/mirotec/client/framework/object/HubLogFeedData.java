package com.mirotec.client.framework.object;

/**
 * The post a hub log entry is about.
 */
public class HubLogFeedData {
	private int content_type;
	private int id;

	public int getContent_type() {
		return content_type;
	}

	public void setContent_type(int content_type) {
		this.content_type = content_type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
