/*
 * Mutable bean for one chat group as stored: group, school and user ids, the in-group value, logo,
 * name, school name and a mute flag. Plain accessors store and return values without checks.
 */
package com.mirotec.client.framework.object.teacher;

/**
 * A row of the chat group table.
 */
public class ChatGroupInfo {
	private int groupId;
	/**
	 * inGroup is an int while mute is a boolean; each is stored as given.
	 */
	private int inGroup;
	private String logo;
	private String name;
	private int schoolId;
	private String schoolName;
	private int userId;
	/**
	 * As a boolean, its getter is isMute, so the JavaBeans property is named mute.
	 */
	private boolean mute;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getInGroup() {
		return inGroup;
	}

	public void setInGroup(int inGroup) {
		this.inGroup = inGroup;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public boolean isMute() {
		return mute;
	}

	public void setMute(boolean mute) {
		this.mute = mute;
	}
}
