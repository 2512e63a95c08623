/*
 * Per-class row of a homework group list, extending GroupItemInfo with the class name, four
 * counters and three boolean switches. All values are set and read through accessors with no
 * checks. Counts can be any int, and nothing ties one count to another.
 */
package com.mirotec.client.framework.object;

public class HomeworkClassItemInfo extends GroupItemInfo {
    /**
     * Null until setClassName is called.
     */
    private String className;
    // 已发送
    private int sendCount;
    // 已收到
    private int replyCount;
    // 已批阅
    private int markCount;
    // 已阅读
    private int readCount;
    // 本班作业是否启用回复
    private boolean enableReply;
    // 本班是否启用提醒
    private boolean alert;
    // 本班级是否可提醒
    private boolean canRemind;

    /**
     * Each instance fixes its group type to 1 at construction, so code that branches on getType()
     * can tell this row kind apart without instanceof.
     */
    public HomeworkClassItemInfo() {
        setType(1);
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String name) {
        className = name;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getMarkCount() {
        return markCount;
    }

    public void setMarkCount(int markCount) {
        this.markCount = markCount;
    }

    public boolean isAlert() {
        return alert;
    }

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public boolean isEnableReply() {
        return enableReply;
    }

    public void setEnableReply(boolean enableReply) {
        this.enableReply = enableReply;
    }

    public boolean isCanRemind() {
        return canRemind;
    }

    public void setCanRemind(boolean canRemind) {
        this.canRemind = canRemind;
    }
}
