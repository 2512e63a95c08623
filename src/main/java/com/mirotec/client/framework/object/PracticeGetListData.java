/*
 * Holds a list of PracticeGetListDataItem plus a PracticeGetListDataMore in more; both are stored
 * and returned by reference and are null until set.
 */
package com.mirotec.client.framework.object;

import java.util.List;

public class PracticeGetListData {

    private List<PracticeGetListDataItem> items;
    private PracticeGetListDataMore more;

    public PracticeGetListDataMore getMore() {
        return more;
    }

    public void setMore(PracticeGetListDataMore more) {
        this.more = more;
    }

    public List<PracticeGetListDataItem> getItems() {
        return items;
    }

    public void setItems(List<PracticeGetListDataItem> items) {
        this.items = items;
    }
}
