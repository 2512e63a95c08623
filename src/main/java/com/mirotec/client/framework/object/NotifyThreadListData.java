/*
 * Holds one notice in a thread: id, an is_new flag, sender, text, two time strings, and optional
 * voice, video, picture list and linked exercise. Each media field is independent and null when
 * absent, so readers must null-check voice, video, pictures and exercises separately. The class
 * only stores values; it neither formats time into time_str nor works out is_new.
 */
package com.mirotec.client.framework.object;

import java.util.List;

/**
 * A notice of a thread, with its sender, voice, video, pictures and homework.
 */
public class NotifyThreadListData {
	/**
	 * Null when the notice carries no linked exercise; nothing here sets a default.
	 */
	private ExercisesNotice exercises;
	private NotificationUser from_user;
	private int id;
	private int is_new;
	private List<PictureData> pictures;
	private String time;
	/**
	 * Kept apart from time; this class never derives one string from the other.
	 */
	private String time_str;
	/**
	 * The fully qualified name fixes this field to the VideoData type in the im.data package,
	 * whatever same-named type may exist elsewhere; the same name is repeated in its getter and
	 * setter.
	 */
	private com.mirotec.client.framework.im.data.VideoData video;
	private VoiceData voice;
	private String words;

	public ExercisesNotice getExercises() {
		return exercises;
	}

	public void setExercises(ExercisesNotice exercises) {
		this.exercises = exercises;
	}

	public NotificationUser getFrom_user() {
		return from_user;
	}

	public void setFrom_user(NotificationUser from_user) {
		this.from_user = from_user;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIs_new() {
		return is_new;
	}

	public void setIs_new(int is_new) {
		this.is_new = is_new;
	}

	public List<PictureData> getPictures() {
		return pictures;
	}

	public void setPictures(List<PictureData> pictures) {
		this.pictures = pictures;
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

	public com.mirotec.client.framework.im.data.VideoData getVideo() {
		return video;
	}

	public void setVideo(com.mirotec.client.framework.im.data.VideoData video) {
		this.video = video;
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
