package com.mirotec.client.framework.object;

/**
 * A notice group the user can send to: id, name and number of members.
 */
public class GroupData {
	private int id;
	private String name;
	private int num;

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

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
