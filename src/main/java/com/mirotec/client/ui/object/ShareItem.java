package com.mirotec.client.ui.object;

/**
 * A share target of the share dialog.
 */
public class ShareItem {
	private int icon;
	private String name;

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
