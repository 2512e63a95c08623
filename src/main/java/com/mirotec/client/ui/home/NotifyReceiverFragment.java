/*
 * Lets the user pick notification receivers by class (mode 1) or by group (mode 2) and returns the
 * choice to the calling activity as intent extras. In onCreate, classes and groups are loaded from
 * the database and turned into ReceiverGroupItem rows, and each row's selected count is compared
 * against its total. The hosting NotifyReceiverActivity switches modes through onSelected, and
 * refreshList binds one shared adapter to the list for the current mode. Tapping a class or group
 * opens ContactsActivity for finer picking. Its result either updates the class count or, when
 * reported as sent, finishes at once with that single selection, while the action-bar button
 * collects every selection and finishes.
 */
package com.mirotec.client.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.ReceiverChildAdapter;
import com.mirotec.client.framework.adapter.ReceiverExpandableAdapter;
import com.mirotec.client.framework.object.GroupData;
import com.mirotec.client.framework.object.SimpleClassData;
import com.mirotec.client.ui.NetworkCallbackFragment;
import com.mirotec.client.ui.object.Classes;
import com.mirotec.client.ui.object.ClassesReceiver;
import com.mirotec.client.ui.object.Groups;
import com.mirotec.client.ui.object.ReceiverExpandItem;
import com.mirotec.client.ui.object.ReceiverGroupItem;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotifyReceiverFragment extends NetworkCallbackFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        ExpandableListView.OnGroupClickListener,
        NotifyReceiverActivity.OnSelectListener {
    private static final String TAG = NotifyReceiverFragment.class
            .getSimpleName();

    // 1 = classes, 2 = groups
    private int mode = 1;
    private ExpandableListView listView = null;
    private ReceiverExpandableAdapter adapter = null;
    /**
     * One row per class, item type 16; selected counts chosen students out of total.
     */
    private ArrayList<ReceiverGroupItem> classItems = null;
    /**
     * Child rows keyed by a class's position in classItems, read by setStudentSelected.
     */
    private SparseArray<ArrayList<ReceiverExpandItem>> studentItems = null;
    /**
     * One row per group, item type 8, with duplicates dropped while building.
     */
    private ArrayList<ReceiverGroupItem> groupItems = null;
    private List<GroupData> groups = null;
    private List<SimpleClassData> classes = null;
    /**
     * Handed to the database when classes are loaded, and read on submit, by class id, as the
     * student list for classes whose whole total is selected.
     */
    private SparseArray<List<Integer>> selectedStudents = new SparseArray<List<Integer>>();
    /**
     * Student ids picked in ContactsActivity, keyed by class id; used on submit for partly
     * selected classes and dropped when a class is deselected.
     */
    private SparseArray<List<Integer>> selectedStudentsByClass = new SparseArray<List<Integer>>();

    private View headerView = null;
    private TextView chooseAllView = null;
    private TextView chooseSendView = null;

    /**
     * The cast ties this fragment to NotifyReceiverActivity: it registers itself there to receive
     * mode switches.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((NotifyReceiverActivity) activity).setOnSelectListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data is loaded before any view exists, so the item lists are ready when onResume first
        // builds the adapter.
        onHandleIntent(getActivity().getIntent());
        onLoadData();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        // The lists are only created when absent, and buildClassItems appends without clearing, so
        // a second load adds its class rows to the existing ones.
        if (null == classItems) {
            classItems = new ArrayList<ReceiverGroupItem>();
        }
        if (null == studentItems) {
            studentItems = new SparseArray<ArrayList<ReceiverExpandItem>>();
        }
        loadClasses();
        loadGroups();
        // With neither classes nor groups there is nothing to pick, so the activity finishes with
        // result code 100 instead of showing an empty list.
        if ((null == classes || classes.isEmpty())
                && (null == groups || groups.isEmpty())) {
            showToastRes(R.string.no_recevier_can_receive);
            getActivity().setResult(100);
            getActivity().finish();
        } else {
            buildClassItems();
            buildGroupItems();
        }
    }

    private void loadClasses() {
        classes = getDatabase().loadSimpleClasses(
                EdugateApplication.getCurrentActionTarget(), selectedStudents);
    }

    private void loadGroups() {
        groups = getDatabase().getGroupList(
                EdugateApplication.getCurrentActionTarget());
    }

    private void buildClassItems() {
        if (null != classes && !classes.isEmpty()) {
            for (SimpleClassData data : classes) {
                ReceiverGroupItem item = new ReceiverGroupItem();
                // Every row starts with 0 selected, so nothing is chosen until the user acts.
                item.setItemType(16);
                item.setId(data.getId());
                item.setGroupName(data.getName());
                item.setTotal(data.getNum());
                item.setSelected(0);
                item.setViewMode(false);
                classItems.add(item);
            }
        }
    }

    private void buildGroupItems() {
        if (null != groups && !groups.isEmpty()) {
            if (null != groups && !groups.isEmpty()) {
                if (null == groupItems) {
                    groupItems = new ArrayList<ReceiverGroupItem>();
                } else {
                    groupItems.clear();
                }
                for (GroupData data : groups) {
                    ReceiverGroupItem item = new ReceiverGroupItem();
                    item.setItemType(8);
                    item.setId(data.getId());
                    item.setGroupName(data.getName());
                    item.setTotal(data.getNum());
                    item.setSelected(0);
                    item.setViewMode(false);

                    // skip groups already added with identical values
                    boolean hasSame = false;
                    for (ReceiverGroupItem exist : groupItems) {
                        if (exist.getItemType() == item.getItemType()
                                && exist.getId() == item.getId()
                                && exist.getGroupName().equals(
                                        item.getGroupName())
                                && exist.getTotal() == item.getTotal()) {
                            hasSame = true;
                            break;
                        }
                    }
                    if (!hasSame) {
                        groupItems.add(item);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_notify_receiver,
                    container, false);
            onRefreshView();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onRefreshView() {
        super.onRefreshView();
        if (rootView != null) {
            // A ViewStub can only be inflated once, so this relies on onCreateView calling
            // onRefreshView only when rootView is first created.
            headerView = ((ViewStub) rootView
                    .findViewById(R.id.contact_selector_stub)).inflate();
            chooseAllView = (TextView) headerView.findViewById(R.id.choose_all);
            chooseSendView = (TextView) headerView
                    .findViewById(R.id.choose_send);
            // Only the choose-all control is used here; the send control stays hidden but keeps
            // its space.
            chooseSendView.setVisibility(View.INVISIBLE);
            chooseAllView.setOnClickListener(this);

            listView = (ExpandableListView) rootView
                    .findViewById(R.id.notify_receiver);
            listView.setGroupIndicator(null);
            listView.setDivider(getResources().getDrawable(
                    R.drawable.list_divider_drawable));
            listView.setDividerHeight(getResources().getDimensionPixelSize(
                    R.dimen.list_divider_height));
            // Group taps are routed to onGroupClick, which opens ContactsActivity for that class
            // or group.
            listView.setOnGroupClickListener(this);
        }
    }

    private void setupTitle(int mode) {
        setActivityMode(8);
        setActivityTitleRes(R.string.notify_receiver_title);
        setActivityRightTextRes(R.string.hub_publish_sent);
        // The right-hand action-bar button goes to onClick, which submits the selection.
        setActivityRightClickListener(this);
    }

    private void refreshList(int mode) {
        // Falls back to whichever list has rows: with no classes it forces group mode, otherwise
        // with no groups it forces class mode. For example, mode 2 with an empty groupItems and
        // some classes becomes mode 1.
        if (null == classItems || classItems.isEmpty()) {
            this.mode = 2;
        } else if (null == groupItems || groupItems.isEmpty()) {
            this.mode = 1;
        }

        if (this.mode == 1) {
            // One adapter serves both modes; after the first call only its data is swapped and the
            // list notified.
            if (null == adapter) {
                adapter = new ReceiverExpandableAdapter(getActivity(),
                        classItems, null, createItemClickListener(), null);
                listView.setAdapter(adapter);
            } else {
                adapter.setData(classItems, null);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (null == adapter) {
                adapter = new ReceiverExpandableAdapter(getActivity(),
                        groupItems, null, createItemClickListener(), null);
                listView.setAdapter(adapter);

            } else {
                adapter.setData(groupItems, null);
                adapter.notifyDataSetChanged();
            }
        }

        // Tells the activity which tab is active and which tabs have rows, after any fallback
        // above.
        notifyActivityState(this.mode);

        // Every group is expanded after each rebind, so child rows stay visible.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set up before the list so the action bar is ready when the rows are bound.
        setupTitle(mode);
        refreshList(mode);
    }

    private View.OnClickListener createItemClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows attach a ReceiverTag to clicked views; childPosition -1 means the group row
                // itself was hit rather than one of its children.
                ReceiverTag tag = (ReceiverTag) v.getTag();
                Log.w(TAG, "group = " + tag.groupPosition);
                Log.w(TAG, "child = " + tag.childPosition);
                if (tag.childPosition == -1) {
                    applyTagSelection(tag);
                } else {
                    applyExpandSelection(tag);
                }
                // The choose-all label is recomputed after every toggle so it matches the new
                // state.
                boolean allSelected = isAllSelected();
                updateChooseAllText(allSelected);
            }
        };
    }

    private void applyTagSelection(ReceiverTag tag) {
        if (mode == 1) {
            // Action 1 selects and 3 deselects; any other action type leaves the row unchanged.
            switch (tag.actionType) {
                case 1:
                    setClassSelected(tag.groupPosition, true);
                    break;
                case 3:
                    setClassSelected(tag.groupPosition, false);
                    break;
            }
        } else {
            switch (tag.actionType) {
                case 1:
                    setGroupSelected(tag.groupPosition, true);
                    break;
                case 3:
                    setGroupSelected(tag.groupPosition, false);
                    break;
            }
        }
    }

    private void setClassSelected(int groupPosition, boolean select) {
        ReceiverGroupItem groupItem = classItems.get(groupPosition);
        int classid = groupItem.getId();
        int all = groupItem.getTotal();
        // A class is all or nothing here: selecting sets selected to total, and deselecting sets 0
        // and also drops any per-student picks kept for that class id, so submit cannot reuse
        // them.
        groupItem.setSelected(select ? all : 0);
        if (selectedStudentsByClass != null && !select) {
            selectedStudentsByClass.remove(classid);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setGroupSelected(int groupPosition, boolean select) {
        ReceiverGroupItem groupItem = groupItems.get(groupPosition);
        int all = groupItem.getTotal();
        groupItem.setSelected(select ? all : 0);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void applyExpandSelection(ReceiverTag tag) {
        // Child rows only act in class mode; in group mode nothing happens.
        if (mode == 1) {
            switch (tag.actionType) {
                case 1:
                    setStudentSelected(tag.groupPosition, tag.childPosition, true);
                    break;
                case 3:
                    setStudentSelected(tag.groupPosition, tag.childPosition, false);
                    break;
            }
        }
    }

    private void setStudentSelected(int groupPosition, int childPosition,
            boolean select) {
        ReceiverGroupItem groupItem = classItems.get(groupPosition);
        ArrayList<ReceiverExpandItem> childList = studentItems
                .get(groupPosition);
        ReceiverExpandItem childItem = childList.get(childPosition);

        int selected = groupItem.getSelected();
        int selectedInClass = childItem.getSelected();
        int total = childItem.getTotal();
        // The class count changes by the child's difference. With the class at 5 and a child at 2
        // of its 4, selecting gives 5 − 2 + 4 = 7 and the child becomes 4, while deselecting gives
        // 5 − 2 = 3 and the child becomes 0.
        groupItem.setSelected(select ? selected - selectedInClass + total
                : selected - selectedInClass);
        childItem.setSelected(select ? total : 0);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by the activity when the user switches tabs; refreshList may still override the mode
     * if the requested list is empty.
     */
    @Override
    public void onSelected(int mode) {
        this.mode = mode;
        refreshList(mode);
        updateChooseAllText(isAllSelected());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The right action-bar container submits, and choose_all flips every row of the
            // current mode between fully selected and empty.
            case R.id.action_bar_button_right_container:
                submit();
                break;
            case R.id.choose_all:
                if (isAllSelected()) {
                    deselectAll();
                } else {
                    selectAll();
                }
                break;
        }
    }

    /**
     * True only when every row of the current mode has selected equal to total; a null or empty
     * list, or an unknown mode, counts as all selected.
     */
    private boolean isAllSelected() {
        if (mode == 1) {
            if (null != classItems) {
                for (ReceiverGroupItem item : classItems) {
                    if (item.getTotal() != item.getSelected()) {
                        return false;
                    }
                }
            }
        } else if (mode == 2) {
            if (null != groupItems) {
                for (ReceiverGroupItem item : groupItems) {
                    if (item.getTotal() != item.getSelected()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Only the row counts change. A fully selected class is later submitted with selectedStudents,
     * so per-student picks are not consulted for it.
     */
    private void selectAll() {
        if (mode == 1) {
            for (ReceiverGroupItem item : classItems) {
                item.setSelected(item.getTotal());
            }
        } else if (mode == 2) {
            for (ReceiverGroupItem item : groupItems) {
                item.setSelected(item.getTotal());
            }
        }
        updateChooseAllText(true);
        refreshList(mode);
    }

    /**
     * Rows at 0 are skipped on submit, so any leftover entries in selectedStudentsByClass have no
     * effect on the result.
     */
    private void deselectAll() {
        if (mode == 1) {
            for (ReceiverGroupItem item : classItems) {
                item.setSelected(0);
            }
        } else if (mode == 2) {
            for (ReceiverGroupItem item : groupItems) {
                item.setSelected(0);
            }
        }
        updateChooseAllText(false);
        refreshList(mode);
    }

    private void updateChooseAllText(boolean all) {
        if (null != chooseAllView) {
            if (all) {
                chooseAllView.setText(R.string.handbook_choose_all_cancel_text);
            } else {
                chooseAllView.setText(R.string.handbook_choose_all_text);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The AdapterView carries its ReceiverChildAdapter as tag; the clicked position's id is
        // opened as a class in ContactsActivity.
        ReceiverChildAdapter adapter = (ReceiverChildAdapter) arg0.getTag();
        if (adapter != null) {
            int classid = adapter.getItemAt(arg2).getId();
            Log.w(TAG, "class id = " + classid);
            openContactsForClass(classid, false);
        }
    }

    /**
     * Ids of zero or below open nothing. Request code 260 marks a class pick so onActivityResult
     * can tell it apart from a group pick (274).
     */
    private void openContactsForClass(int classid, boolean isAllSelect) {
        if (classid > 0) {
            Intent intent = new Intent(getActivity(), ContactsActivity.class);
            intent.putExtra("contacts_type", 2);
            intent.putExtra("class_type", 1);
            intent.putExtra("target_id", classid);
            intent.putExtra("select_mode", true);
            startActivityForResult(intent, 260);
        }
    }

    /**
     * Same guard as for classes; the group name is passed along for display, and request code 274
     * identifies the result.
     */
    private void openContactsForGroup(int groupid, String name) {
        if (groupid > 0) {
            Intent intent = new Intent(getActivity(), ContactsActivity.class);
            intent.putExtra("contacts_type", 4);
            intent.putExtra("group_type", 2);
            intent.putExtra("target_type", 2);
            intent.putExtra("select_mode", true);
            intent.putExtra("target_id", groupid);
            intent.putExtra("target_name", name);
            startActivityForResult(intent, 274);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Class pick: stores the returned ids under the class id and sets the row's selected count
        // to how many there are, for example 3 ids make it 3 of its total, while a missing list
        // sets 0. If the contacts screen reports the notice as already sent, this screen finishes
        // with just that class.
        if (requestCode == 260
                && resultCode == Activity.RESULT_OK) {
            boolean isSent = data.getBooleanExtra("is_sent", false);
            int classId = data.getIntExtra("target_id", -1);
            ArrayList<Integer> Ids = data.getIntegerArrayListExtra("select_ids");
            selectedStudentsByClass.put(classId, Ids);
            // Every row with a matching id is updated, not only the first.
            for (ReceiverGroupItem item : classItems) {
                if (item.getId() == classId) {
                    item.setSelected(null == Ids ? 0 : Ids.size());
                }
            }
            updateChooseAllText(isAllSelected());
            if (isSent) {
                finishWithClassResult(classId, Ids);
            }
        } else if (requestCode == 274 && resultCode == Activity.RESULT_OK) {
            boolean isSent = data.getBooleanExtra("is_sent", false);
            int groupId = data.getIntExtra("target_id", -1);
            ArrayList<Integer> Ids = data.getIntegerArrayListExtra("select_ids");
            if (isSent) {
                finishWithClassResult(groupId, Ids);
            }
        }
    }

    /**
     * Builds the result extras for the current mode only; when nothing is picked it shows a hint
     * and returns false, so the caller does not finish.
     */
    private boolean collectSelection(Intent intent) {
        if (mode == 1) {
            List<ClassesReceiver> list = new ArrayList<ClassesReceiver>();
            List<Classes> list1 = new ArrayList<Classes>();
            if (null != classItems && !classItems.isEmpty()) {
                for (ReceiverGroupItem item : classItems) {
                    ClassesReceiver receiver = new ClassesReceiver();
                    Classes classes = new Classes();
                    // Rows at 0 are skipped. A full row takes its students from selectedStudents,
                    // a partial row from the contacts picks, both looked up by class id.
                    if (item.getSelected() != 0) {
                        receiver.setClassid(item.getId());
                        classes.setClassid(item.getId());
                        if (item.getTotal() == item.getSelected()) {
                            receiver.setStudents(selectedStudents.get(item.getId()));
                            classes.setStudents(selectedStudents.get(item.getId()));
                        } else {
                            receiver.setStudents(selectedStudentsByClass.get(item.getId()));
                            classes.setStudents(selectedStudentsByClass.get(item.getId()));
                        }
                        list.add(receiver);
                        list1.add(classes);
                    }
                }
            }
            if (list.isEmpty() || list1.isEmpty()) {
                showSelectReceiversHint();
                return false;
            } else {
                // Only the Classes list is serialised with fastjson; the ClassesReceiver list
                // grows in step and only takes part in the emptiness check.
                intent.putExtra("classes", JSON.toJSONString(list1));
            }
        } else if (mode == 2) {
            String str = "";
            if (null != groupItems) {
                for (ReceiverGroupItem item : groupItems) {
                    // Only fully selected groups are sent, as ids joined with a trailing comma, so
                    // groups 3 and 7 give "3,7,".
                    str = item.getTotal() == item.getSelected() ? str + item.getId() + "," : str;
                }
            }
            if (str.isEmpty()) {
                showSelectReceiversHint();
                return false;
            } else {
                intent.putExtra("groups", str);
            }
        }
        return true;
    }

    /**
     * Wraps a single class or group with its picked ids; in mode 2 the ids go in as the teachers
     * of a Groups entry. A null or empty id list shows the hint and returns false.
     */
    private boolean collectClassSelection(Intent intent, int id, List<Integer> studentIds) {
        if (mode == 1) {
            List<Classes> list1 = new ArrayList<Classes>();
            if (null != studentIds && !studentIds.isEmpty()) {
                Classes classes = new Classes();
                classes.setClassid(id);

                classes.setStudents(studentIds);
                list1.add(classes);
            }

            if (list1.isEmpty()) {
                showSelectReceiversHint();
                return false;
            } else {
                intent.putExtra("classes", JSON.toJSONString(list1));
            }

        } else if (mode == 2) {
            List<Groups> list = new ArrayList<Groups>();
            if (null != studentIds && !studentIds.isEmpty()) {
                Groups group = new Groups();
                group.setId(id);
                group.setTeachers(studentIds);
                list.add(group);
            }
            if (list.isEmpty()) {
                showSelectReceiversHint();
                return false;
            } else {
                intent.putExtra("groups", JSON.toJSONString(list));
            }
        }
        return true;
    }

    private void submit() {
        // Reuses the activity's launching intent, so any extras it already carried are returned
        // along with the new ones.
        Intent intent = getActivity().getIntent();
        if (collectSelection(intent)) {
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    private void showSelectReceiversHint() {
        showToastRes(R.string.plz_select_receivers);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
            int groupPosition, long id) {
        // Class taps return true to consume the click, so the group does not collapse; group taps
        // return false, which also lets the list toggle the group.
        if (mode == 1) {
            ReceiverGroupItem groupItem = classItems.get(groupPosition);
            int classid = groupItem.getId();
            Log.w(TAG, "class id = " + classid);
            openContactsForClass(classid,
                    groupItem.getSelected() == groupItem.getTotal() ? true
                            : false);
            return true;
        } else if (mode == 2) {
            ReceiverGroupItem groupItem = groupItems.get(groupPosition);
            openContactsForGroup(groupItem.getId(), groupItem.getGroupName());
            return false;
        }
        return false;
    }

    private void finishWithClassResult(int classid, List<Integer> studentIds) {
        Intent intent = getActivity().getIntent();
        if (collectClassSelection(intent, classid, studentIds)) {
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * The two flags report whether the class and group lists have rows; if the host is a different
     * activity, the cast failure is caught and only printed.
     */
    private void notifyActivityState(int mode) {
        try {
            ((NotifyReceiverActivity) getActivity()).updateTabState(mode,
                    null == classItems ? false : !classItems.isEmpty(),
                    null == groupItems ? false : !groupItems.isEmpty());
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    // Row tag read on click: which group/child was hit and the requested action.
    public static class ReceiverTag {
        /**
         * 1 means select and 3 means deselect in the click handlers; other values do nothing.
         */
        public int actionType;
        public int groupPosition;
        /**
         * -1 when the tag belongs to a group row rather than a child.
         */
        public int childPosition;
    }
}
