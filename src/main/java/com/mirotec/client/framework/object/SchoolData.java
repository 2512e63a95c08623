/*
 * Groups a school's id, name, logo and url with four lists: classes, groups, managed classes and
 * teachers, each with a getter and setter. No list is created or copied here. Each list stays null
 * until it is set, and each getter hands back the stored reference.
 */
package com.mirotec.client.framework.object;

import java.util.List;

/**
 * A school of the teacher login reply: classes, managed classes, teachers and groups.
 */
public class SchoolData {
	private List<ClassData> classes;
	private List<NoticeGroupData> groups;
	private int id;
	private String logo;
	/**
	 * managed_classes holds ManagerClassData, a different type from the ClassData in classes.
	 * Nothing here keeps the two lists consistent with each other.
	 */
	private List<ManagerClassData> managed_classes;
	private String name;
	/**
	 * The teachers list is returned as stored, so a caller that edits the returned list also edits
	 * this school.
	 */
	private List<TeacherData> teachers;
	private String url;

	public List<ClassData> getClasses() {
		return classes;
	}

	public void setClasses(List<ClassData> classes) {
		this.classes = classes;
	}

	public List<NoticeGroupData> getGroups() {
		return groups;
	}

	public void setGroups(List<NoticeGroupData> groups) {
		this.groups = groups;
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

	public List<ManagerClassData> getManaged_classes() {
		return managed_classes;
	}

	public void setManaged_classes(List<ManagerClassData> managed_classes) {
		this.managed_classes = managed_classes;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<TeacherData> getTeachers() {
		return teachers;
	}

	public void setTeachers(List<TeacherData> teachers) {
		this.teachers = teachers;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
