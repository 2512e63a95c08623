/*
 * Mutable holder for a list of PictureData, one VoiceData and a words string; all start null, and
 * each setter stores the reference it is given.
 */
package com.mirotec.client.framework.object;

import java.util.List;

public class QuestionData {
private List<PictureData> pics;
public List<PictureData> getPics() {
	return pics;
}
public void setPics(List<PictureData> pics) {
	this.pics = pics;
}
private VoiceData voice;
public VoiceData getVoice() {
	return voice;
}
public void setVoice(VoiceData voice) {
	this.voice = voice;
}
private String words;
public String getWords() {
	return words;
}
public void setWords(String words) {
	this.words = words;
}
}
