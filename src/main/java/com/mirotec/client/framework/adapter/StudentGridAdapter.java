/*
 * Shows a grid of students with photo and name, plus a check mark on selected cells while
 * selection mode is on. Selection is kept as a list of positions, changed by the caller through
 * toggleSelection, clearSelection or selectAll. setSelectionMode only switches whether the checks
 * are drawn. setStudents must be called before the grid asks for its count, because getCount reads
 * the list directly. Among these setters and selection methods only selectAll refreshes the grid;
 * after the others the caller must call notifyDataSetChanged.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.teacher.StudentInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

public class StudentGridAdapter extends BaseAdapter {

    private Context context = null;
    private ArrayList<String> nameList = null;
    private ArrayList<String> altNameList = null;
    private ArrayList<StudentInfo> students = null;
    /**
     * Holds boxed position indexes, not students, so replacing the student list keeps the same
     * selected positions.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    private boolean selectionMode = false;
    private int lastPosition = -1;
    private DisplayImageOptions imageOptions;

    public StudentGridAdapter(Context context) {
	super();
	this.context = context;
	// Uses a grey placeholder while loading, for an empty URI and on failure, caches in memory and
	// on disk, and displays photos without rounding.
	imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.shape_widget_background_grey)
		.showImageForEmptyUri(R.drawable.shape_widget_background_grey)
		.showImageOnFail(R.drawable.shape_widget_background_grey)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer()).build();
    }

    @Override
    public int getCount() {
	return students.size();
    }

    @Override
    public Object getItem(int position) {
	return students.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	ViewHolder holder = null;
	if (convertView == null) {

	    convertView = LayoutInflater.from(context).inflate(
		    R.layout.activity_class_operation_student_item, parent,
		    false);

	    holder = new ViewHolder();
	    holder.photoView = (ImageView) convertView
		    .findViewById(R.id.student_photo);
	    holder.checkView = convertView
		    .findViewById(R.id.student_check_view);
	    holder.nameView = (TextView) convertView
		    .findViewById(R.id.student_name);

	    holder.attentionView = (ImageView) convertView
		    .findViewById(R.id.student_need_attention);
	    convertView.setTag(holder);
	} else {
	    holder = (ViewHolder) convertView.getTag();
	}
	// Only the first cell shows the attention icon. The else branch hides it again in recycled
	// cells.
	if (position == 0) {
	    holder.attentionView.setVisibility(View.VISIBLE);
	} else {
	    holder.attentionView.setVisibility(View.GONE);

	}
	// Bind the photo and name on every call, since the view may be recycled
	if (students != null) {
	    ImageLoader.getInstance().displayImage(
		    students.get(position).getStudentLogo(), holder.photoView,
		    imageOptions, null);
	    holder.nameView.setText(students.get(position).getStudentName());
	}

	// INVISIBLE rather than GONE keeps the check view's space, so cells keep the same size whether
	// or not they are checked.
	if (!selectionMode) {
	    holder.checkView.setVisibility(View.INVISIBLE);
	} else {
	    if (isSelected(position)) {
		holder.checkView.setVisibility(View.VISIBLE);
	    } else {
		holder.checkView.setVisibility(View.INVISIBLE);
	    }
	}
	// Remembered as the last position drawn.
	lastPosition = position;
	return convertView;
    }

    public void setStudents(ArrayList<StudentInfo> students) {
	this.students = students;
    }

    public void setSelectionMode(boolean enabled) {
	selectionMode = enabled;
    }

    public void toggleSelection(int position) {
	if (selectedPositions.contains(position)) {
	    // The Object cast calls remove(Object), which removes the value rather than the element at
	    // that index. For example, with [5, 2] toggling 2 leaves [5], whereas remove(2) would
	    // treat 2 as an index out of range.
	    selectedPositions.remove((Object) position);
	} else {
	    selectedPositions.add(position);
	}
    }

    public void clearSelection() {
	selectedPositions.clear();
    }

    public boolean isSelected(int position) {
	return selectedPositions.contains(position);
    }

    public int getSelectedCount() {
	return selectedPositions.size();
    }

    /**
     * Returns the live list, so a caller that changes it changes the selection.
     */
    public ArrayList<Integer> getSelectedPositions() {
	return selectedPositions;
    }

    /**
     * With 4 students and [1, 3] selected, size 2 differs from 4, so 0 and 2 are appended to give
     * [1, 3, 0, 2]. When the sizes already match, nothing is added and no refresh happens.
     */
    public void selectAll() {
	int count = getCount();
	if (selectedPositions.size() != count) {
	    for (int i = 0; i < count; i++) {
		if (!selectedPositions.contains(i)) {
		    selectedPositions.add(i);
		}
	    }
	    notifyDataSetChanged();
	}
    }

    public void setLastPosition(int position) {
	this.lastPosition = position;
    }

    private class ViewHolder {
	ImageView photoView;
	View checkView;
	TextView nameView;
	ImageView attentionView;
    }
}
