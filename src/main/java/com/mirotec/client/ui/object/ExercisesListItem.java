/*
 * Holds the values for one row as plain fields behind getters and setters; nothing is computed,
 * checked or shared, so a new instance has every count and state at 0, every flag false and both
 * Strings null. The four counts are set one by one and no relation among them is enforced here,
 * and time is kept as text and never parsed.
 */
package com.mirotec.client.ui.object;

/**
 * A line of the homework draft and history lists.
 */
public class ExercisesListItem {
	private int itemId;
	private int markCount;
	private int readCount;
	private int replyCount;
	private int sendCount;
	/**
	 * state is stored as any int; this class gives its values no meaning and no range.
	 */
	private int state;
	private String time;
	private String words;
	private boolean alert;
	private boolean enableReply;
	private boolean hasPicture;
	private boolean hasVoice;

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getMarkCount() {
		return markCount;
	}

	public void setMarkCount(int markCount) {
		this.markCount = markCount;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public int getSendCount() {
		return sendCount;
	}

	public void setSendCount(int sendCount) {
		this.sendCount = sendCount;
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

	public boolean isAlert() {
		return alert;
	}

	public void setAlert(boolean alert) {
		this.alert = alert;
	}

	public boolean isEnableReply() {
		return enableReply;
	}

	public void setEnableReply(boolean enableReply) {
		this.enableReply = enableReply;
	}

	public boolean isHasPicture() {
		return hasPicture;
	}

	public void setHasPicture(boolean hasPicture) {
		this.hasPicture = hasPicture;
	}

	public boolean isHasVoice() {
		return hasVoice;
	}

	public void setHasVoice(boolean hasVoice) {
		this.hasVoice = hasVoice;
	}
}
