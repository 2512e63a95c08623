/*
 * A flattened, storable form of one notice group member. It holds the same personal fields as
 * NoticeGroupMember, but memberId in place of id. It adds groupId, schoolId and userId, so each
 * row names the group, school and user it belongs to. Every field is a plain value with an
 * unchecked accessor, and ints read 0 until set.
 */
package com.mirotec.client.framework.object;

/**
 * A row of the notice group member table.
 */
public class NoticeGroupsMembersInfo {
	private int actived;
	private int groupId;
	private String head;
	private String label;
	/**
	 * Named memberId rather than id, so code moving data in from NoticeGroupMember must map getId
	 * onto setMemberId explicitly.
	 */
	private int memberId;
	private String mobile;
	private String name;
	private int schoolId;
	private int sex;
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

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
