/*
 * Holds a post author's fields with paired accessors and no logic.
 */
package com.mirotec.client.framework.object;

/**
 * The poster of a class-zone post.
 */
public class SpaceUserInfo {
	private String head;
	private int id;
	private String name;
	/**
	 * name and nick are separate fields, and nothing here chooses between them for display.
	 */
	private String nick;
	private int sex;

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

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
