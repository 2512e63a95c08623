package com.mirotec.client.ui.object;

import com.mirotec.client.framework.object.GroupTeacherData;

import java.util.List;

/**
 * Has the same fields as GroupReceiver but is a separate type. Teachers stays null until set, and
 * sent_num and read_num start at 0.
 */
public class GroupDetailReceiver {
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
