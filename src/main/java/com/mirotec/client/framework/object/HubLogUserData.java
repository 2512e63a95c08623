package com.mirotec.client.framework.object;

/**
 * The user of a hub log entry.
 */
public class HubLogUserData {
	private String head;
	private String label;

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
