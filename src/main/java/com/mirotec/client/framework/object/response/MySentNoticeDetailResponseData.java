/*
 * Plain holder for one sent notice's detail: its id, words text, picture list, VoiceData,
 * NoticeDetailReceiver target, two counts and three send-state integers. It does not extend
 * BaseResponseData and is the payload type of GetMySentNoticeDetailResponseData.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.NoticeDetailReceiver;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.VoiceData;

import java.util.List;

public class MySentNoticeDetailResponseData {
	private int id;
	private String words;
	private List<PictureData> pictures;
	private VoiceData voice;
	private NoticeDetailReceiver target;
	/**
	 * The five int fields from here down default to 0 when they are never set, so an unset count
	 * or state cannot be told apart from a real 0.
	 */
	private int sent_num;
	private int read_num;
	private int canceled;
	private int is_sent;
	private int time_to_send;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public List<PictureData> getPictures() {
		return pictures;
	}

	public void setPictures(List<PictureData> pictures) {
		this.pictures = pictures;
	}

	public VoiceData getVoice() {
		return voice;
	}

	public void setVoice(VoiceData voice) {
		this.voice = voice;
	}

	public NoticeDetailReceiver getTarget() {
		return target;
	}

	public void setTarget(NoticeDetailReceiver target) {
		this.target = target;
	}

	/**
	 * The snake_case getter and setter names keep the field names exactly as written, so
	 * getSent_num reads sent_num.
	 */
	public int getSent_num() {
		return sent_num;
	}

	public void setSent_num(int sent_num) {
		this.sent_num = sent_num;
	}

	public int getRead_num() {
		return read_num;
	}

	public void setRead_num(int read_num) {
		this.read_num = read_num;
	}

	public int getCanceled() {
		return canceled;
	}

	public void setCanceled(int canceled) {
		this.canceled = canceled;
	}

	public int getIs_sent() {
		return is_sent;
	}

	public void setIs_sent(int is_sent) {
		this.is_sent = is_sent;
	}

	public int getTime_to_send() {
		return time_to_send;
	}

	public void setTime_to_send(int time_to_send) {
		this.time_to_send = time_to_send;
	}

}
