/*
 * Bundles an overall AttendanceAllState summary, an ApplicationH5 value and a list of per-class
 * AttendanceClassState entries. AttendanceAllListResponseData carries one of these as its data,
 * and the items can be ordered with AttendanceClassState.ClassComparator.
 */
package com.mirotec.client.framework.object.response;

import java.util.List;

public class AttendanceAllList {

	private AttendanceAllState all;
	private ApplicationH5 app_h5;
	private List<AttendanceClassState> items;

	public AttendanceAllState getAll() {
		return all;
	}

	public void setAll(AttendanceAllState all) {
		this.all = all;
	}

	public ApplicationH5 getApp_h5() {
		return app_h5;
	}

	public void setApp_h5(ApplicationH5 app_h5) {
		this.app_h5 = app_h5;
	}

	public List<AttendanceClassState> getItems() {
		return items;
	}

	public void setItems(List<AttendanceClassState> items) {
		this.items = items;
	}

}
