package com.mirotec.client.ui.widget;

/**
 * Tag of a contact row's buttons: the row's position, or a group and child position in an
 * expandable list.
 */
public class ContactTag {

	private int position;
	private int groupPosition = -1;
	private int childPosition = -1;

	public ContactTag(int position) {
		this.position = position;
	}

	public ContactTag(int groupPosition, int childPosition) {
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
	}

	public int getPosition() { return position; }
	public int getGroupPosition() { return groupPosition; }
	public int getChildPosition() { return childPosition; }

	public boolean isChild() {
		return childPosition >= 0;
	}
}
