/*
 * Mutable bean for a child in attendance data: an int id, a name and a head string, each set and
 * read through plain accessors.
 */
package com.mirotec.client.framework.object.response;

/**
 * The child of an attendance record.
 */
public class AttendanceChildInfo {
	private String head;
	private int id;
	private String name;

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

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
}
