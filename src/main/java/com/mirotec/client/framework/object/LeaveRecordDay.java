/*
 * One dated record with a start and an end LeaveRecordTime; dk_date is a long, so it can hold
 * values too large for an int.
 */
package com.mirotec.client.framework.object;

public class LeaveRecordDay {
    private long dk_date;
    private LeaveRecordTime start;
    private LeaveRecordTime end;

    public long getDk_date() {
        return dk_date;
    }

    public void setDk_date(long dk_date) {
        this.dk_date = dk_date;
    }

    public LeaveRecordTime getStart() {
        return start;
    }

    public void setStart(LeaveRecordTime start) {
        this.start = start;
    }

    public LeaveRecordTime getEnd() {
        return end;
    }

    public void setEnd(LeaveRecordTime end) {
        this.end = end;
    }

}
