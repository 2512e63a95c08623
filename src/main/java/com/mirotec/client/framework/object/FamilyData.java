/*
 * Plain mutable holder for one family member. Each accessor stores or returns its field unchanged,
 * so unset ints read 0 and unset strings read null.
 */
package com.mirotec.client.framework.object;

/**
 * A family member of a student: relation, mobile, head and whether the account is active.
 */
public class FamilyData {
	/**
	 * Stored as an int rather than a boolean; this class gives no meaning to any value, so callers
	 * must apply their own test.
	 */
	private int actived;
	private String head;
	private int id;
	private String mobile;
	private String name;
	private String relation;

	public int getActived() {
		return actived;
	}

	public void setActived(int actived) {
		this.actived = actived;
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

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}
}
