/*
 * Links a child_id to its MarkData in mark_detail; both are set and read directly, and child_id
 * defaults to 0.
 */
package com.mirotec.client.framework.object;

public class Markings {
    private int child_id;
    private MarkData mark_detail;
    public int getChild_id() {
        return child_id;
    }
    public void setChild_id(int child_id) {
        this.child_id = child_id;
    }
    public MarkData getMark_detail() {
        return mark_detail;
    }
    public void setMark_detail(MarkData mark_detail) {
        this.mark_detail = mark_detail;
    }
}
