/*
 * Response wrapper that adds a list of CommentResponseData and a feed id to BaseResponseData; both
 * are plain fields with accessors.
 */
package com.mirotec.client.framework.object.response;

import java.util.List;

public class AddCommentResponseData extends BaseResponseData {
	private List<CommentResponseData> data;
	private int feedId;
	public List<CommentResponseData> getData() {
		return data;
	}
	public void setData(List<CommentResponseData> data) {
		this.data = data;
	}
	public int getFeedId() {
		return feedId;
	}
	public void setFeedId(int feedId) {
		this.feedId = feedId;
	}
	
}
