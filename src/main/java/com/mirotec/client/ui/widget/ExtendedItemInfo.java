/*
 * Item data that adds a sort order, caption, note, link and badge count to the fields inherited
 * from ItemInfo. Each value is stored and returned as given, with no checks.
 */
package com.mirotec.client.ui.widget;

public class ExtendedItemInfo extends ItemInfo {
    private int sortOrder;
    private String caption;
    private String note;
    private String link;
    private int badgeCount;

    public int getSortOrder() {
        return sortOrder;
    }

    public String getCaption() {
        return caption;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }
}
