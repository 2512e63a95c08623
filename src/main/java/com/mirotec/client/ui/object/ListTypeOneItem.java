/*
 * Holds one row's values in plain fields with getters and setters; no field is derived from
 * another, and a new instance has every int 0, every flag false and both Strings null.
 */
package com.mirotec.client.ui.object;

/**
 * A line of the discovery and me lists.
 */
public class ListTypeOneItem {
	/**
	 * icon is an int while iconUrl is a String; both can be set, and nothing here picks between
	 * them.
	 */
	private int icon;
	private String iconUrl;
	private String name;
	private int sectionType;
	/**
	 * text is an int, not a String.
	 */
	private int text;
	private boolean alert;
	private boolean hasDivider;
	private boolean more;

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSectionType() {
		return sectionType;
	}

	public void setSectionType(int sectionType) {
		this.sectionType = sectionType;
	}

	public int getText() {
		return text;
	}

	public void setText(int text) {
		this.text = text;
	}

	public boolean isAlert() {
		return alert;
	}

	public void setAlert(boolean alert) {
		this.alert = alert;
	}

	public boolean isHasDivider() {
		return hasDivider;
	}

	public void setHasDivider(boolean hasDivider) {
		this.hasDivider = hasDivider;
	}

	public boolean isMore() {
		return more;
	}

	public void setMore(boolean more) {
		this.more = more;
	}
}
