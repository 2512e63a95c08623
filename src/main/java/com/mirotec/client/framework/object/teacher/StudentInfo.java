/*
 * Holds one student's record as plain mutable fields, each set and read through its own setter and
 * getter with no checks or conversion. The class declares no constructor, so a new instance starts
 * with every int at 0 and both strings null until the setters fill them in.
 */
package com.mirotec.client.framework.object.teacher;

public class StudentInfo {
	/**
	 * The int fields default to 0, so a 0 read back cannot be told apart from a value that was
	 * never set.
	 */
	private int student_id;
	private int student_class_id;
	private int student_school_id;
	private int student_user_id;
	private int student_attentioned;
	/**
	 * Logo and name stay null until set, and their getters return whatever was stored, null
	 * included.
	 */
	private String student_logo;
	private String student_name;
	private int student_sex;
	private int student_recorded;
	private int actived;

	public void setStudentId(int value) {
		this.student_id = value;
	}

	public int getStudentId() {
		return this.student_id;
	}

	public void setStudentClassId(int value) {
		this.student_class_id = value;
	}

	public int getStudentClassId() {
		return this.student_class_id;
	}

	public void setStudentSchoolId(int value) {
		this.student_school_id = value;
	}

	public int getStudentSchoolId() {
		return this.student_school_id;
	}

	public void setStudentUserId(int value) {
		this.student_user_id = value;
	}

	public int getStudentUserId() {
		return this.student_user_id;
	}

	public void setStudentAttentioned(int value) {
		this.student_attentioned = value;
	}

	public int getStudentAttentioned() {
		return this.student_attentioned;
	}

	public void setStudentLogo(String value) {
		this.student_logo = value;
	}

	public String getStudentLogo() {
		return this.student_logo;
	}

	public void setStudentName(String value) {
		this.student_name = value;
	}

	public String getStudentName() {
		return this.student_name;
	}

	public void setStudentSex(int value) {
		this.student_sex = value;
	}

	public int getStudentSex() {
		return this.student_sex;
	}

    /**
     * These two accessors follow the field's underscore name rather than the camel-case style used
     * above, so callers must spell them exactly as getStudent_recorded, setStudent_recorded,
     * getActived and setActived.
     */
    public int getStudent_recorded() {
        return student_recorded;
    }

    public void setStudent_recorded(int student_recorded) {
        this.student_recorded = student_recorded;
    }

    public int getActived() {
        return actived;
    }

    public void setActived(int actived) {
        this.actived = actived;
    }
}
