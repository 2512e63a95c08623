/*
 * Holds one log row as five plain fields with getters and setters; time stays a String and type an
 * int with no meaning given here, and a new instance has all Strings null and type 0.
 */
package com.mirotec.client.ui.object;

/**
 * A line of the hub log.
 */
public class HubLogItemData {
	private String content;
	private String head;
	private String name;
	private String time;
	private int type;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
