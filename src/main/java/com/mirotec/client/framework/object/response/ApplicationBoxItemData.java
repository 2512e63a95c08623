/*
 * Mutable bean for one application entry: an int id plus a name, an icon and a url as strings.
 * Plain accessors store and return each value unchanged.
 */
package com.mirotec.client.framework.object.response;

/**
 * An application of the application box.
 */
public class ApplicationBoxItemData {
	private String icon;
	private int id;
	private String name;
	private String url;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
