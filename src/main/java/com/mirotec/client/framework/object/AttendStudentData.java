package com.mirotec.client.framework.object;

/**
 * The child an attendance notice is about (uid).
 */
public class AttendStudentData {
	private int uid;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
