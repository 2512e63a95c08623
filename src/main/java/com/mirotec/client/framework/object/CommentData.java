/*
 * Pairs a comment's content with its author's user data; both are stored by reference with no
 * checks.
 */
package com.mirotec.client.framework.object;

public class CommentData {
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
