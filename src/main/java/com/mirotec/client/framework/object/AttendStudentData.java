package com.mirotec.client.framework.object;

public class AttendStudentData {
	private int uid;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
