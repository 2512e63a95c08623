/*
 * Plain holder for an answer's text, voice clip and picture list; setters store the given
 * references without checks, so the list is shared with the caller.
 */
package com.mirotec.client.framework.object;

import java.util.List;

public class AnswerData
{
	private String words;

	private VoiceData voice;

	private List<PictureData> pics;

	public String getWords()
	{
		return words;
	}

	public void setWords(String words)
	{
		this.words = words;
	}

	public VoiceData getVoice()
	{
		return voice;
	}

	public void setVoice(VoiceData voice)
	{
		this.voice = voice;
	}

	public List<PictureData> getPics()
	{
		return pics;
	}

	public void setPics(List<PictureData> pics)
	{
		this.pics = pics;
	}

}
