// Replacement for the relocated kankan wheel library: a date, an hour or a minute as a wheel item (hours past 23 and minutes past 59 wrap).
package com.quanenix.kankan.wheel.widget;

public class DateObject {
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private int year;
    private int month;
    private int day;
    private int week;
    private int hour;
    private int minute;
    private String listItem;

    /** A date; month runs 1 to 12 and week is a Calendar.DAY_OF_WEEK. */
    public DateObject(int year, int month, int day, int week) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.week = week;
        this.listItem = String.format("%02d月%02d日 %s", month, day, WEEK[(week + 6) % 7]);
    }

    /** An hour (isHourType) or a minute; -1 stands for the unused one. */
    public DateObject(int hour, int minute, boolean isHourType) {
        if (isHourType) {
            this.hour = hour % 24;
            this.listItem = String.format("%02d时", this.hour);
        } else {
            this.minute = minute % 60;
            this.listItem = String.format("%02d分", this.minute);
        }
    }

    public DateObject(int hour) {
        this(hour, -1, true);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getWeek() {
        return week;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public String getListItem() {
        return listItem;
    }
}
