/*
 * Mutable bean for a tag: an int id, a name and the int user_id it is tied to, each read and
 * written through plain accessors.
 */
package com.mirotec.client.framework.object.family;

/**
 * A row of the tag table.
 */
public class TagInfo {
	private int id;
	private String name;
	private int user_id;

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

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
}
