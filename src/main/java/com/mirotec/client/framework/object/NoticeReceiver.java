/*
 * Targets of a notice, as held in MySentNoticeData.target: a school id plus ClassesReceiver and
 * GroupReceiver lists. The lists are stored and returned as given, so either may be null or empty,
 * and callers need to check before use.
 */
package com.mirotec.client.framework.object;

import com.mirotec.client.ui.object.ClassesReceiver;
import com.mirotec.client.ui.object.GroupReceiver;

import java.util.List;

public class NoticeReceiver {
    private int school_id;
    private List<ClassesReceiver> classes;
    private List<GroupReceiver> groups;

    public int getSchool_id() {
        return school_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public List<ClassesReceiver> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassesReceiver> classes) {
        this.classes = classes;
    }

    public List<GroupReceiver> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupReceiver> groups) {
        this.groups = groups;
    }

}
