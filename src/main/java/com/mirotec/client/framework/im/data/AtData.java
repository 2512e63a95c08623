package com.mirotec.client.framework.im.data;

import java.io.Serializable;

/**
 * One mention (@) in a chat message: the kind of user and the user's id.
 */
public class AtData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private int uid;

	public AtData() {
	}

	public AtData(String type, int uid) {
		this.type = type;
		this.uid = uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
