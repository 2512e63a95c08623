/*
 * Combines a class header, the per-child attendance entries and a LockData value. It has the same
 * info and items layout as AttendanceClassList plus the lock, and AttendanceStartResponseData
 * returns it as its data.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.LockData;

import java.util.List;

public class AttendanceStartData {
	private AttendanceClassInfo info;
	private List<AttendanceClassDetails> items;
	private LockData lock;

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
	
	public LockData getLock() {
		return lock;
	}

	public void setLock(LockData lock) {
		this.lock = lock;
	}

}
