package com.mirotec.client.ui.evaluation.object;

import java.util.List;

/**
 * The ranking of an evaluation: total, the list and the top three.
 */
public class Rank {
	private List<TopThree> rankList;
	private List<TopThree> topThree;
	private int total;

	public List<TopThree> getRankList() {
		return rankList;
	}

	public void setRankList(List<TopThree> rankList) {
		this.rankList = rankList;
	}

	public List<TopThree> getTopThree() {
		return topThree;
	}

	public void setTopThree(List<TopThree> topThree) {
		this.topThree = topThree;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
