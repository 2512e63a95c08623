/*
 * Drives a two-group receiver picker. Group 0 is a single "all teachers" row, and group 1 is
 * "students" with one child cell holding a ListView of grades backed by GradeCheckAdapter. Both
 * adapters share one SelectState: groupChecked holds the two group boxes and selectedChildren
 * holds the checked grade positions. Checking group 1 selects or clears every grade. Tapping a
 * grade toggles it and then sets groupChecked[1] to whether all grades are selected. With an empty
 * grade list only group 0 is shown.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.GradeData;

import java.util.ArrayList;

public class ReceiverSelectAdapter extends BaseContextExpandableAdapter
{
    /**
     * Starts at two groups; the constructor drops it to one group with no children when grades is
     * empty.
     */
    private int groupCount = 2;
    /**
     * Group 1 has at most one child cell, which holds the nested grade list.
     */
    private int childCount = 1;
	private int receiverType;
    /**
     * Passed to GradeCheckAdapter when that adapter is built, so both read and write the same
     * selection.
     */
    private SelectState selectState = new SelectState(); 
    private ArrayList<GradeData> grades;
    /**
     * Created lazily in getChildView. Until then, group-level changes fill selectedChildren
     * directly.
     */
    private GradeCheckAdapter childAdapter;
	public ReceiverSelectAdapter(Context context,int type, ArrayList<GradeData> list)
	{
		super(context);
		
		receiverType = type;
        grades = list;
        // grades must be non-null here.
        if(grades.isEmpty()){
            groupCount = 1;
            childCount = 0;
        }
	}


    @Override
	public int getGroupCount()
	{
        return groupCount;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
        return groupPosition == 0 ? 0 : childCount;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return null;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(
					R.layout.send_message_select_receiver_parent_item, parent, false);
		}
        TextView receiverName = (TextView)convertView.findViewById(R.id.receiver_name);
        TextView receiverType = (TextView)convertView.findViewById(R.id.receiver_type);
        CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.receiver_check_box);
        if(groupPosition == 0){
            receiverName.setText(R.string.notification_all_teacher);
            receiverType.setText(R.string.notification_all_teacher_type);
        }else{
            receiverName.setText(R.string.notification_student);
            receiverType.setText("");
        }
        // A new listener is made on each bind so it carries the group index of the position the
        // recycled view now shows.
        checkBox.setOnClickListener(new CheckClickListener(groupPosition));
        // groupPosition indexes a two-element array, so only positions 0 and 1 are valid.
        checkBox.setChecked(selectState.groupChecked[groupPosition]);
		return convertView;
	}
    private class CheckClickListener implements View.OnClickListener{
        private final int groupIndex;
        public CheckClickListener(int groupIndex){
            this.groupIndex = groupIndex;
        }
        @Override
        public void onClick(View v) {
            // A tap on group 0 stores the box's new checked state.
            if(groupIndex == 0){
                selectState.groupChecked[0] = ((CheckBox)v).isChecked();
            }else{
                ((CheckBox)v).setChecked(!selectState.groupChecked[groupIndex]);
                // Group 1 flips the stored flag. The line above has already set the box to that
                // same new value.
                selectState.groupChecked[groupIndex] = !selectState.groupChecked[groupIndex];
                if(childAdapter != null){ 
                    // When the grade list exists, setAllChecked updates selectedChildren and
                    // redraws it. Otherwise the positions are filled in directly, so 3 grades give
                    // [0, 1, 2].
                    childAdapter.setAllChecked(selectState.groupChecked[groupIndex]);
                }else{
                    selectState.selectedChildren.clear();
                    if(selectState.groupChecked[groupIndex]){
                        for(int i =0; i < grades.size(); i ++){
                            selectState.selectedChildren.add(i);
                        }
                    }
                }
            }
        }
    }

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.notify_receiver_child_item, parent, false);
		}
        ListView childrenList = (ListView) convertView.findViewById(R.id.recever_children_list);
        if(childAdapter == null){
            // Built once, then reused for every later child bind so the selection stays with one
            // adapter.
            childAdapter = new GradeCheckAdapter(context,grades,selectState);
        }
        childrenList.setAdapter(childAdapter);
        childrenList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox checkBox = (CheckBox)view.findViewById(R.id.receiver_children_check_box);
                // Example: with 3 grades and [0, 2] selected, tapping row 1 adds it. The size then
                // equals 3 = grades.size(), so groupChecked[1] becomes true.
                if(!selectState.selectedChildren.contains(position)){
                    selectState.selectedChildren.add(position);
                    checkBox.setChecked(true);
                }else{
                    // The cast makes remove drop the matching value rather than the element at
                    // that index.
                    selectState.selectedChildren.remove((Integer)position);
                    checkBox.setChecked(false);
                }
                if(selectState.selectedChildren.size()==grades.size()){
                    selectState.groupChecked[1] = true;
                    // Redraws the group rows so the students box reflects the new groupChecked[1].
                    notifyDataSetChanged();
                }else{
                    selectState.groupChecked[1] = false;
                    notifyDataSetChanged();
                }
                
            }
        });
        // Sized to grades.size() times receiver_height so the nested list shows every grade inside
        // the outer list.
        childrenList.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, grades.size()
                * context.getResources().getDimensionPixelSize(
                    R.dimen.receiver_height)));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return false;
	}

    /**
     * Has the same effect as a group check-box tap, then redraws. For group 0 only the flag flips.
     */
    public void toggleSelection(int groupPosition){
        selectState.groupChecked[groupPosition] = !selectState.groupChecked[groupPosition];
        if(groupPosition == 1){
            if(childAdapter != null){
                childAdapter.setAllChecked(selectState.groupChecked[groupPosition]);
            }else{
                selectState.selectedChildren.clear();
                if(selectState.groupChecked[groupPosition]){
                    for(int i =0; i < grades.size(); i ++){
                        selectState.selectedChildren.add(i);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }
    public SelectState getSelectState(){
        return selectState;
    }
    /**
     * An inner class, so each instance belongs to a ReceiverSelectAdapter. GradeCheckAdapter
     * receives the same instance through its constructor.
     */
    public class SelectState{
        /**
         * Index 0 is the all-teachers box and index 1 the students box.
         */
        public boolean[] groupChecked = new boolean[]{false, false};
        public ArrayList<Integer> selectedChildren = new ArrayList<Integer>();
    }
}
