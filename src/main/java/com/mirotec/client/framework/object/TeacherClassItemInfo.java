/*
 * Holds two strings, a class name and a duty, with plain getters and setters. Nothing is checked,
 * so either value may be null.
 */
package com.mirotec.client.framework.object;

public class TeacherClassItemInfo {
	private String className;
	private String duty;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}
}
