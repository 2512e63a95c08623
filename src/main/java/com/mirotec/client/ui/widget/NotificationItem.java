package com.mirotec.client.ui.widget;

/**
 * One row of the notification group list: who sent it, a brief of the last notice, its time,
 * unread count, sound state ("open" or not) and label.
 */
public class NotificationItem {

	private String logo;
	private String name;
	private String content;
	private String sound;
	private String time;
	private String typeName;
	private String label;
	private int unread;

	public void setLogo(String logo) { this.logo = logo; }
	public String getAvatarUrl() { return logo; }
	public void setName(String name) { this.name = name; }
	public String getOwner() { return name; }
	public void setContent(String content) { this.content = content; }
	public String getBrief() { return content; }
	public void setSound(String sound) { this.sound = sound; }
	public String getSound() { return sound; }
	public String getMuteState() { return sound; }
	public void setTime(String time) { this.time = time; }
	public String getTime() { return time; }
	public void setTypeName(String typeName) { this.typeName = typeName; }
	public void setLabel(String label) { this.label = label; }
	public String getLabel() { return label; }
	public void setUnread(int unread) { this.unread = unread; }
	public int getUnreadCount() { return unread; }
}
