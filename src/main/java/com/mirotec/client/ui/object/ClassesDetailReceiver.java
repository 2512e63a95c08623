package com.mirotec.client.ui.object;

import com.mirotec.client.framework.object.ClassStudentData;

import java.util.List;

/**
 * The students list is kept by reference, not copied, and stays null until setStudents is called;
 * sent_num and read_num start at 0.
 */
public class ClassesDetailReceiver {

	private int classid;
	private String name;
	private List<ClassStudentData> students;
	private int sent_num;
	private int read_num;
	public int getClassid() {
		return classid;
	}
	public void setClassid(int classId) {
		this.classid = classId;
	}
	public List<ClassStudentData> getStudents() {
		return students;
	}
	public void setStudents(List<ClassStudentData> students) {
		this.students = students;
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
	public int getRead_num() {
		return read_num;
	}
	public void setRead_num(int read_num) {
		this.read_num = read_num;
	}
}
