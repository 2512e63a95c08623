package com.mirotec.client.ui.evaluation.object;

/**
 * A skill or rank line of a subject analysis.
 */
public class RankingInfo {
	private String name;
	private int score;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
