/*
 * Holds one answer: a mark_detail string, a VoiceData, a list of PictureData and a words string.
 * Each setter stores the reference it receives, nothing is copied or checked, and all four start
 * null.
 */
package com.mirotec.client.framework.object;

import java.util.List;

public class StudentAnswerData {
	private String mark_detail;
	public void setMark_detail(String mark_detail) {
		this.mark_detail = mark_detail;
	}
	public String getMark_detail() {
		return mark_detail;
	}
	private VoiceData voice;
	public VoiceData getVoice() {
		return voice;
	}
	public void setVoice(VoiceData voice) {
		this.voice = voice;
	}
	private List<PictureData> pics;
	public List<PictureData> getPics() {
		return pics;
	}
	public void setPics(List<PictureData> pics) {
		this.pics = pics;
	}
	private String words;
	public String getWords() {
		return words;
	}
	public void setWords(String words) {
		this.words = words;
	}
}
