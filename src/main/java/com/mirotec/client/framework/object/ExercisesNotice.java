/*
 * Plain data holder for one exercise notice: ids, a course name, two text fields, several integer
 * fields, a reply-close time string and a nested teacher object. Every field is private and
 * reached only through its getter and setter, with no checks, copying or derived state. Each
 * getter therefore returns exactly what was last set, or the type default (0 or null).
 */
package com.mirotec.client.framework.object;

public class ExercisesNotice {
    private int class_id;
    private String course_name;
    private String index_words;
    private String notice_words;
    /**
     * pics and voice hold plain ints here, unlike the media objects such as VoiceData used by
     * other holders in this package.
     */
    private int pics;
    private int voice;
    private int reply_close;
    private int status;
    private int eid;
    private int etype;
    
    /**
     * Kept as a String, not a number, so any parsing of this time is left to callers; it stays
     * null until set.
     */
    private String reply_close_ctime;

    /**
     * The getter returns the same instance that was set, so changes made through it show up in
     * this notice too.
     */
    private TeacherDataObject teacher;

    public String getIndex_words() {
        return index_words;
    }

    public void setIndex_words(String index_words) {
        this.index_words = index_words;
    }

    public String getNotice_words() {
        return notice_words;
    }

    public void setNotice_words(String notice_words) {
        this.notice_words = notice_words;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public int getReply_close() {
        return reply_close;
    }

    public void setReply_close(int reply_close) {
        this.reply_close = reply_close;
    }

    public String getReply_close_ctime() {
        return reply_close_ctime;
    }

    public void setReply_close_ctime(String reply_close_ctime) {
        this.reply_close_ctime = reply_close_ctime;
    }

    public int getVoice() {
        return voice;
    }

    public void setVoice(int voice) {
        this.voice = voice;
    }

    public int getPics() {
        return pics;
    }

    public void setPics(int pics) {
        this.pics = pics;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public TeacherDataObject getTeacher() {
        return teacher;
    }

    public void setTeacher(TeacherDataObject teacher) {
        this.teacher = teacher;
    }

    public int getEid() {
        return eid;
    }

    public void setEid(int eid) {
        this.eid = eid;
    }

    public int getEtype() {
        return etype;
    }

    public void setEtype(int etype) {
        this.etype = etype;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }
    
}
