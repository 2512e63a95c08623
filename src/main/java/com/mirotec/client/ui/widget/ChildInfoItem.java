/*
 * Holds one entry's display data: a label, a hint, a count, a position and an enabled flag, each
 * set and read through plain accessors with no validation.
 */
package com.mirotec.client.ui.widget;

public class ChildInfoItem {

	private String hint;
	private String label;
	private int count;
	private int position;
	private boolean enabled;

	/**
	 * Leaves both strings null, count and position 0 and enabled false until the setters run.
	 */
	public ChildInfoItem() {

	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
