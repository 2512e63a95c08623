/*
 * Holds a student's fields and family list with paired accessors; nothing is computed or checked.
 */
package com.mirotec.client.framework.object;

import java.util.List;

/**
 * A student of a class (login and class info replies), with the family.
 */
public class StudentData {
	/**
	 * actived, attention and recorded are raw ints whose codes are not defined here. A value that
	 * was never set reads as 0.
	 */
	private int actived;
	private int attention;
	/**
	 * family is kept by reference and is null until it is set, so callers must check it before
	 * iterating.
	 */
	private List<FamilyData> family;
	private String head;
	private int id;
	private String name;
	private int recorded;
	private int sex;

	public int getActived() {
		return actived;
	}

	public void setActived(int actived) {
		this.actived = actived;
	}

	public int getAttention() {
		return attention;
	}

	public void setAttention(int attention) {
		this.attention = attention;
	}

	public List<FamilyData> getFamily() {
		return family;
	}

	public void setFamily(List<FamilyData> family) {
		this.family = family;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRecorded() {
		return recorded;
	}

	public void setRecorded(int recorded) {
		this.recorded = recorded;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
