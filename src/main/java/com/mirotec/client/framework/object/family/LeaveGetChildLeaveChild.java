package com.mirotec.client.framework.object.family;

/**
 * The child part of the child leave reply.
 */
public class LeaveGetChildLeaveChild {
	private String record;

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}
}
