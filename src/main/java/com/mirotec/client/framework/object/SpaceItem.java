/*
 * Holds a post's text, location, times, author and media, plus its comment and favorite lists,
 * each through a getter and setter. Lists and nested objects are stored by reference and default
 * to null, so a caller must check them before iterating or reading. Nothing is computed here.
 */
package com.mirotec.client.framework.object;

import java.util.List;

/**
 * A class-zone post as the server sends it.
 */
public class SpaceItem {
	/**
	 * can_edit is an int, not a boolean, and this class gives no meaning to its values. An unset
	 * value is 0.
	 */
	private int can_edit;
	private List<CommentData> comment_list;
	private List<FavoriteData> favor_list;
	private int id;
	/**
	 * latitude and longitude are strings. Parsing them to numbers and checking their range are
	 * left to callers.
	 */
	private String latitude;
	private String longitude;
	private List<PictureData> pictures;
	/**
	 * position is stored apart from the coordinates, and nothing keeps the two in agreement.
	 */
	private String position;
	/**
	 * time and time_str are separate strings, and neither is derived from the other.
	 */
	private String time;
	private String time_str;
	private SpaceUserInfo user;
	private VoiceData voice;
	private String words;

	public int getCan_edit() {
		return can_edit;
	}

	public void setCan_edit(int can_edit) {
		this.can_edit = can_edit;
	}

	public List<CommentData> getComment_list() {
		return comment_list;
	}

	public void setComment_list(List<CommentData> comment_list) {
		this.comment_list = comment_list;
	}

	public List<FavoriteData> getFavor_list() {
		return favor_list;
	}

	public void setFavor_list(List<FavoriteData> favor_list) {
		this.favor_list = favor_list;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public List<PictureData> getPictures() {
		return pictures;
	}

	public void setPictures(List<PictureData> pictures) {
		this.pictures = pictures;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime_str() {
		return time_str;
	}

	public void setTime_str(String time_str) {
		this.time_str = time_str;
	}

	public SpaceUserInfo getUser() {
		return user;
	}

	public void setUser(SpaceUserInfo user) {
		this.user = user;
	}

	public VoiceData getVoice() {
		return voice;
	}

	public void setVoice(VoiceData voice) {
		this.voice = voice;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}
}
