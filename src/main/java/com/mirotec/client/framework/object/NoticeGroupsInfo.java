/*
 * A flattened, storable form of a notice group. Where NoticeGroupData holds a member list and an
 * id, this class holds a members String and a groupId. It adds schoolId and userId, the keys a row
 * needs beyond the group itself. Field names also differ from NoticeGroupData in places, such as
 * canNotice and orgid, so copying between the two types must map each field by hand.
 */
package com.mirotec.client.framework.object;

/**
 * A row of the notice group table.
 */
public class NoticeGroupsInfo {
	private int canNotice;
	private int groupId;
	private String logo;
	private String logoUrl;
	/**
	 * Members kept as a single String, not a list; this class neither parses nor checks it.
	 */
	private String members;
	private String name;
	private int num;
	/**
	 * Lower-case orgid, unlike orgId in NoticeGroupData; its accessors are named getOrgid and
	 * setOrgid to match.
	 */
	private int orgid;
	private int schoolId;
	private int userId;

	public int getCanNotice() {
		return canNotice;
	}

	public void setCanNotice(int canNotice) {
		this.canNotice = canNotice;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getMembers() {
		return members;
	}

	public void setMembers(String members) {
		this.members = members;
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

	public int getOrgid() {
		return orgid;
	}

	public void setOrgid(int orgid) {
		this.orgid = orgid;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
