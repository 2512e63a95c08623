/*
 * Holds one parent of a classmate: the parent's id, name, mobile, head and relation, the actived
 * int, and the child, class and student ids that place it beside a classmate row.
 */
package com.mirotec.client.framework.object;

/**
 * A row of the classmate parent table: a parent of a classmate.
 */
public class ClassmateParentInfo {
	/**
	 * Stored as a plain int, and an unset value reads as 0.
	 */
	private int actived;
	private int childId;
	private int classId;
	private String head;
	private String mobile;
	private String name;
	/**
	 * A single int, where ClassmateInfo stores its parents' ids together in one string.
	 */
	private int parentId;
	/**
	 * relation is free text here, and nothing restricts it to a fixed set.
	 */
	private String relation;
	private int studentId;

	public int getActived() {
		return actived;
	}

	public void setActived(int actived) {
		this.actived = actived;
	}

	public int getChildId() {
		return childId;
	}

	public void setChildId(int childId) {
		this.childId = childId;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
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

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public int getStudentId() {
		return studentId;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}
}
