package com.mirotec.client.framework.object.family;

import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;

import java.util.List;

/**
 * Holds one notify message: sender type, id, logo and name, the words, two time strings, a child
 * id, attachment references and details of a user. Attachments appear twice, as ids
 * (notify_voice_id, notify_picture_ids) and as VoiceInfo and PictureInfo objects. Each setter
 * stores its value on its own, so nothing here keeps the ids and the objects in step. All
 * accessors are plain getters and setters with no checks.
 */
public class FamilyNotifyInfo {
	private int notify_id;
	/**
	 * A bare int. No values are defined or checked here.
	 */
	private int notify_from_type;
	private int notify_from_id;
	private String notify_from_logo;
	private String notify_from_name;
	private String notify_words;
	private String notify_time;
	/**
	 * Independent of notify_time. Setting one does not update the other.
	 */
	private String notify_time_str;
	/**
	 * An int that reads 0 until set, while voice stays null until setVoice is called.
	 */
	private int notify_voice_id;
	private int notify_child_id;
	/**
	 * One String rather than a list, so splitting it into separate ids is up to the caller. The
	 * pictures list is set separately.
	 */
	private String notify_picture_ids;
	/**
	 * Named in camelCase, unlike the notify_ fields, and reads 0 until set. No video object sits
	 * beside it.
	 */
	private int videoId;

	private VoiceInfo voice;
	/**
	 * Held by reference. The getter returns the same list that was passed to the setter, so edits
	 * to it show here.
	 */
	private List<PictureInfo> pictures;

	/**
	 * These camelCase user fields are separate from the notify_from_ fields and are set
	 * independently of them.
	 */
	private int userId;
	private String userName;
	private String userHead;
	private int userSex;
	private String userMobile;

	public int getNotify_id() {
		return notify_id;
	}

	public void setNotify_id(int notify_id) {
		this.notify_id = notify_id;
	}

	public int getNotify_from_type() {
		return notify_from_type;
	}

	public void setNotify_from_type(int notify_from_type) {
		this.notify_from_type = notify_from_type;
	}

	public int getNotify_from_id() {
		return notify_from_id;
	}

	public void setNotify_from_id(int notify_from_id) {
		this.notify_from_id = notify_from_id;
	}

	public String getNotify_from_logo() {
		return notify_from_logo;
	}

	public void setNotify_from_logo(String notify_from_logo) {
		this.notify_from_logo = notify_from_logo;
	}

	public String getNotify_from_name() {
		return notify_from_name;
	}

	public void setNotify_from_name(String notify_from_name) {
		this.notify_from_name = notify_from_name;
	}

	public String getNotify_words() {
		return notify_words;
	}

	public void setNotify_words(String notify_words) {
		this.notify_words = notify_words;
	}

	public String getNotify_time() {
		return notify_time;
	}

	public void setNotify_time(String notify_time) {
		this.notify_time = notify_time;
	}

	public String getNotify_time_str() {
		return notify_time_str;
	}

	public void setNotify_time_str(String notify_time_str) {
		this.notify_time_str = notify_time_str;
	}

	public int getNotify_voice_id() {
		return notify_voice_id;
	}

	public void setNotify_voice_id(int notify_voice_id) {
		this.notify_voice_id = notify_voice_id;
	}

	public int getNotify_child_id() {
		return notify_child_id;
	}

	public void setNotify_child_id(int notify_child_id) {
		this.notify_child_id = notify_child_id;
	}

	public String getNotify_picture_ids() {
		return notify_picture_ids;
	}

	public void setNotify_picture_ids(String notify_picture_ids) {
		this.notify_picture_ids = notify_picture_ids;
	}

	public VoiceInfo getVoice() {
		return voice;
	}

	public void setVoice(VoiceInfo voice) {
		this.voice = voice;
	}

	public List<PictureInfo> getPictures() {
		return pictures;
	}

	public void setPictures(List<PictureInfo> pictures) {
		this.pictures = pictures;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public int getUserSex() {
		return userSex;
	}

	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}
}
