/*
 * Describes a student with plain fields and paired accessors; there is no logic beyond storing
 * values.
 */
package com.mirotec.client.framework.object;

import java.util.List;

/**
 * A student as a homework or record names it.
 */
public class SimpleStudentData {
	/**
	 * avatar and head are separate string fields. Neither getter falls back to the other, so a
	 * caller has to read whichever one was filled.
	 */
	private String avatar;
	private List<FamilyData> family;
	private int id;
	private String name;
	private String head;
	/**
	 * sex is a raw int whose codes are not defined here; an unset value is 0.
	 */
	private int sex;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public List<FamilyData> getFamily() {
		return family;
	}

	public void setFamily(List<FamilyData> family) {
		this.family = family;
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

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
