package com.mirotec.client.framework.object;

/**
 * A class application: name, icon and the url it opens.
 */
public class AppData {
	private String icon;
	private String name;
	private String url;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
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
