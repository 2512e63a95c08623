/*
 * Holds a post author's fields with paired accessors and no logic.
 */
package com.mirotec.client.framework.object;

/**
 * The poster of a tree-house post.
 */
public class TreeSubmiterData {
	private String head;
	private int id;
	/**
	 * relation is free text that this class does not interpret.
	 */
	private String relation;
	private String name;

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

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
