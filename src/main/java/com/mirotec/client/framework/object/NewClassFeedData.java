package com.mirotec.client.framework.object;

/**
 * Unread class feeds of a class (status new_class_feed).
 */
public class NewClassFeedData {
	private int class_id;
	private int num;

	public int getClass_id() {
		return class_id;
	}

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
