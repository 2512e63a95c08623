/*
 * Holds one classmate row: the student's own id, name, head and sex, the ids of the child and
 * class it belongs to, and its parents' ids in one string.
 */
package com.mirotec.client.framework.object;

/**
 * A row of the classmate table: a student of the child's class and the ids of the student's parents.
 */
public class ClassmateInfo {
	private int actived;
	/**
	 * childId, classId and studentId are separate ints. ClassmateParentInfo has the same three
	 * fields, so rows of the two types can be matched on them.
	 */
	private int childId;
	private int classId;
	private String head;
	private String name;
	/**
	 * All parent ids sit in one String. This class does not split or parse it, so its format is an
	 * agreement between whoever writes it and whoever reads it.
	 */
	private String parentIds;
	private int sex;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentIds() {
		return parentIds;
	}

	public void setParentIds(String parentIds) {
		this.parentIds = parentIds;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getStudentId() {
		return studentId;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}
}
