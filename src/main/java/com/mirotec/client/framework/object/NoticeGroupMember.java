/*
 * One notice group member: id, name, label, mobile, head, an int sex and an int actived. Both ints
 * are stored raw and read 0 when unset, and none of the fields is checked.
 */
package com.mirotec.client.framework.object;

/**
 * A member of a notice group (login reply).
 */
public class NoticeGroupMember {
	private int actived;
	private String head;
	private int id;
	private String label;
	private String mobile;
	private String name;
	private int sex;

	public int getActived() {
		return actived;
	}

	public void setActived(int actived) {
		this.actived = actived;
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

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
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
