/*
 * Groups a list of NotifyThreadListData under one NotificationFrom sender, both held by reference
 * with no copying.
 */
package com.mirotec.client.framework.object;

import java.util.List;

public class NotifyThreadData {
    private NotificationFrom from;
    private List<NotifyThreadListData> list;

    public NotificationFrom getFrom() {
        return from;
    }

    public void setFrom(NotificationFrom from) {
        this.from = from;
    }

    public List<NotifyThreadListData> getList() {
        return list;
    }

    public void setList(List<NotifyThreadListData> list) {
        this.list = list;
    }

}
