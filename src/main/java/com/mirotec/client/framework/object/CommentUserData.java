package com.mirotec.client.framework.object;

/**
 * The user part of a comment item: id, name, head.
 */
public class CommentUserData {
	private String head;
	private int id;
	private String name;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
