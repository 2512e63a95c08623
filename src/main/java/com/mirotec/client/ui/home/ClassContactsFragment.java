/*
 * Shows the classes of the current action target as expandable groups, with each class's students
 * as the child rows. loadData fills classes from the database and stores each class's classmates
 * in studentsByClass. buildItems then walks classes, putting each class's child rows into
 * childrenByGroup under its class id and adding one group item to groups. The count field of each
 * item marks the mode: 4 when browsing, 34 for groups and 32 for children in select mode.
 * handleChildClick acts only on 4, which opens a chat. loadData has to run before buildItems,
 * because classes stays null until loadData assigns it.
 */
package com.mirotec.client.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.framework.object.teacher.StudentInfo;
import com.mirotec.client.framework.util.PinyinHelper;
import com.mirotec.client.ui.widget.ItemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ClassContactsFragment extends ExpandableContactsFragment {

    /**
     * Assigned only in loadData; buildItems iterates over it.
     */
    private ArrayList<ClassInfo> classes = null;
    
    /**
     * Maps a class id to the classmates loaded for it in loadData; if a class id appears twice,
     * the later list replaces the earlier one.
     */
    private Map<Integer, List<StudentInfo>> studentsByClass = new HashMap<Integer, List<StudentInfo>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so the value is already in place for whatever the base
        // onCreate does.
        listMode = 0;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadData() {
        classes = new ArrayList<ClassInfo>();
        // The list is passed in and filled in place, not returned; the child comes from the
        // application-wide action target.
        getDatabase().loadClassesOfChild(EdugateApplication.getActionTargetValue(), classes, null);
        
        for (ClassInfo c : classes) {
            ArrayList<StudentInfo> students = getDatabase()
                    .loadClassmatesByClassAndChild(c.getClassId(), null, EdugateApplication.getActionTargetValue());
            studentsByClass.put(c.getClassId(), students);
        }
    }

    @Override
    public void buildItems() {
        // The same groups list is kept across rebuilds and emptied in place, so any holder of that
        // reference sees the new contents.
        if (groups == null) {
            groups = new ArrayList<ItemInfo>();
        } else {
            groups.clear();
        }
        for (ClassInfo c : classes) {
            // Children are built before the group is added, so childrenByGroup already has an
            // entry for this class id by the time the group exists.
            buildStudentItems(c);
            ItemInfo item = new ItemInfo();
            // viewType carries the class id, which openChat later sends as class_id.
            item.setViewType(c.getClassId());
            if (selectMode) {
                item.setCount(34);
                updateCountText(item);
            } else {
                item.setCount(4);
            }
            // With alertIds null or empty, clickability stays at the ItemInfo default; otherwise
            // only listed classes are clickable. For example, with alertIds {7}, class 7 is
            // clickable and class 8 is not.
            if (alertIds != null && !alertIds.isEmpty()) {
                if (alertIds.contains(c.getClassId())) {
                    item.setClickable(true);
                } else {
                    item.setClickable(false);
                }
            }
            item.setLabel(c.getGrade());
            item.setSelected(false);
            item.setTitle(c.getClassLogo());
            item.setSubtitle(c.getClassName());
            groups.add(item);
        }
    }

    private void buildStudentItems(ClassInfo info) {
        // Each class gets its own database query here, made with the same child id as in loadData.
        ArrayList<StudentInfo> students = getDatabase().loadClassmatesByClassAndChild(info.getClassId(), null, EdugateApplication.getActionTargetValue());
        List<ItemInfo> items = new ArrayList<ItemInfo>();
        getString(R.string.n_families);
        for (StudentInfo s : students) {
            ItemInfo item = new ItemInfo();
            // viewType carries the student id, which openChat sends as target_id.
            item.setViewType(s.getStudentId());
            // Browsing rows get 4 and select-mode rows get 32; since handleChildClick reacts only
            // to 4, rows in select mode never open a chat.
            if (!selectMode) {
                item.setCount(4);
            } else if (selectMode){
                item.setCount(32);
            }
            item.setTitle(s.getStudentLogo());
            item.setSubtitle(s.getStudentName());
            if (!selectMode) {
            }
            // Students whose actived is not 1 stay in the list but are hidden.
            item.setVisible(s.getActived() == 1);
            item.setSelected(false);
            // The label is the first pinyin letter in upper case. Anything that is not a single
            // A-Z letter becomes "#" and gets no summary. The summary is the formatted pinyin of
            // the name's first character only.
            String name = PinyinHelper.getFirstLetter(s.getStudentName()).toUpperCase(Locale.ENGLISH);
            if (name.matches("[A-Z]")) {
                item.setLabel(name);
                item.setSummary(PinyinHelper.formatPinyin(PinyinHelper.toPinyin(s.getStudentName().substring(0, 1))));
            } else {
                item.setLabel("#");
            }
            items.add(item);
        }
        // Without a comparator, rows keep the order the database returned them in.
        if (memberComparator != null) {
            Collections.sort(items, memberComparator);
        }
        childrenByGroup.put(info.getClassId(), items);
    }

    @Override
    public boolean handleChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        ItemInfo group = getGroup(groupPosition);
        ItemInfo item = getChild(groupPosition, childPosition);
        // Dispatches on the mode marker set in buildStudentItems.
        switch (item.getCount()) {
            case 4:
                this.openChat(group, item);
                break;
        }
        // Returns true even when nothing ran, so every child click counts as handled.
        return true;
    }

    private void openChat(ItemInfo group, ItemInfo item) {
        FragmentActivity activity = getActivity();
        int targetId = item.getViewType();
        String targetName = item.getSubtitle();
        // Inside ContactsActivity, the extras go into that activity's current intent and its
        // friends fragment is shown. Anywhere else, a new ContactsActivity is started with
        // contacts_type 3.
        if (activity instanceof ContactsActivity) {
            Intent intent = getActivity().getIntent();
            intent.putExtra("target_id", targetId);
            intent.putExtra("target_name", targetName);
            intent.putExtra("class_name", group.getSubtitle());
            intent.putExtra("class_id", group.getViewType());
            if (activity != null) {
                ((ContactsActivity) activity).showFriendsFragment(true);
            }
        } else {
            Intent intent = new Intent(activity, ContactsActivity.class);
            intent.putExtra("target_id", targetId);
            intent.putExtra("target_name", targetName);
            intent.putExtra("contacts_type", 3);
            intent.putExtra("class_name", group.getSubtitle());
            intent.putExtra("class_id", group.getViewType());
            startActivity(intent);
        }
    }

}
