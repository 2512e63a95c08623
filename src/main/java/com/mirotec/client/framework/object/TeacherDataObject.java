/*
 * Holds an id, name and avatar with plain accessors and no logic. An unset id is 0 and unset
 * strings are null.
 */
package com.mirotec.client.framework.object;

/**
 * The teacher of a homework: id, name, avatar.
 */
public class TeacherDataObject {
	private String name;
	private String avatar;
	private int id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
