/*
 * One log entry pairing a HubLogUserData user and a HubLogFeedData feed with a time string and
 * comment text. These are held as plain getter and setter state, and the nested objects are shared
 * rather than copied.
 */
package com.mirotec.client.framework.object;

public class HubLogItemsData {
	private HubLogUserData user;
	private String ctime;
	private String comment_content;
	private HubLogFeedData feed;

	public HubLogUserData getUser() {
		return user;
	}

	public void setUser(HubLogUserData user) {
		this.user = user;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public HubLogFeedData getFeed() {
		return feed;
	}

	public void setFeed(HubLogFeedData feed) {
		this.feed = feed;
	}
}
