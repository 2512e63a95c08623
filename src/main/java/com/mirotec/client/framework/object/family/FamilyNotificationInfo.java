package com.mirotec.client.framework.object.family;

import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.framework.im.immanager.ConversationInfo;
import com.mirotec.client.ui.widget.NotificationEntry;

public class FamilyNotificationInfo extends NotificationEntry implements ConversationInfo{
	private int classId;
	/**
	 * Separate from notification_child_id. Each has its own accessors, and setting one leaves the
	 * other unchanged.
	 */
	private int childId;
	private int notification_id;
	private String notification_sound;
	private int notification_type;
	private String notification_logo;
	private String notification_name;
	private int notification_from_id;
	private String notification_words;
	private String notification_time;
	/**
	 * Independent of notification_time. getLastUpdateTime reads only notification_time, so
	 * changing this string has no effect on the update time.
	 */
	private String notification_time_str;
	private int notification_voice_id;
	private int notification_child_id;
	private String notification_type_name;
	private String notification_label;
	/**
	 * Reported through the overridden getUnread. Nothing in this class increments or clears it.
	 */
	private int unread;

	private String mobile;

	public int getNotification_id() {
		return notification_id;
	}

	public void setNotification_id(int notification_id) {
		this.notification_id = notification_id;
	}

	@Override
	public String getNotification_sound() {
		return notification_sound;
	}

	@Override
	public void setNotification_sound(String notification_sound) {
		this.notification_sound = notification_sound;
	}

	@Override
	public int getNotification_type() {
		return notification_type;
	}

	/**
	 * Changes only the stored code. getType stays 2 whatever value is set here.
	 */
	public void setNotification_type(int notification_type) {
		this.notification_type = notification_type;
	}

	@Override
	public String getNotification_logo() {
		return notification_logo;
	}

	public void setNotification_logo(String notification_logo) {
		this.notification_logo = notification_logo;
	}

	@Override
	public String getNotification_name() {
		return notification_name;
	}

	public void setNotification_name(String notification_name) {
		this.notification_name = notification_name;
	}

	@Override
	public int getNotification_from_id() {
		return notification_from_id;
	}

	public void setNotification_from_id(int notification_from_id) {
		this.notification_from_id = notification_from_id;
	}

	@Override
	public String getNotification_words() {
		return notification_words;
	}

	public void setNotification_words(String notification_words) {
		this.notification_words = notification_words;
	}

	@Override
	public String getNotification_time() {
		return notification_time;
	}

	public void setNotification_time(String notification_time) {
		this.notification_time = notification_time;
	}

	@Override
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

	@Override
	public String getNotification_label() {
		return notification_label;
	}

	public void setNotification_label(String notification_label) {
		this.notification_label = notification_label;
	}

	@Override
	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	/**
	 * Fixed at 2 for every instance and independent of notification_type, so the type seen through
	 * the overridden contract never varies.
	 */
	@Override
	public int getType() {
		return 2;
	}

	/**
	 * Parses notification_time with ChatHelper.parseMessageTime on every call and returns the
	 * parsed value's getTime() as a long. Nothing is cached, so calling setNotification_time
	 * changes the result of the next call. The string must be in a form parseMessageTime accepts.
	 */
	@Override
	public long getLastUpdateTime() {
		return ChatHelper.parseMessageTime(notification_time).getTime();
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public int getChildId() {
		return childId;
	}

	public void setChildId(int childId) {
		this.childId = childId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
