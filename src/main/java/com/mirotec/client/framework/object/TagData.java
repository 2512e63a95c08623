/*
 * Holds a tag's id and name with its list of SubTagData, through plain accessors and with no
 * logic.
 */
package com.mirotec.client.framework.object;

import java.util.List;

/**
 * A tree-house tag with its sub-tags (login config).
 */
public class TagData {
	private int id;
	private String name;
	/**
	 * sub_tags is kept by reference and is null until it is set.
	 */
	private List<SubTagData> sub_tags;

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

	public List<SubTagData> getSub_tags() {
		return sub_tags;
	}

	public void setSub_tags(List<SubTagData> sub_tags) {
		this.sub_tags = sub_tags;
	}
}
