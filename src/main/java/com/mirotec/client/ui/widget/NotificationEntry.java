package com.mirotec.client.ui.widget;

/**
 * A notification source as the message list shows it, family or teacher side.
 */
public abstract class NotificationEntry {

	public abstract int getNotification_from_id();
	public abstract int getNotification_type();
	public abstract String getNotification_logo();
	public abstract String getNotification_name();
	public abstract String getNotification_words();
	public abstract String getNotification_time();
	public abstract String getNotification_time_str();
	public abstract String getNotification_label();
	public abstract String getNotification_sound();
	public abstract void setNotification_sound(String notification_sound);
	public abstract int getUnread();
}
