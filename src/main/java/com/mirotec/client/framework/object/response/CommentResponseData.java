/*
 * Pairs one comment's content with its user data in a plain holder; both fields start null and
 * change only through their setters.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.CommentContentData;
import com.mirotec.client.framework.object.CommentUserData;

public class CommentResponseData {
	private CommentContentData comment; //动态详细
	private CommentUserData user;   //用户信息
	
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
