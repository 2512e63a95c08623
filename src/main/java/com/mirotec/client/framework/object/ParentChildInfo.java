package com.mirotec.client.framework.object;

/**
 * A row of the parent child table: a parent and his children (as JSON text).
 */
public class ParentChildInfo {
	private String children;
	private String head;
	private String name;
	private int uid;

	public String getChildren() {
		return children;
	}

	public void setChildren(String children) {
		this.children = children;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
