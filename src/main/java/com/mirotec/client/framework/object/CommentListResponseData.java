/*
 * A page of comments: items holds the entries, and more holds a CommentMoreData object alongside
 * them.
 */
package com.mirotec.client.framework.object;

import java.util.List;

public class CommentListResponseData {

	private CommentMoreData more;

	private List<CommentItemsData> items;

	public CommentMoreData getMore() {
		return more;
	}

	public void setMore(CommentMoreData more) {
		this.more = more;
	}

	public List<CommentItemsData> getItems() {
		return items;
	}

	public void setItems(List<CommentItemsData> items) {
		this.items = items;
	}

}
