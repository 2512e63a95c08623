/*
 * Three strings for one contact-list line, set and read back as they are. Any that are left unset
 * are null.
 */
package com.mirotec.client.framework.object;

/**
 * A class line of the contact list: class, school and summary.
 */
public class ClassItemInfo {
	private String className;
	private String schoolName;
	private String summary;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
