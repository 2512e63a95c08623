package com.mirotec.client.framework.object;

/**
 * A user as a notice or record names it: id, name, head, sex, mobile.
 */
public class NotificationUser {
	private String head;
	private int id;
	private String mobile;
	private String name;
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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
