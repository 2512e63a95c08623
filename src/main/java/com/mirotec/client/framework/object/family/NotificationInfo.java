package com.mirotec.client.framework.object.family;

/**
 * Holds the thirteen notification_ fields of one notification as plain values with getters and
 * setters, with no supertype and no derived values. FamilyNotificationInfo declares the same field
 * set and adds conversation behavior. Nothing here converts between the two classes.
 */
public class NotificationInfo {
	private int notification_id;
	private String notification_sound;
	/**
	 * An int code kept apart from the notification_type_name string. Setting one does not update
	 * the other.
	 */
	private int notification_type;
	private String notification_logo;
	private String notification_name;
	/**
	 * An int id. The sender's name and logo are stored in separate fields and are not looked up
	 * from it.
	 */
	private int notification_from_id;
	private String notification_words;
	/**
	 * notification_time and notification_time_str are independent strings. FamilyNotificationInfo
	 * parses its own notification_time for an update time, but this class never parses either
	 * string.
	 */
	private String notification_time;
	private String notification_time_str;
	/**
	 * The voice and child references are ints that read 0 until set.
	 */
	private int notification_voice_id;
	private int notification_child_id;
	private String notification_type_name;
	/**
	 * A free-form string with no allowed values defined or checked here.
	 */
	private String notification_label;

	public int getNotification_id() {
		return notification_id;
	}

	public void setNotification_id(int notification_id) {
		this.notification_id = notification_id;
	}

	public String getNotification_sound() {
		return notification_sound;
	}

	public void setNotification_sound(String notification_sound) {
		this.notification_sound = notification_sound;
	}

	public int getNotification_type() {
		return notification_type;
	}

	public void setNotification_type(int notification_type) {
		this.notification_type = notification_type;
	}

	public String getNotification_logo() {
		return notification_logo;
	}

	public void setNotification_logo(String notification_logo) {
		this.notification_logo = notification_logo;
	}

	public String getNotification_name() {
		return notification_name;
	}

	public void setNotification_name(String notification_name) {
		this.notification_name = notification_name;
	}

	public int getNotification_from_id() {
		return notification_from_id;
	}

	public void setNotification_from_id(int notification_from_id) {
		this.notification_from_id = notification_from_id;
	}

	public String getNotification_words() {
		return notification_words;
	}

	public void setNotification_words(String notification_words) {
		this.notification_words = notification_words;
	}

	public String getNotification_time() {
		return notification_time;
	}

	public void setNotification_time(String notification_time) {
		this.notification_time = notification_time;
	}

	public String getNotification_time_str() {
		return notification_time_str;
	}

	public void setNotification_time_str(String notification_time_str) {
		this.notification_time_str = notification_time_str;
	}

	public int getNotification_voice_id() {
		return notification_voice_id;
	}

	public void setNotification_voice_id(int notification_voice_id) {
		this.notification_voice_id = notification_voice_id;
	}

	public int getNotification_child_id() {
		return notification_child_id;
	}

	public void setNotification_child_id(int notification_child_id) {
		this.notification_child_id = notification_child_id;
	}

	public String getNotification_type_name() {
		return notification_type_name;
	}

	public void setNotification_type_name(String notification_type_name) {
		this.notification_type_name = notification_type_name;
	}

	public String getNotification_label() {
		return notification_label;
	}

	public void setNotification_label(String notification_label) {
		this.notification_label = notification_label;
	}
}
