package com.mirotec.client.framework.object.response;

/**
 * An attendance record of a child: kind, time and whether it is unread.
 */
public class AttendanceRecode {
	private String ctime;
	private int ctype;
	private String recode;
	private int unread;

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public String getRecode() {
		return recode;
	}

	public void setRecode(String recode) {
		this.recode = recode;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}
}
