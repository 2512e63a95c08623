/*
 * Holds a user's profile fields with paired accessors; no value is validated or derived.
 */
package com.mirotec.client.framework.object;

/**
 * The user as the login and set-user-info replies send it.
 */
public class UserInfoData {
	/**
	 * birthday and constellation are stored separately. Constellation is not derived from birthday
	 * here, so setting one leaves the other unchanged.
	 */
	private String birthday;
	private String constellation;
	/**
	 * email and mobile are stored as given, with no format check.
	 */
	private String email;
	private String head;
	private int id;
	private String mobile;
	private String name;
	private String nick;
	/**
	 * sex is a raw int whose codes are not defined here; an unset value is 0.
	 */
	private int sex;

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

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
}
