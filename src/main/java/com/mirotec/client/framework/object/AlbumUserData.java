/*
 * Carries the poster's identity and contact strings plus an int sex code, as plain fields with
 * paired getters and setters and no validation.
 */
package com.mirotec.client.framework.object;

/**
 * The user who posted an album picture.
 */
public class AlbumUserData {
	private String head;
	private int id;
	/**
	 * String fields like this start null and int fields start 0 until they are set.
	 */
	private String mobile;
	private String name;
	private String nick;
	/**
	 * An int code, unlike the String gender of ChildItemInfo, and its values are not checked here.
	 */
	private int sex;
	private String title;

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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
