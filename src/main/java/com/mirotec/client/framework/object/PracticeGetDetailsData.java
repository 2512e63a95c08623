/*
 * Detail holder for one practice: the same PracticeGetListDataItem used in lists, plus a list of
 * PracticeClass, both stored by reference.
 */
package com.mirotec.client.framework.object;

import java.util.List;

public class PracticeGetDetailsData {

    private PracticeGetListDataItem practice;
    private List<PracticeClass> classes;

    public PracticeGetListDataItem getPractice() {
        return practice;
    }

    public void setPractice(PracticeGetListDataItem practice) {
        this.practice = practice;
    }

    public List<PracticeClass> getClasses() {
        return classes;
    }

    public void setClasses(List<PracticeClass> classes) {
        this.classes = classes;
    }
}
