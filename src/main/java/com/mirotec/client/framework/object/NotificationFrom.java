/*
 * Describes the sender side of a notice thread with plain fields: numeric id, type, class_id and
 * child_id, and text name, type_name, label, logo and mobile. The int type and the String
 * type_name are stored independently and nothing here derives one from the other. Unset ints read
 * 0, so a thread without a class or child reports 0 for those ids.
 */
package com.mirotec.client.framework.object;

/**
 * Who a notice thread comes from: id, type, name, logo, label, class and child.
 */
public class NotificationFrom {
	private int child_id;
	private int class_id;
	private int id;
	private String label;
	private String logo;
	private String mobile;
	private String name;
	/**
	 * A raw int with no meaning fixed in this class; type_name is a separate string, so setting
	 * one never updates the other.
	 */
	private int type;
	private String type_name;

	public int getChild_id() {
		return child_id;
	}

	public void setChild_id(int child_id) {
		this.child_id = child_id;
	}

	public int getClass_id() {
		return class_id;
	}

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
}
