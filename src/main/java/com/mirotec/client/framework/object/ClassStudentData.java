/*
 * Holds one student's id, name, head, sex and two int flags, plus an optional list of family
 * members. The fields are independent, and none is derived from another.
 */
package com.mirotec.client.framework.object;

import java.util.List;

/**
 * A student of a class: in class details with the family, in a sent notice with has_read.
 */
public class ClassStudentData {
	/**
	 * actived and has_read are plain ints with no range check. A value that was never set cannot
	 * be told apart from an explicit 0.
	 */
	private int actived;
	/**
	 * Null until set, and the getter returns the stored list itself.
	 */
	private List<ClassFamilyData> family;
	private String head;
	private int id;
	private String name;
	private int sex;
	private int has_read;

	public int getActived() {
		return actived;
	}

	public void setActived(int actived) {
		this.actived = actived;
	}

	public List<ClassFamilyData> getFamily() {
		return family;
	}

	public void setFamily(List<ClassFamilyData> family) {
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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getHas_read() {
		return has_read;
	}

	public void setHas_read(int has_read) {
		this.has_read = has_read;
	}
}
