/*
 * Mutable bean for a parent: an int id, name and head strings, and a list of ChildrenData. Plain
 * accessors store and return each value unchanged.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.ChildrenData;

import java.util.List;

/**
 * A parent's info: name, head and children.
 */
public class ParentInfoResponseData {
	/**
	 * Null until set; the getter returns the stored list itself, not a copy.
	 */
	private List<ChildrenData> children;
	private String head;
	private int id;
	private String name;

	public List<ChildrenData> getChildren() {
		return children;
	}

	public void setChildren(List<ChildrenData> children) {
		this.children = children;
	}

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
