/*
 * Carries display data for one content item as a plain mutable bean: title, body and time text,
 * icon, extra and name strings, and numeric type, status, count, rating and position. Every getter
 * returns exactly what its matching setter last stored, with no validation, copying or derived
 * values. Unset strings read as null and unset numbers as zero.
 */
package com.mirotec.client.ui.widget;

public class ContentInfo {

    private String title;// 标题
    private String content;// 内容
    private String time;// 时间
    private String icon;
    private String extra;
    private int type;
    private int status;
    private int count;
    /**
     * Stored as a float, so fractional values such as 3.5 survive; no range is enforced.
     */
    private float rating;
    private int position;

    private String name;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }
}
