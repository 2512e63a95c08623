/*
 * Plain bean, not Serializable unlike QuestionsInfo, holding one entry's ids, chapter name, counts
 * stored as text, int star and status, and is_again text. ThroughInfo keeps a list of these.
 */
package com.mirotec.client.ui.evaluation.object;

public class QustionInfo {
	private String q_id;// 试卷ID字符串
	private String sq_id;
	private String chapter_name;
	/**
	 * qcount and correct_num are Strings, so arithmetic needs parsing first, e.g. "10" and "7"
	 * become 10 and 7; parsing fails on null or non-numeric text.
	 */
	private String qcount;
	private String correct_num;
	/**
	 * star and status are 0 until set.
	 */
	private int star;
	private int status;
	private String is_again;

	public String getQ_id() {
		return q_id;
	}

	public void setQ_id(String q_id) {
		this.q_id = q_id;
	}

	public String getSq_id() {
		return sq_id;
	}

	public void setSq_id(String sq_id) {
		this.sq_id = sq_id;
	}

	public String getChapter_name() {
		return chapter_name;
	}

	public void setChapter_name(String chapter_name) {
		this.chapter_name = chapter_name;
	}

	public String getQcount() {
		return qcount;
	}

	public void setQcount(String qcount) {
		this.qcount = qcount;
	}

	public String getCorrect_num() {
		return correct_num;
	}

	public void setCorrect_num(String correct_num) {
		this.correct_num = correct_num;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getIs_again() {
		return is_again;
	}

	public void setIs_again(String is_again) {
		this.is_again = is_again;
	}
}
