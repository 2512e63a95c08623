/*
 * One entry of a comment list: comment content plus author data, the same shape as CommentData.
 */
package com.mirotec.client.framework.object;

public class CommentItemsData {
	private CommentContentData comment;

	private CommentUserData user;

	public CommentContentData getComment() {
		return comment;
	}

	public void setComment(CommentContentData comment) {
		this.comment = comment;
	}

	public CommentUserData getUser() {
		return user;
	}

	public void setUser(CommentUserData user) {
		this.user = user;
	}

}
