package com.mirotec.client.framework.object;

/**
 * Whether the attendance of a class is locked, and why.
 */
public class LockData {
	private int flg;
	private String msg;

	public int getFlg() {
		return flg;
	}

	public void setFlg(int flg) {
		this.flg = flg;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
