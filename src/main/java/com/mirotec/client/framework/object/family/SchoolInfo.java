/*
 * Mutable bean holding a school's int id with its logo and name strings. The accessors only store
 * and return, and the JavaBeans property names match the underscored field names.
 */
package com.mirotec.client.framework.object.family;

/**
 * A row of the school table (family side).
 */
public class SchoolInfo {
	private int school_id;
	private String school_logo;
	private String school_name;

	public int getSchool_id() {
		return school_id;
	}

	public void setSchool_id(int school_id) {
		this.school_id = school_id;
	}

	public String getSchool_logo() {
		return school_logo;
	}

	public void setSchool_logo(String school_logo) {
		this.school_logo = school_logo;
	}

	public String getSchool_name() {
		return school_name;
	}

	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}
}
