/*
 * Holds one coin entry with paired accessors; there is no logic.
 */
package com.mirotec.client.framework.object;

/**
 * A coin record: title, time and number of coins.
 */
public class UserCoinDataItem {
	/**
	 * ctime is kept as text and is not parsed here.
	 */
	private String ctime;
	private int id;
	/**
	 * Nothing restricts the sign or range of num.
	 */
	private int num;
	private String title;

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
