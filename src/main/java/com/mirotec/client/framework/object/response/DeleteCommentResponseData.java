package com.mirotec.client.framework.object.response;

/**
 * The delete-comment reply, with the post and comment it was for.
 */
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
