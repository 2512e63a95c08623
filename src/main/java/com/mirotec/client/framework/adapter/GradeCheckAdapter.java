/*
 * Shows grades as checkable rows for the receiver picker, each with the grade name, its year
 * between bracket strings, and a check box. Checked rows are not stored here but in the
 * SelectState passed in by ReceiverSelectAdapter, as row positions in selectedChildren. getView
 * reads that list to set each box, and setAllChecked fills or clears it before redrawing.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.GradeData;

import java.util.ArrayList;

public class GradeCheckAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<GradeData> grades;
    private LayoutInflater inflater;
    /**
     * The same object ReceiverSelectAdapter holds, so a selection made through either adapter is
     * seen by both.
     */
    private ReceiverSelectAdapter.SelectState selectState;
    public GradeCheckAdapter(Context context, ArrayList<GradeData> gradeList, ReceiverSelectAdapter.SelectState state){
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.grades = gradeList;
        selectState = state;
        
    }

    @Override
    public int getCount() {
        // grades must be non-null, since it is used without a check.
        return grades.size();
    }

    @Override
    public Object getItem(int position) {
        return grades.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.send_message_select_receiver_children_item, parent, false);
        }
        TextView nameView = (TextView)convertView.findViewById(R.id.receiver_children_name);
        TextView typeView = (TextView)convertView.findViewById(R.id.receiver_children_type);
        CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.receiver_children_check_box);
        nameView.setText(grades.get(position).getName());
        // The year is wrapped between the bracket_left and bracket_rifht string resources.
        typeView.setText(context.getResources().getString(R.string.bracket_left)+grades.get(position).getYear()+context.getResources().getString(R.string.bracket_rifht));
        // The position is autoboxed, so it matches the Integer entries added by setAllChecked and
        // the click handlers.
        if(selectState.selectedChildren.contains(position)){
            checkBox.setChecked(true);
        }else{
            checkBox.setChecked(false);
        }
        return convertView;
}
    public void setAllChecked(boolean checked){
        if(!checked){
            // Unchecking empties the whole selection, whatever rows were picked.
            selectState.selectedChildren.clear();
            this.notifyDataSetChanged();
        }else{
            for(int i =0 ; i<grades.size();i++){
                // The contains check keeps out duplicates when some rows are already selected. For
                // example, with 3 grades and [1] selected, the result is [1, 0, 2].
                if(!selectState.selectedChildren.contains(i)){
                    selectState.selectedChildren.add(i);
                }
            }
            this.notifyDataSetChanged();
        }
        
    }
}
