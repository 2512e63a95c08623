package com.mirotec.client.framework.object;

import java.util.List;

/**
 * The class of the class contact reply (sent as "class", renamed classData by the handler): teachers and is_head.
 */
public class ClasssDetailsInfoData {
	private int id;
	private int is_head;
	private int school_id;
	private List<ClassTeacherData> teachers;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIs_head() {
		return is_head;
	}

	public void setIs_head(int is_head) {
		this.is_head = is_head;
	}

	public int getSchool_id() {
		return school_id;
	}

	public void setSchool_id(int school_id) {
		this.school_id = school_id;
	}

	public List<ClassTeacherData> getTeachers() {
		return teachers;
	}

	public void setTeachers(List<ClassTeacherData> teachers) {
		this.teachers = teachers;
	}
}
