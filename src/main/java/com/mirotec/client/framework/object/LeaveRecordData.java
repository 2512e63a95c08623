/*
 * Leave record for one user, holding a single LeaveRecordDay in day plus a list of the same type
 * in history. The list is stored and returned by reference, so a caller that changes it changes
 * this object's history.
 */
package com.mirotec.client.framework.object;

import java.util.List;

public class LeaveRecordData {
    private LeaveRecordUser user;
    private LeaveRecordDay day;
    private List<LeaveRecordDay> history;

    public LeaveRecordUser getUser() {
        return user;
    }

    public void setUser(LeaveRecordUser user) {
        this.user = user;
    }

    public LeaveRecordDay getDay() {
        return day;
    }

    public void setDay(LeaveRecordDay day) {
        this.day = day;
    }

    public List<LeaveRecordDay> getHistory() {
        return history;
    }

    public void setHistory(List<LeaveRecordDay> history) {
        this.history = history;
    }

}
