package com.mirotec.client.ui.object;

import com.mirotec.client.framework.object.GroupTeacherData;

import java.util.List;

/**
 * The teachers list is stored and returned by reference, so changes made through getTeachers show
 * up here. It is null until set.
 */
public class GroupReceiver {
	private int id;
	private String name;
	private List<GroupTeacherData> teachers;
	private int sent_num;
	private int read_num;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getSent_num() {
		return sent_num;
	}
	public void setSent_num(int sent_num) {
		this.sent_num = sent_num;
	}
	public List<GroupTeacherData> getTeachers() {
		return teachers;
	}
	public void setTeachers(List<GroupTeacherData> teachers) {
		this.teachers = teachers;
	}
	public int getRead_num() {
		return read_num;
	}
	public void setRead_num(int read_num) {
		this.read_num = read_num;
	}
}
