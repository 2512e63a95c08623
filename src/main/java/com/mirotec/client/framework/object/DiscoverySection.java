/*
 * Holds the four values of one discovery entry. It has no section or child id; DiscoveryInfo
 * carries those.
 */
package com.mirotec.client.framework.object;

/**
 * An entry of the discovery reply: type, name, icon, url.
 */
public class DiscoverySection {
	private String icon;
	private String name;
	/**
	 * An int code, stored without checks.
	 */
	private int type;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
