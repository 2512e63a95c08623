/*
 * Holds one row's values in plain fields with getters and setters, with no checks or derived
 * values; a new instance has ints 0, flags false and Strings null.
 */
package com.mirotec.client.ui.object;

/**
 * A line of the notice draft and history lists.
 */
public class NotifyListItem {
	private int itemId;
	private int state;
	private String time;
	private String words;
	/**
	 * The three media flags are independent, so any mix of picture, video and voice can be set.
	 */
	private boolean hasPicture;
	private boolean hasVideo;
	private boolean hasVoice;
	/**
	 * readCount and sendCount are set separately; nothing here keeps one within the other.
	 */
	private int readCount;
	private int sendCount;
	/**
	 * type and state are bare ints with no values defined in this class.
	 */
	private int type;

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public boolean isHasPicture() {
		return hasPicture;
	}

	public void setHasPicture(boolean hasPicture) {
		this.hasPicture = hasPicture;
	}

	public boolean isHasVideo() {
		return hasVideo;
	}

	public void setHasVideo(boolean hasVideo) {
		this.hasVideo = hasVideo;
	}

	public boolean isHasVoice() {
		return hasVoice;
	}

	public void setHasVoice(boolean hasVoice) {
		this.hasVoice = hasVoice;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getSendCount() {
		return sendCount;
	}

	public void setSendCount(int sendCount) {
		this.sendCount = sendCount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
