package com.mirotec.client.framework.object.response;

public class DeleteCommentResponseData extends BaseResponseData {
	private int commentId;
	private int feedId;

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public int getFeedId() {
		return feedId;
	}

	public void setFeedId(int feedId) {
		this.feedId = feedId;
	}
}
