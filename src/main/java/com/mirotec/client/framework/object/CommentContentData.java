/*
 * Holds a comment's id, text, recipient and time, all passed through unchanged.
 */
package com.mirotec.client.framework.object;

/**
 * The comment part of a comment item: id, content, to_user, ctime.
 */
public class CommentContentData {
	private String content;
	private String ctime;
	private int id;
	/**
	 * to_user is a String, not an int id. It is kept as given and is null until set.
	 */
	private String to_user;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTo_user() {
		return to_user;
	}

	public void setTo_user(String to_user) {
		this.to_user = to_user;
	}
}
