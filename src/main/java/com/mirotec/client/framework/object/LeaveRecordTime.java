/*
 * Two string fields, time_hi and time_region, kept as given with no parsing; each stays null until
 * set.
 */
package com.mirotec.client.framework.object;

public class LeaveRecordTime {
    private String time_hi;
    private String time_region;

    public String getTime_hi() {
        return time_hi;
    }

    public void setTime_hi(String time_hi) {
        this.time_hi = time_hi;
    }

    public String getTime_region() {
        return time_region;
    }

    public void setTime_region(String time_region) {
        this.time_region = time_region;
    }

}
