package com.mirotec.client.ui.evaluation.object;

/**
 * A ranked entry of a rank list: rank, name, head and score.
 */
public class TopThree {
	private String rank;
	private String name;
	private String head;
	private String score;

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
