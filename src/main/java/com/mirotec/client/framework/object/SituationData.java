/*
 * Holds five int counters of a homework with paired accessors; nothing is derived from them.
 */
package com.mirotec.client.framework.object;

/**
 * The counters of a homework: total, finished, marking, correct, answer.
 */
public class SituationData {
	private int answer;
	private int correct;
	private int finished;
	private int marking;
	/**
	 * No rule ties total to the other counters, which are stored as given. Any ratio such as
	 * finished divided by total must guard against total being 0.
	 */
	private int total;

	public int getAnswer() {
		return answer;
	}

	public void setAnswer(int answer) {
		this.answer = answer;
	}

	public int getCorrect() {
		return correct;
	}

	public void setCorrect(int correct) {
		this.correct = correct;
	}

	public int getFinished() {
		return finished;
	}

	public void setFinished(int finished) {
		this.finished = finished;
	}

	public int getMarking() {
		return marking;
	}

	public void setMarking(int marking) {
		this.marking = marking;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
