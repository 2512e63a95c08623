/*
 * Mutable bean for one member of a chat group. It holds the row id, the group, school and user
 * ids, the actived int, and head, letter, mobile, name and title strings. Every field has a plain
 * getter and setter that store and return it without checks.
 */
package com.mirotec.client.framework.object.teacher;

/**
 * A row of the chat group member table.
 */
public class GroupMemberInfo {
	/**
	 * An int kept as is; no value set is rejected.
	 */
	private int actived;
	private int groupId;
	private String head;
	private int id;
	/**
	 * letter is any string the caller sets; this class does not derive it from name.
	 */
	private String letter;
	private String mobile;
	private String name;
	private int schoolId;
	private String title;
	private int userId;

	public int getActived() {
		return actived;
	}

	public void setActived(int actived) {
		this.actived = actived;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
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

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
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

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
