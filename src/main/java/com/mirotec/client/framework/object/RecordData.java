/*
 * Wraps one list of RecordListData; it is null until set, and the same reference is stored and
 * returned.
 */
package com.mirotec.client.framework.object;

import java.util.List;

public class RecordData {
private List<RecordListData> list;

public List<RecordListData> getList() {
	return list;
}

public void setList(List<RecordListData> list) {
	this.list = list;
}}
