/*
 * Holds one child row's values in plain fields with getters and setters; nothing is checked or
 * derived, so a new instance has every int 0, viewMode false and name null.
 */
package com.mirotec.client.ui.object;

/**
 * A child line of the receiver list.
 */
public class ReceiverExpandItem {
	/**
	 * groupIndex is a plain int; nothing here checks it against any list.
	 */
	private int groupIndex;
	private int id;
	private int itemType;
	private String name;
	/**
	 * selected and total are set separately; no rule here keeps selected at or below total.
	 */
	private int selected;
	private int total;
	private boolean viewMode;

	public int getGroupIndex() {
		return groupIndex;
	}

	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public boolean isViewMode() {
		return viewMode;
	}

	public void setViewMode(boolean viewMode) {
		this.viewMode = viewMode;
	}
}
