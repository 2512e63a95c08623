package com.mirotec.client.framework.object;

import java.util.List;

/**
 * A school of a parent's child (user/get_parent_info): its name and the names of the child's classes.
 */
public class ChildSchoolData {
	private String name;
	private List<String> classes;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getClasses() {
		return classes;
	}

	public void setClasses(List<String> classes) {
		this.classes = classes;
	}
}
