/*
 * Holder for one notice group: its id, name, org id, member count, two logo fields, a can_notice
 * int, and the list of member objects. The num field is stored separately from teachers and is not
 * computed from the list size, so the two can disagree. Accessors return fields unchanged.
 */
package com.mirotec.client.framework.object;

import java.util.List;

/**
 * A notice group of a school with its members (login reply).
 */
public class NoticeGroupData {
	private int can_notice;
	private int id;
	private String logo;
	private String logoUrl;
	private String name;
	private int num;
	private int orgId;
	/**
	 * Members as NoticeGroupMember objects; the reference is kept as passed, and the field is null
	 * if never set.
	 */
	private List<NoticeGroupMember> teachers;

	public int getCan_notice() {
		return can_notice;
	}

	public void setCan_notice(int can_notice) {
		this.can_notice = can_notice;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public List<NoticeGroupMember> getTeachers() {
		return teachers;
	}

	public void setTeachers(List<NoticeGroupMember> teachers) {
		this.teachers = teachers;
	}
}
