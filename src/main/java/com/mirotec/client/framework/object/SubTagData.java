package com.mirotec.client.framework.object;

/**
 * A sub-tag of a tree-house tag; content is a bitmask (1 words, 2 picture, 4 voice).
 */
public class SubTagData {
	private int content;
	private int id;
	private String name;

	public int getContent() {
		return content;
	}

	public void setContent(int content) {
		this.content = content;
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
