/*
 * Carries one leave entry: a school id, a long dkDate, start and end times each split into a Hi
 * part and a Region part, and a ym string. The only constructor takes all seven values, so every
 * instance starts with each field supplied by the caller. Any field can later be replaced through
 * its setter, and no accessor checks or converts what it stores.
 */
package com.mirotec.client.framework.object.teacher;

public class TeacherLeaveInfo {

    private int schoolId;
    /**
     * Kept as a raw long and returned unchanged, with no conversion or range check.
     */
    private long dkDate;
    /**
     * The four time strings are stored separately, and nothing here checks them against each other
     * or against dkDate.
     */
    private String startTimeHi;
    private String startTimeRegion;
    private String endTimeHi;
    private String endTimeRegion;
    /**
     * Stored independently of dkDate, so nothing in the class keeps the two consistent.
     */
    private String ym;

    /**
     * There is no no-argument constructor, so code that needs an instance must pass all seven
     * values; null strings are accepted and stored as given.
     */
    public TeacherLeaveInfo(int schoolId, long dkDate, String startTimeHi,
                            String startTimeRegion, String endTimeHi, String endTimeRegion,
                            String ym) {
        this.schoolId = schoolId;
        this.dkDate = dkDate;
        this.startTimeHi = startTimeHi;
        this.startTimeRegion = startTimeRegion;
        this.endTimeHi = endTimeHi;
        this.endTimeRegion = endTimeRegion;
        this.ym = ym;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public long getDkDate() {
        return dkDate;
    }

    public void setDkDate(long dkDate) {
        this.dkDate = dkDate;
    }

    public String getStartTimeHi() {
        return startTimeHi;
    }

    public void setStartTimeHi(String startTimeHi) {
        this.startTimeHi = startTimeHi;
    }

    public String getStartTimeRegion() {
        return startTimeRegion;
    }

    public void setStartTimeRegion(String startTimeRegion) {
        this.startTimeRegion = startTimeRegion;
    }

    public String getEndTimeHi() {
        return endTimeHi;
    }

    public void setEndTimeHi(String endTimeHi) {
        this.endTimeHi = endTimeHi;
    }

    public String getEndTimeRegion() {
        return endTimeRegion;
    }

    public void setEndTimeRegion(String endTimeRegion) {
        this.endTimeRegion = endTimeRegion;
    }

    public String getYm() {
        return ym;
    }

    public void setYm(String ym) {
        this.ym = ym;
    }


}
