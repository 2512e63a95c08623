/*
 * Groups one child's profile strings, int id and sex with three nested lists: classes, family
 * members and schools. Each list getter returns the very list that was stored, so adding to it
 * changes this child's data.
 */
package com.mirotec.client.framework.object;

import java.util.List;

/**
 * A child of the family login reply, with classes, family members and (for a parent's info) schools.
 */
public class ChildrenData {
	/**
	 * Kept as the given string and not parsed into a date.
	 */
	private String birthday;
	/**
	 * Entries are FamilyClassData objects, a different type from the ClassData used elsewhere for
	 * classes.
	 */
	private List<FamilyClassData> classes;
	private String constellation;
	private List<FamilyData> family;
	private String head;
	/**
	 * height and weight are strings, not numbers, so nothing here does arithmetic or unit
	 * conversion on them.
	 */
	private String height;
	private int id;
	private String mobile;
	private String name;
	private String nick;
	/**
	 * Null until setSchools is called, so callers should check it before iterating.
	 */
	private List<ChildSchoolData> schools;
	private int sex;
	private String weight;

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public List<FamilyClassData> getClasses() {
		return classes;
	}

	public void setClasses(List<FamilyClassData> classes) {
		this.classes = classes;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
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

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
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

	public List<ChildSchoolData> getSchools() {
		return schools;
	}

	public void setSchools(List<ChildSchoolData> schools) {
		this.schools = schools;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}
}
