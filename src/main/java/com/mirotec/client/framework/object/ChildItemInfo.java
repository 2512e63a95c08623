/*
 * Holds five display strings for one child, all null until set, and the getters return them
 * unchanged.
 */
package com.mirotec.client.framework.object;

/**
 * A child shown on the user info screen: name, gender, header, school and class.
 */
public class ChildItemInfo {
	private String header;
	private String className;
	/**
	 * A String here, where the other child types hold sex as an int. No conversion between the two
	 * happens in this class.
	 */
	private String gender;
	private String name;
	private String schoolName;

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
}
