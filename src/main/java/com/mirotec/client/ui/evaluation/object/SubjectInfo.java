/*
 * Bean for one subject's analysis: the average kept as text, an int hasRank flag, and two
 * RankingInfo lists of the same name-and-score shape, one for ranks and one for skills.
 */
package com.mirotec.client.ui.evaluation.object;

import java.util.List;

/**
 * A subject of the evaluation analysis: average, skills and ranks.
 */
public class SubjectInfo {
	private String average;
	/**
	 * An int as given rather than a boolean; nothing in this class checks its value.
	 */
	private int hasRank;
	private List<RankingInfo> rankList;
	private List<RankingInfo> skills;

	public String getAverage() {
		return average;
	}

	public void setAverage(String average) {
		this.average = average;
	}

	public int getHasRank() {
		return hasRank;
	}

	public void setHasRank(int hasRank) {
		this.hasRank = hasRank;
	}

	public List<RankingInfo> getRankList() {
		return rankList;
	}

	public void setRankList(List<RankingInfo> rankList) {
		this.rankList = rankList;
	}

	public List<RankingInfo> getSkills() {
		return skills;
	}

	public void setSkills(List<RankingInfo> skills) {
		this.skills = skills;
	}
}
