/*
 * Serializable bean for one item: identifier and text fields, an image string, lists of SoundInfo
 * and OptionInfo, an answer with an int count and an int index. It has only getters, setters and a
 * toString that prints every field. Nothing is validated, so any field may be null or zero until
 * it is set.
 */
package com.mirotec.client.ui.evaluation.object;

import java.io.Serializable;
import java.util.List;

public class PraxisInfo implements Serializable {
	/**
	 * Fixed stream version id; changing it stops previously serialized instances from being read
	 * back.
	 */
	private static final long serialVersionUID = -892725712087802808L;
	private String s_id;// 题干ID字符串
	private String stem;// 题干说明字符串
	private String sa_id;// 答案ID字符串
	/**
	 * Held as text rather than boolean, so callers compare it as a String and get whatever value
	 * was stored.
	 */
	private String is_correct;// 答案的正确状态
	private String useranswer;
	private String img_url;
	/**
	 * Lists are stored and returned by reference, so editing a list returned by a getter changes
	 * this object; serialization succeeds only if the list and its elements are serializable.
	 */
	private List<SoundInfo> sound_url;
	private String answer;
	/**
	 * Both ints default to 0 when never set, so a zero count or index cannot be told apart from an
	 * unset one.
	 */
	private int answerCount;
	private int index;
	private List<OptionInfo> option;

    public PraxisInfo() {
    }

    public String getS_id() {
		return s_id;
	}

	public void setS_id(String s_id) {
		this.s_id = s_id;
	}

	public String getStem() {
		return stem;
	}

	public void setStem(String stem) {
		this.stem = stem;
	}

	public String getSa_id() {
		return sa_id;
	}

	public void setSa_id(String sa_id) {
		this.sa_id = sa_id;
	}

	public String getIs_correct() {
		return is_correct;
	}

	public void setIs_correct(String is_correct) {
		this.is_correct = is_correct;
	}

	public String getUseranswer() {
		return useranswer;
	}

	public void setUseranswer(String useranswer) {
		this.useranswer = useranswer;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public List<SoundInfo> getSound_url() {
		return sound_url;
	}

	public void setSound_url(List<SoundInfo> sound_url) {
		this.sound_url = sound_url;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public int getAnswerCount() {
		return answerCount;
	}

	public void setAnswerCount(int answerCount) {
		this.answerCount = answerCount;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public List<OptionInfo> getOption() {
		return option;
	}

	public void setOption(List<OptionInfo> option) {
		this.option = option;
	}

	/**
	 * Lists print through their own toString, so element output depends on SoundInfo and
	 * OptionInfo; null fields appear as the text null.
	 */
	@Override
	public String toString() {
		return "PraxisInfo{" +
				"s_id='" + s_id + '\'' +
				", stem='" + stem + '\'' +
				", sa_id='" + sa_id + '\'' +
				", is_correct='" + is_correct + '\'' +
				", useranswer='" + useranswer + '\'' +
				", img_url='" + img_url + '\'' +
				", sound_url=" + sound_url +
				", answer='" + answer + '\'' +
				", answerCount=" + answerCount +
				", index=" + index +
				", option=" + option +
				'}';
	}

}
