/*
 * Describes one selectable option by name, description and integer code, plus a selected flag that
 * starts false; every field is a plain property with no validation.
 */
package com.mirotec.client.ui.widget;

public class OptionItem {

	private String name;
	private String description;

	private int code;

	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
