/*
 * Holds one group row's values in plain fields with getters and setters. It has the same counters
 * and viewMode flag as the child rows, but a groupName in place of a name and no group index;
 * nothing is checked or derived.
 */
package com.mirotec.client.ui.object;

/**
 * A group line of the receiver list.
 */
public class ReceiverGroupItem {
	private String groupName;
	private int id;
	private int itemType;
	private int selected;
	private int total;
	private boolean viewMode;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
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
