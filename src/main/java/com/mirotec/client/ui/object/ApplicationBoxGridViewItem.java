/*
 * Holds one grid cell's values as plain fields with paired getters and setters; nothing is checked
 * or derived, so a new instance starts with id 0, alert false and every String null.
 */
package com.mirotec.client.ui.object;

/**
 * A cell of the application box grid.
 */
public class ApplicationBoxGridViewItem {
	private String icon;
	private int id;
	private String name;
	private String uri;
	private boolean alert;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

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

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public boolean isAlert() {
		return alert;
	}

	public void setAlert(boolean alert) {
		this.alert = alert;
	}
}
