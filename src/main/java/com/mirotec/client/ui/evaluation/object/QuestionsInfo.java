/*
 * Serializable bean for a set identified by both a String q_id and an int sq_id. It carries a
 * declared count, a list of PraxisesInfo groups, a star value, an int grade code, a String subject
 * code and a child id. Only getters and setters are present.
 */
package com.mirotec.client.ui.evaluation.object;

import java.io.Serializable;
import java.util.List;

public class QuestionsInfo implements Serializable{

	/**
	 * Stream version id; keep it unchanged so earlier serialized instances still deserialize.
	 */
	private static final long serialVersionUID = 3133287925464136577L;

	private String child_id;
	private String q_id;// 试卷ID字符串
	/**
	 * An int here, but QustionInfo and RemoteDataInfo hold sq_id as a String, so moving values
	 * between them needs parsing.
	 */
	private int sq_id;// 试卷ID
	/**
	 * Set independently of praxisList, so nothing keeps it equal to that list's size; a qcount of
	 * 3 with a list of 2 groups is accepted.
	 */
	private int qcount;// 题目数量
	private List<PraxisesInfo> praxisList;
	private int star;
	private int grade_code;
	private String subject_code;

	public String getChild_id() {
		return child_id;
	}

	public void setChild_id(String child_id) {
		this.child_id = child_id;
	}

	public String getQ_id() {
        return q_id;
    }
	public void setQ_id(String q_id) {
        this.q_id = q_id;
    }
	public int getSq_id() {
        return sq_id;
    }
	public void setSq_id(int sq_id) {
        this.sq_id = sq_id;
    }
	public int getQcount() {
		return qcount;
	}

	public void setQcount(int qcount) {
		this.qcount = qcount;
	}

    public List<PraxisesInfo> getPraxisList() {
        return praxisList;
    }

    public void setPraxisList(List<PraxisesInfo> praxisList) {
        this.praxisList = praxisList;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

	public int getGrade_code() {
		return grade_code;
	}

	public void setGrade_code(int grade_code) {
		this.grade_code = grade_code;
	}

	public String getSubject_code() {
		return subject_code;
	}

	public void setSubject_code(String subject_code) {
		this.subject_code = subject_code;
	}
}
