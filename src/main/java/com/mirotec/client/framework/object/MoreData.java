package com.mirotec.client.framework.object;

/**
 * The paging cursor of the sent homework list.
 */
public class MoreData {
	private int has;
	private int id;

	public int getHas() {
		return has;
	}

	public void setHas(int has) {
		this.has = has;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
