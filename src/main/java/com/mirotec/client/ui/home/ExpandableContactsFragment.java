/*
 * A base fragment for a two-level contact list: groups whose children are members, shown in a
 * pull-to-refresh expandable list with an optional multi-select mode. onCreate reads the launching
 * intent and calls the subclass hooks loadData then buildItems, which fill groups and
 * childrenByGroup. onCreateView wires the list once, and onResume builds or refreshes the adapter
 * and the select-all header. Selection is kept in three places that must stay in step: each
 * ItemInfo's enabled flag, selectedChildren (group id to selected child ids) and checkedGroups
 * (ids of fully selected groups). Both group and child ids come from ItemInfo.getViewType(), and
 * every selection change ends with refreshList and updateSelectionHeader.
 */
package com.mirotec.client.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.BaseContactAdapter;
import com.mirotec.client.framework.adapter.ExpandableContactAdapter;
import com.mirotec.client.framework.util.ContactComparator;
import com.mirotec.client.framework.util.PinyinHelper;
import com.mirotec.client.ui.NetworkCallbackFragment;
import com.mirotec.client.ui.widget.ContactTag;
import com.mirotec.client.ui.widget.ItemInfo;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply loadData, buildItems and handleChildClick; the adapter reports check clicks
 * back through onCheckClick because setAdapterListener registers this fragment as its listener.
 */
public abstract class ExpandableContactsFragment extends NetworkCallbackFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener,
        BaseContactAdapter.ContactActionListener, PullToRefreshBase.OnRefreshListener<ExpandableListView> {

    private static final String TAG = ExpandableContactsFragment.class.getSimpleName();

    //0: students are restored from the default selection, otherwise teachers
    public int listMode;

    private int counter = 0;
    //the adapter defines how data is presented
    public ExpandableContactAdapter adapter = null;
    //contains group items
    public ArrayList<ItemInfo> groups = new ArrayList<ItemInfo>();
    //contains children items of each group, the key is group id
    public Map<Integer, List<ItemInfo>> childrenByGroup = new HashMap<Integer, List<ItemInfo>>();
    //contains group ids which are checked, comes from a group are clicked or all children are toggled singly
    public ArrayList<Integer> checkedGroups = new ArrayList<Integer>();
    //contains ids of all selected children, key is group id, items is the ids of children under this group
    public Map<Integer, List<Integer>> selectedChildren = new HashMap<Integer, List<Integer>>();
    //class id
    public int classId = -1;
    //whether current class belongs to the user
    public boolean chargeClass = false;
    //alert ids passed in by the caller
    public List<Integer> alertIds = null;
    //whether is kindergarten class
    public boolean kindergartenClass = false;
    //whether is select recipients
    public boolean selectMode = false;
    //action type from other activity
    public int actionType = 16;
    //choose all or cancel
    public View selectorView = null;
    public TextView chooseAllText = null;
    public TextView chooseSendText = null;
    //ids selected by default
    public List<Integer> defaultSelectIds = null;
    //show how many members are selected
    public TextView selectedCountText = null;
    //pinyin tool
    public PinyinHelper pinyinUtils = null;
    //for sorting members
    public ContactComparator memberComparator = null;
    //whether to restore the selection status of last activity
    private boolean needsRestoreSelection = false;
    //contains ids of previous selected students
    public ArrayList<Integer> defaultSelectStudents = null;
    //contains ids of previous selected teachers
    public ArrayList<Integer> defaultSelectTeachers = null;


    public PullToRefreshExpandableListView pullToRefreshList = null;
    public ExpandableListView expandableList = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Helpers are set before loading so subclass build code can sort with memberComparator,
        // and the intent is read before onLoadData because item building depends on selectMode.
        pinyinUtils = PinyinHelper.getInstance();
        memberComparator = new ContactComparator();
        onHandleIntent(getActivity().getIntent());
        onLoadData();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Missing extras fall back to -1 and false, and the alert id list stays null when absent.
        classId = intent.getIntExtra("class_id", -1);
        chargeClass = intent.getBooleanExtra("charge_class", false);
        kindergartenClass = intent.getBooleanExtra("kindergarten_class", false);
        alertIds = intent.getIntegerArrayListExtra("alert_ids");

        selectMode = intent.getBooleanExtra("select_mode", false);
        // Default selections are read only in select mode; needsRestoreSelection defers applying
        // them until refreshList, after the subclass has filled childrenByGroup.
        if (selectMode) {
            defaultSelectIds = intent.getIntegerArrayListExtra("default_select_ids");
            defaultSelectStudents = intent.getIntegerArrayListExtra("default_select_students");
            defaultSelectTeachers = intent.getIntegerArrayListExtra("default_select_teachers");
            if (defaultSelectStudents != null || defaultSelectTeachers != null)
                needsRestoreSelection = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The inflated root is kept across view recreation. It has to be detached from its old
        // parent before it is returned, or adding it again fails.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_expandable_contacts_base, container, false);
            // Listeners, the selector and the footer are set up only on first inflation, so the
            // selector stub is inflated once.
            onRefreshView();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onRefreshView() {
        super.onRefreshView();
        if (rootView != null) {
            pullToRefreshList = (PullToRefreshExpandableListView) rootView.findViewById(R.id.contact_list);
            pullToRefreshList.setOnRefreshListener(this);
            expandableList = pullToRefreshList.getRefreshableView();

            expandableList.setOnItemClickListener(this);
            // A null group indicator hides the default expand arrow.
            expandableList.setGroupIndicator(null);
            expandableList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider_height));

            // In select mode the select-all bar is inflated with the send text hidden and the
            // count shown; the child click listener is set only otherwise, so handleChildClick is
            // never reached while selecting.
            if (selectMode) {
                ViewStub selectorStub = (ViewStub) rootView.findViewById(R.id.contact_selector_stub);
                selectorView = selectorStub.inflate();
                chooseAllText = (TextView) selectorView.findViewById(R.id.choose_all);
                chooseSendText = (TextView) selectorView.findViewById(R.id.choose_send);
                chooseSendText.setVisibility(View.INVISIBLE);
                selectedCountText = (TextView) selectorView.findViewById(R.id.selected_count);
                selectedCountText.setVisibility(View.VISIBLE);
                chooseAllText.setOnClickListener(this);

                LayoutInflater mInflater = LayoutInflater.from(getActivity());
                // Inflated without a parent, then added as a footer with its divider suppressed.
                View footer = mInflater.inflate(R.layout.expandable_list_footer, null);
                expandableList.addFooterView(footer);
                expandableList.setFooterDividersEnabled(false);
            } else {
                expandableList.setOnChildClickListener(this);
            }

            // The pull-to-refresh list shows this view when the adapter has no items.
            View emptyView = rootView.findViewById(R.id.contact_empty);
            pullToRefreshList.setEmptyView(emptyView);
        }
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        // loadData runs before buildItems so subclasses can build items from what was just loaded.
        loadData();
        buildItems();
    }

    public abstract void loadData();

    public abstract void buildItems();

    public abstract boolean handleChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id);

    @Override
    public void onResume() {
        super.onResume();
        Log.d("STMC", "ExpandableContactsFragment onResume");
        // refreshList comes first so any restored selection is in place before the header counts
        // it.
        refreshList();
        updateSelectionHeader();
    }

    private void updateSelectionHeader() {
        if (selectMode) {
            // E.g. two groups of 3 and 2 children, all checked, switch the label to the cancel
            // text and give a selected count of 5.
            if (isAllSelected())
                chooseAllText.setText(R.string.handbook_choose_all_cancel_text);
            else
                chooseAllText.setText(R.string.handbook_choose_all_text);

            selectedCountText.setText(
                    getResources().getString(R.string.already_selected, getTotalSelectedCount()));
        }
    }

    protected void refreshList() {
        // Restoration waits until here because the subclass fills childrenByGroup during onCreate.
        if (needsRestoreSelection)
            restoreSelection();
        if (selectMode && groups.size() == 0)
            selectorView.setVisibility(View.GONE);

        // The adapter is created only once the list view exists; later calls hand it the current
        // lists and notify it.
        if (adapter == null && expandableList != null) {
            adapter = new ExpandableContactAdapter(getActivity(), groups, childrenByGroup);
            expandableList.setAdapter(adapter);
            //only have one class, so expand
            if (groups.size() == 1)
                expandableList.expandGroup(0);
            setAdapterListener();
        } else if (adapter != null) {
            adapter.setData(groups, childrenByGroup);
            adapter.notifyDataSetChanged();
            if (groups.size() == 1)
                expandableList.expandGroup(0);
        }
    }

    /* restore the select status of last activity */
    public void restoreSelection() {
        // Cleared first, so repeated refreshList calls do not add the same ids a second time.
        needsRestoreSelection = false;

        Set<Integer> keys = childrenByGroup.keySet();
        for (Integer key : keys) {
            List<ItemInfo> children = childrenByGroup.get(key);
            for (ItemInfo child : children) {
                // listMode 0 matches children against the student list; any other mode, and also
                // mode 0 when no student list was given, matches against the teacher list.
                if (listMode == 0 && defaultSelectStudents != null) {
                    if (defaultSelectStudents.contains(child.getViewType())) {
                        List<Integer> selected = getSelectedChildren(key);
                        // A match is recorded both in selectedChildren and as the child's enabled
                        // flag.
                        selected.add(child.getViewType());
                        child.setEnabled(true);
                    }
                } else {
                    if (defaultSelectTeachers != null && defaultSelectTeachers.contains(child.getViewType())) {
                        List<Integer> selected = getSelectedChildren(key);
                        selected.add(child.getViewType());
                        child.setEnabled(true);
                    }
                }
            }
            ItemInfo group = findGroupById(key);
            // A group whose selected count equals its child count is checked: 3 of 3 gives checked
            // and "3/3", while 1 of 3 leaves it unchecked but expanded with "1/3". A group with no
            // children also counts as full, since 0 equals 0.
            if (getSelectedCount(key) == getChildCount(key)) {
                checkedGroups.add(key);
                if (group != null)
                    group.setEnabled(true);
                updateCountText(group);
            } else if (getSelectedCount(key) > 0) {
                if (group != null) {
                    group.setEnabled(false);
                    group.setExpanded(true);
                }
                updateCountText(group);
            }
        }
    }

    /* if all groups are checked */
    public boolean isAllSelected() {
        // Fewer checked groups than groups means at least one is not full; with no groups at all
        // the method returns true.
        if (checkedGroups.size() < groups.size())
            return false;

        // Each checked group is also re-counted, so a group left in checkedGroups with fewer
        // selections than children still reads as not all selected.
        for (Integer group : checkedGroups) {
            if (getSelectedCount(group) < getChildCount(group))
                return false;
        }
        return true;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
    }

    /**
     * Ends the pull-to-refresh indicator; the list is null until onRefreshView has found it, and
     * onRefresh itself does nothing in this class.
     */
    public void completeRefresh() {
        if (pullToRefreshList != null)
            pullToRefreshList.onRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        Log.d("STMC", "onItemClick:" + position);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {

        // Reached only outside select mode, since the child click listener is registered only
        // then.
        return handleChildClick(parent, v, groupPosition, childPosition, id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_all:
                // The action follows the current label: the select-all text means select
                // everything, and any other text means clear everything.
                boolean isSelectAll = chooseAllText.getText().equals(
                        getResources().getString(R.string.handbook_choose_all_text));
                selectAll(isSelectAll);
                break;
        }
    }

    /* select all class or cancel */
    private void selectAll(boolean checked) {
        // Both selection stores are rebuilt from scratch, so no partial selections survive either
        // branch.
        checkedGroups.clear();
        selectedChildren.clear();
        List<Integer> selected = null;
        for (ItemInfo classItem : groups) {
            classItem.setEnabled(checked);
            // Expanded is cleared on every group because no group is partly selected after this.
            classItem.setExpanded(false);
            if (checked) {
                checkedGroups.add(classItem.getViewType());
                // getSelectedChildren stores a new empty list for the group, which the child loop
                // then fills.
                selected = getSelectedChildren(classItem.getViewType());
            }
            List<ItemInfo> children = getChildren(classItem.getViewType());
            for (ItemInfo handbook : children) {
                handbook.setEnabled(checked);
                if (checked && selected != null)
                    selected.add(handbook.getViewType());
            }
            updateCountText(classItem);
        }
        refreshList();
        updateSelectionHeader();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Helpers are dropped on destroy; GroupContactsFragment checks memberComparator for null
        // before sorting.
        pinyinUtils = null;
        memberComparator = null;
    }

    public void setAdapterListener() {
        if (adapter != null)
            adapter.setListener(this);
    }

    public ItemInfo getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * Linear search by view type id; returns null when no group has that id.
     */
    public ItemInfo findGroupById(int classId) {
        ItemInfo targetGroup = null;
        for (ItemInfo group : groups) {
            if (group.getViewType() == classId) {
                targetGroup = group;
                break;
            }
        }
        return targetGroup;
    }

    /**
     * Positions are list indexes; children are looked up through the group's view type, so
     * childrenByGroup must be keyed by the same id.
     */
    public ItemInfo getChild(int groupPosition, int childPosition) {
        ItemInfo classGroup = getGroup(groupPosition);
        List<ItemInfo> classChild = childrenByGroup.get(classGroup.getViewType());
        return classChild.get(childPosition);
    }

    public List<ItemInfo> getChildren(int classId) {
        return childrenByGroup.get(classId);
    }

    /**
     * Zero when the group has no entry in childrenByGroup.
     */
    public int getChildCount(int classId) {
        List<ItemInfo> children = childrenByGroup.get(classId);
        return children != null ? children.size() : 0;
    }

    /**
     * Creates and stores an empty list on first use so callers can add to the result directly;
     * getSelectedCount, by contrast, never adds an entry.
     */
    public List<Integer> getSelectedChildren(int classId) {
        List<Integer> selected = selectedChildren.get(classId);
        if (selected == null) {
            selected = new ArrayList<Integer>();
            selectedChildren.put(classId, selected);
        }
        return selected;
    }

    public int getSelectedCount(int classId) {
        List<Integer> selected = selectedChildren.get(classId);
        return selected != null ? selected.size() : 0;
    }

    /**
     * Sums over every group that has a selection list, including empty ones created by
     * getSelectedChildren.
     */
    public int getTotalSelectedCount() {
        int totalCount = 0;
        Set<Integer> keys = selectedChildren.keySet();
        for (Integer key : keys) {
            totalCount += getSelectedCount(key);
        }
        return totalCount;
    }

    /* group/child checked or unchecked event */
    @Override
    public void onCheckClick(View v) {
        // The tag on the clicked view tells a child from a group and carries its positions.
        ContactTag tag = (ContactTag) v.getTag();
        Log.d("STMC", "onItemCheck:" + tag.getPosition() + " " + tag.getGroupPosition()+ ":" + tag.getChildPosition());
        if (tag.isChild()) {
            ItemInfo child = getChild(tag.getGroupPosition(), tag.getChildPosition());
            ItemInfo group = getGroup(tag.getGroupPosition());
            List<Integer> selected = getSelectedChildren(group.getViewType());
            // The child's enabled flag is read as its new state: enabled adds its id, otherwise
            // the id is removed, the Integer cast making that a removal by value rather than by
            // index.
            if (child.isEnabled())
                selected.add(child.getViewType());
            else
                selected.remove((Integer) child.getViewType());
            //check if the group should be checked and expanded
            int childCount = getChildCount(group.getViewType());
            // Worked case: a group of 3 with 2 selected is unchecked, dropped from checkedGroups
            // and marked expanded, text "2/3"; selecting the third makes 3 equal 3, so the group
            // is checked, added once and collapsed.
            if (selected.size() < childCount) {
                group.setEnabled(false);
                // Cast to Integer so the id is removed by value and not used as an index.
                checkedGroups.remove((Integer) group.getViewType());
                if (selected.size() > 0)
                    group.setExpanded(true);
                else
                    group.setExpanded(false);
            } else if (selected.size() == childCount) {
                group.setEnabled(true);
                if (!checkedGroups.contains(group.getViewType()))
                    checkedGroups.add(group.getViewType());
                group.setExpanded(false);
            }
            updateCountText(group);
        } else {
            // A group click applies the group's current enabled flag to all of its children and
            // clears its expanded mark.
            ItemInfo group = getGroup(tag.getPosition());
            group.setExpanded(false);
            setGroupSelected(group.getViewType(), group.isEnabled());
            updateCountText(group);
        }
        refreshList();
        updateSelectionHeader();
    }

    /**
     * Only in select mode; writes "selected/total", e.g. "2/5", into the group's text.
     */
    public void updateCountText(ItemInfo group) {
        if (selectMode) {
            StringBuilder sb = new StringBuilder();
            sb.append(getSelectedCount(group.getViewType()))
                    .append("/").append(getChildCount(group.getViewType()));
            group.setText(sb.toString());
        }
    }

    /* set group's children status */
    private void setGroupSelected(int groupId, boolean selected) {
        List<ItemInfo> children = getChildren(groupId);
        List<Integer> selectedIds = getSelectedChildren(groupId);
        // Earlier selections are cleared first, so selecting rebuilds the full id list without
        // duplicates and deselecting leaves it empty.
        selectedIds.clear();
        if (selected) {
            // The contains check keeps each group id in checkedGroups at most once.
            if (!checkedGroups.contains(groupId))
                checkedGroups.add(groupId);
        } else
            checkedGroups.remove((Integer) groupId);
        for (ItemInfo child : children) {
            child.setEnabled(selected);
            if (selected)
                selectedIds.add(child.getViewType());
        }
    }

    public String getLetterIndex(String pinyin) {
        // Locale.ENGLISH keeps upper-casing independent of the device locale; only a single letter
        // A to Z is kept, and anything else, such as a digit or more than one character, becomes
        // "#".
        String letter = PinyinHelper.getPinyinInitial(pinyin).toUpperCase(Locale.ENGLISH);
        return letter.matches("[A-Z]") ? letter : "#";
    }

    /**
     * Returns the live map, not a copy, so callers see and can change this fragment's selection.
     */
    public Map<Integer, List<Integer>> getSelectedChildrenMap() {
        return selectedChildren;
    }

    /**
     * Remind, call and chat actions do nothing in this class.
     */
    @Override
    public void onRemindClick(View v) {
    }

    @Override
    public void onCallClick(View v) {
    }

    @Override
    public void onChatClick(View v) {
    }

}
