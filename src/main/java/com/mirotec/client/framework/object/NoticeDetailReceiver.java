/*
 * Receiver set for a notice detail: a school id with lists of classes and groups. It mirrors
 * NoticeReceiver, except that classes holds ClassesDetailReceiver instead of ClassesReceiver. Both
 * lists use types from the ui.object package and are held by reference.
 */
package com.mirotec.client.framework.object;

import com.mirotec.client.ui.object.ClassesDetailReceiver;
import com.mirotec.client.ui.object.GroupReceiver;

import java.util.List;

public class NoticeDetailReceiver {
    private int school_id;
    private List<ClassesDetailReceiver> classes;
    private List<GroupReceiver> groups;

    public int getSchool_id() {
        return school_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public List<ClassesDetailReceiver> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassesDetailReceiver> classes) {
        this.classes = classes;
    }

    public List<GroupReceiver> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupReceiver> groups) {
        this.groups = groups;
    }

}
