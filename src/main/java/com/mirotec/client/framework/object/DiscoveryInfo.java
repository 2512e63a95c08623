/*
 * Holds one discovery entry's type, name, icon and url, plus the section it belongs to and the
 * child it is stored for. All values pass through unchanged.
 */
package com.mirotec.client.framework.object;

/**
 * A row of the discovery table: an entry of a section, kept per child.
 */
public class DiscoveryInfo {
	private int childId;
	private String icon;
	private String name;
	/**
	 * section and type are ints with no checks here, and unset values read as 0.
	 */
	private int section;
	private int type;
	private String url;

	public int getChildId() {
		return childId;
	}

	public void setChildId(int childId) {
		this.childId = childId;
	}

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

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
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
