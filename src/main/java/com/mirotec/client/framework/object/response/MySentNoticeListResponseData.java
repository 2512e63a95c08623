/*
 * Wraps a list of MySentNoticeData, kept by reference and null until set; it does not extend the
 * base reply.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.MySentNoticeData;

import java.util.List;

/**
 * The list of notices the user sent.
 */
public class MySentNoticeListResponseData {
	private List<MySentNoticeData> list;

	public List<MySentNoticeData> getList() {
		return list;
	}

	public void setList(List<MySentNoticeData> list) {
		this.list = list;
	}
}
