/*
 * Carries one notification's data both as a list entry and as a conversation: it extends
 * NotificationEntry and implements ConversationInfo, and the getters marked @Override are the ones
 * those supertypes declare, so their names and return types must stay as they are. Most members
 * are plain field accessors; only getType and getLastUpdateTime compute anything, returning a
 * fixed conversation type and a timestamp parsed from the stored time string.
 */
package com.mirotec.client.framework.object.teacher;

import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.framework.im.immanager.ConversationInfo;
import com.mirotec.client.ui.widget.NotificationEntry;

public class NotificationInfo extends NotificationEntry implements ConversationInfo {
	/**
	 * Ids default to 0 and strings to null until their setters run; no setter checks its argument.
	 */
	private int notification_id, notification_type, notification_from_id, 
	notification_voice_id, classId, childId, notification_school_id;
	private String notification_logo, notification_name, notification_words, notification_time,
	notification_label, notification_type_name, notification_time_str, notification_sound, mobile;
	/**
	 * Unread is a count returned as is through the ConversationInfo getter; this class never
	 * changes it by itself.
	 */
	private int unread;

	public int getNotification_id() {
		return notification_id;
	}

	public void setNotification_id(int notification_id) {
		this.notification_id = notification_id;
	}

	public int getNotification_school_id() {
		return notification_school_id;
	}

	public void setNotification_school_id(int notification_school_id) {
		this.notification_school_id = notification_school_id;
	}

	@Override
	public String getNotification_sound() {
		return notification_sound;
	}

	/**
	 * The sound setter also overrides a supertype method, so code holding only the supertype
	 * reference can change the sound.
	 */
	@Override
	public void setNotification_sound(String notification_sound) {
		this.notification_sound = notification_sound;
	}

	@Override
	public int getNotification_type() {
		return notification_type;
	}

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

	@Override
	public String getNotification_label() {
		return notification_label;
	}

	public void setNotification_label(String notification_label) {
		this.notification_label = notification_label;
	}

	public String getNotification_type_name() {
		return notification_type_name;
	}

	public void setNotification_type_name(String notification_type_name) {
		this.notification_type_name = notification_type_name;
	}

	@Override
	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	// conversation type of a notification
	@Override
	public int getType() {
		return 2;
	}

	@Override
	public long getLastUpdateTime() {
		return ChatHelper.parseMessageTime(getNotification_time()).getTime();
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
