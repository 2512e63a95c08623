/*
 * Holds a list of SpaceItem together with can_edit and has_more ints, a class id and a newspaper
 * string. All are plain fields; setters store references as given, and nothing is copied or
 * checked.
 */
package com.mirotec.client.framework.object;

import java.util.List;

public class SpaceData {
    /**
     * The list returned by getFeed_list is the same object the setter received, so changes made
     * through either reference show in both.
     */
    private List<SpaceItem> feed_list ;
    private int can_edit;
    private int has_more;
    private int classId;
    private String newspaper;

    public String getNewspaper() {
        return newspaper;
    }

    public void setNewspaper(String newspaper) {
        this.newspaper = newspaper;
    }

    public List<SpaceItem> getFeed_list() {
        return feed_list;
    }

    public void setFeed_list(List<SpaceItem> feed_list) {
        this.feed_list = feed_list;
    }

    public int getCan_edit() {
        return can_edit;
    }

    public void setCan_edit(int can_edit) {
        this.can_edit = can_edit;
    }

    public int getHas_more() {
        return has_more;
    }

    public void setHas_more(int has_more) {
        this.has_more = has_more;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }
}
