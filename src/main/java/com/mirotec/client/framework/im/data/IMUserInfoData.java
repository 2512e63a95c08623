package com.mirotec.client.framework.im.data;

import java.io.Serializable;

/**
 * The sender of an IM message: id, name, types (21 teacher, 22 parent, 23 class, 24 group) and types_id (group id).
 */
public class IMUserInfoData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int types;
	private int types_id;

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

	public int getTypes() {
		return types;
	}

	public void setTypes(int types) {
		this.types = types;
	}

	public int getTypes_id() {
		return types_id;
	}

	public void setTypes_id(int types_id) {
		this.types_id = types_id;
	}
}
