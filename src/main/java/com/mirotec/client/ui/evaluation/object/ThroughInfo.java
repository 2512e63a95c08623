/*
 * Plain bean grouping a String subject code, int grade and term codes, and a list of QustionInfo
 * entries, with getters and setters only.
 */
package com.mirotec.client.ui.evaluation.object;

import java.util.List;

public class ThroughInfo {
    private String subject_code;
    private int grade_code;
    private int term_code;
    /**
     * Stored and returned by reference and null until set, so iterating it before setQustionList
     * is called throws NullPointerException.
     */
    private List<QustionInfo> qustionList;

    public String getSubject_code() {
        return subject_code;
    }
    public void setSubject_code(String subject_code) {
        this.subject_code = subject_code;
    }

    public int getGrade_code() {
        return grade_code;
    }

    public void setGrade_code(int grade_code) {
        this.grade_code = grade_code;
    }

    public int getTerm_code() {
        return term_code;
    }

    public void setTerm_code(int term_code) {
        this.term_code = term_code;
    }

    public List<QustionInfo> getQustionList() {
        return qustionList;
    }

    public void setQustionList(List<QustionInfo> qustionList) {
        this.qustionList = qustionList;
    }
}
