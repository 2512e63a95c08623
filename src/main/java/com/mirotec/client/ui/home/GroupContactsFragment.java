/*
 * Fills the expandable contact list with the notice groups of the current action target, each
 * group's children being that group's members. loadData reads the notice groups, and buildItems
 * turns each one into a group item keyed by group id after loadMembers has stored its sorted
 * member items in childrenByGroup. The fragment runs in teacher list mode, so restored selections
 * are matched against the default teacher ids, and child clicks are left unhandled.
 */
package com.mirotec.client.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.NoticeGroupsInfo;
import com.mirotec.client.framework.object.NoticeGroupsMembersInfo;
import com.mirotec.client.framework.object.teacher.GroupMemberInfo;
import com.mirotec.client.ui.widget.ItemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupContactsFragment extends ExpandableContactsFragment {

    private List<NoticeGroupsInfo> noticeGroups = new ArrayList<NoticeGroupsInfo>();
    private Map<Integer, List<GroupMemberInfo>> groupMembers = new HashMap<Integer, List<GroupMemberInfo>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which loads and builds items; any value other than 0 makes
        // restoreSelection use the teacher id list.
        listMode = 1;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadData() {
        noticeGroups = getDatabase().loadNoticeGroups(EdugateApplication.getCurrentActionTarget());
        for (NoticeGroupsInfo group : noticeGroups) {
            List<GroupMemberInfo> members = getDatabase().getGroupMembers(group.getGroupId());
            groupMembers.put(group.getGroupId(), members);
        }
    }

    @Override
    public void buildItems() {
        // Clearing keeps the existing list object and drops groups from an earlier build.
        if (groups == null)
            groups = new ArrayList<ItemInfo>();
        else
            groups.clear();

        if (noticeGroups != null) {
            for (NoticeGroupsInfo group : noticeGroups) {
                // Members are loaded first because updateCountText below counts this group's
                // children in childrenByGroup.
                loadMembers(group);
                ItemInfo item = new ItemInfo();
                item.setIconRes(4);
                item.setHighlighted(false);
                item.setLabel(getString(R.string.notify_group_teacher));
                item.setSelected(false);
                item.setTitle(group.getLogo());
                item.setSubtitle(group.getName());
                // The group id doubles as the view type, which the base class uses as the key into
                // childrenByGroup and selectedChildren.
                item.setViewType(group.getGroupId());
                if (selectMode) {
                    item.setCount(34);
                    // The text becomes "selected/total", e.g. "0/5" while nothing is selected yet.
                    updateCountText(item);
                } else {
                    item.setCount(4);
                }

                groups.add(item);
            }
        }
    }

    private void loadMembers(NoticeGroupsInfo group) {
        List<NoticeGroupsMembersInfo> members =
                getDatabase().getNoticeGroupMembers(EdugateApplication.getCurrentActionTarget(),
                        group.getGroupId(), null);
        List<ItemInfo> children = new ArrayList<ItemInfo>();

        for (NoticeGroupsMembersInfo member : members) {
            ItemInfo item = new ItemInfo();
            item.setViewType(member.getMemberId());
            if (selectMode)
                item.setCount(32);
            else
                item.setCount(1);
            // The index letter comes from the member name; initials outside A to Z fall under "#".
            item.setLabel(getLetterIndex(member.getName()));
            item.setSelected(true);
            item.setTitle(member.getHead());
            item.setHint(member.getMobile());
            item.setSubtitle(member.getName());
            // Only members whose actived value is 1 are marked visible.
            item.setVisible(member.getActived() == 1);

            children.add(item);
        }
        // The comparator is null after onDestroy, in which case the query order is kept.
        if (memberComparator != null)
            Collections.sort(children, memberComparator);
        childrenByGroup.put(group.getGroupId(), children);
    }

    @Override
    public boolean handleChildClick(ExpandableListView parent, View v, int groupPosition,
                                    int childPosition, long id) {
        // Returning false leaves child clicks unhandled.
        return false;
    }

}
