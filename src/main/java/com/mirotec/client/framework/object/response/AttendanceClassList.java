/*
 * Pairs one AttendanceClassInfo header with the list of per-child AttendanceClassDetails entries;
 * AttendanceClassListResponseData carries it as its payload.
 */
package com.mirotec.client.framework.object.response;

import java.util.List;

public class AttendanceClassList {
	private AttendanceClassInfo info;
	private List<AttendanceClassDetails> items;

	public AttendanceClassInfo getInfo() {
		return info;
	}

	public void setInfo(AttendanceClassInfo info) {
		this.info = info;
	}

	public List<AttendanceClassDetails> getItems() {
		return items;
	}

	public void setItems(List<AttendanceClassDetails> items) {
		this.items = items;
	}

}
