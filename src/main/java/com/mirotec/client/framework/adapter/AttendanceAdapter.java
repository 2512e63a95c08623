/*
 * Shows one row per StudentAttendanceItem, with an optional category header, the student's photo
 * and name, the latest message, a comment and a state icon. getView inflates or reuses a row, and
 * bindItem fills it. In editable mode the comment button and the two state containers report to
 * one listener supplied by setClickListener, as does the call view in every mode; each is tagged
 * with its row position so that listener can find the item. Tapping the message area opens a
 * dialog listing the item's non-empty history records. findCategoryPosition maps a letter to the
 * first row whose category starts with it, for jumping through the list.
 */
package com.mirotec.client.framework.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.StudentAttendanceItem;
import com.mirotec.client.framework.object.response.AttendanceRecode;
import com.mirotec.client.ui.widget.EdugateDialog;
import com.mirotec.client.ui.widget.NetworkImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AttendanceAdapter extends BaseContextAdapter {
	/**
	 * Shared by the clickable views of every row; it reads the Integer position tag set in
	 * bindItem. Until setClickListener is called, those views are given a null listener.
	 */
	private View.OnClickListener clickListener = null;
	private List<StudentAttendanceItem> attendanceList = null;
	/**
	 * When true, bindItem hides every category header.
	 */
	private boolean hideCategory = false; 
	
	/**
	 * Fixed at construction; decides for all rows whether the state and comment controls are
	 * clickable.
	 */
	private boolean editable;
	
	/**
	 * Opens the history dialog for the row whose position is stored in the tapped view's tag. The
	 * context is cast to Activity, so the adapter must be built with an Activity.
	 */
	View.OnClickListener commentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//弹出对话框
			int position = (Integer) v.getTag();
			StudentAttendanceItem listItem = (StudentAttendanceItem)getItem(position);
			View contentView = View.inflate(context, R.layout.attendance_comment_list, null);
			ListView listView = (ListView) contentView.findViewById(R.id.listView);
			// Records with empty text are dropped before they reach the dialog's list.
			ListAdapter adapter = new AttendanceCommentAdapter(context, filterEmptyRecodes(listItem.getRecode()));
			listView.setAdapter(adapter);
			EdugateDialog dialog = new EdugateDialog((Activity) context, 9);
			dialog.setTitleRes(R.string.view_history);
			dialog.setCustomContent(contentView);
			dialog.showIn((Activity) context);
		}
	};
	
	public AttendanceAdapter(Context context, boolean editable, List<StudentAttendanceItem> attendanceList) {
		super(context);
		this.editable = editable;
		this.attendanceList = attendanceList;
	}

	// The names ClassAttendacnce uses for setAttendanceList and findCategoryPosition.
	public void setStudents(List<StudentAttendanceItem> students) {
		setAttendanceList(students);
	}

	public int getFirstPositionOfLetter(char letter) {
		return findCategoryPosition(letter);
	}

	public void setAttendanceList(List<StudentAttendanceItem> attendanceList) {
		this.attendanceList = attendanceList;
	}

	@Override
	public int getCount() {
		return attendanceList == null ? 0 : attendanceList.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers stay below getCount, so the list is non-null whenever this runs.
		return this.attendanceList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row looks up its child views once and keeps them in a ViewHolder tag. A recycled
		// row reuses that holder, so bindItem must set or reset every view state it depends on.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_item_attendacnce_class, parent, false);
			holder.header = (NetworkImageView) convertView.findViewById(R.id.header);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.nameContainer = convertView.findViewById(R.id.name_container);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.commentButton = convertView.findViewById(R.id.comment_btn);
			holder.commentText = (TextView) convertView.findViewById(R.id.comment_txt);
			holder.absenceIcon = (ImageView) convertView.findViewById(R.id.absence);
			holder.attendanceIcon = (ImageView) convertView.findViewById(R.id.attendance);
			holder.absenceContainer = convertView.findViewById(R.id.absence_container);
			holder.attendanceContainer = convertView.findViewById(R.id.attendance_container);
			holder.call = convertView.findViewById(R.id.call);
			
			holder.commentIcon = convertView.findViewById(R.id.comment_icon);
			holder.category = (TextView) convertView.findViewById(R.id.category);
			holder.commentButtonLayout = (LinearLayout) convertView.findViewById(R.id.comment_btn_layout);
			holder.oneLayout = (LinearLayout) convertView.findViewById(R.id.one_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		bindItem(position, convertView, holder);
		return convertView;
	}
	
	public void setHideCategory(boolean hide) {
		this.hideCategory = hide;
	}
	
	private void bindItem(int position, View parent, ViewHolder holder) {
		final StudentAttendanceItem item = (StudentAttendanceItem) this.getItem(position);
		// Positions are stored as tags so the one shared listener can tell which row was touched.
		if (editable) {
			holder.commentButton.setOnClickListener(clickListener);
			holder.absenceContainer.setOnClickListener(clickListener);
			holder.attendanceContainer.setOnClickListener(clickListener);
			holder.commentButton.setTag(position);
			holder.absenceContainer.setTag(position);
			holder.attendanceContainer.setTag(position);
			holder.commentButtonLayout.setVisibility(View.VISIBLE);
		} else {
			// Read-only rows lose the container backgrounds and hide the comment controls.
			holder.commentIcon.setVisibility(View.GONE);
			holder.absenceContainer.setBackgroundResource(0);
			holder.attendanceContainer.setBackgroundResource(0);
			holder.commentButtonLayout.setVisibility(View.GONE);
		}
		
		
		// A header appears only on the first row of each run of equal categories. Row 0 compares
		// against position -1, which getCategoryAt turns into "". With categories "A","A","B",
		// headers show at rows 0 and 2. A first row with a null or empty category shows none.
		if(!hideCategory){
			String currentCategory = getCategoryAt(position);
			String prevCategory = getCategoryAt(position - 1);
			if(prevCategory.equals(currentCategory)){
				holder.category.setVisibility(View.GONE);
			} else{
				holder.category.setVisibility(View.VISIBLE);
				holder.category.setText(currentCategory);
			}
		} else{
			holder.category.setVisibility(View.GONE);
		}
			
		// The call view is wired to the shared listener even when the adapter is not editable.
		holder.call.setOnClickListener(clickListener);
		holder.call.setTag(position);
		holder.header.setCornerType(0);
		holder.header.setImagePath(item.getHeader());
		holder.name.setText(item.getName());
		
		// Clearing the name container's listener matters because a recycled row may still carry
		// the dialog listener from an item that had a message.
		if (TextUtils.isEmpty(item.getMessage())) {
			holder.oneLayout.setVisibility(View.GONE);
			holder.nameContainer.setOnClickListener(null);
		} else {
			holder.oneLayout.setVisibility(View.VISIBLE);
			holder.message.setText(item.getMessage());
			holder.time.setText(item.getTime());
			holder.oneLayout.setOnClickListener(commentClickListener);
			holder.oneLayout.setTag(position);
			holder.nameContainer.setOnClickListener(commentClickListener);
			holder.nameContainer.setTag(position);
		}
		if (TextUtils.isEmpty(item.getComment())) {
			holder.commentText.setVisibility(View.GONE);
		} else {
			holder.commentText.setText(item.getComment());
			holder.commentText.setVisibility(View.VISIBLE);
		}
		// States 0 and 1 show the icon in the attendance slot, and 2 and 3 in the absence slot,
		// each with its own drawable. Any other value leaves both icons as the reused row had
		// them.
		switch (item.getState()) {
		case 0:
			holder.attendanceIcon.setVisibility(View.VISIBLE);
			holder.attendanceIcon.setImageResource(R.drawable.icon_chuqin1);
			holder.absenceIcon.setVisibility(View.INVISIBLE);
			break;
		case 1:
			holder.attendanceIcon.setVisibility(View.VISIBLE);
			holder.attendanceIcon.setImageResource(R.drawable.icon_chidao1);
			holder.absenceIcon.setVisibility(View.INVISIBLE);
			break;
		case 2:
			holder.attendanceIcon.setVisibility(View.INVISIBLE);
			holder.absenceIcon.setVisibility(View.VISIBLE);
			holder.absenceIcon.setImageResource(R.drawable.icon_qingjia1);
			break;
		case 3:
			holder.attendanceIcon.setVisibility(View.INVISIBLE);
			holder.absenceIcon.setVisibility(View.VISIBLE);
			holder.absenceIcon.setImageResource(R.drawable.icon_queqin1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Keeps, in their original order and in a new list, the records whose getRecode text is
	 * neither null nor empty. The input list itself must not be null.
	 */
	private List<AttendanceRecode> filterEmptyRecodes(List<AttendanceRecode> recodes) {
		List<AttendanceRecode> result = new ArrayList<AttendanceRecode>();
		for (AttendanceRecode recode : recodes) {
			if (!TextUtils.isEmpty(recode.getRecode())) {
				result.add(recode);
			}
		}
		return result;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	/**
	 * Returns "" for positions outside the list and for null categories, so callers can compare
	 * with equals without null checks.
	 */
	private String getCategoryAt(int position){
		String category = "";
		if(this.isValidPosition(position)){
			StudentAttendanceItem item = (StudentAttendanceItem) getItem(position);
			category = item.getCategory();
		}
		return category == null ? "" : category;
	}
	
	public boolean isValidPosition(int position) {
		return position >= 0 && position < getCount();
	}
	
	/**
	 * Scans from the start and returns the first row whose category's first character equals
	 * index. That character is upper-cased with the English locale, so the result does not depend
	 * on the device language, and a lower-case letter index never matches a letter. Returns -1 if
	 * the list is null or no row matches. Rows with a null or empty category are skipped but still
	 * counted. Example: categories "bob", null, "anna" with index 'A' give 2.
	 */
	public int findCategoryPosition(int index){
		int position = 0;
		if(attendanceList == null){
			return -1;
		}
		
		for(StudentAttendanceItem item : attendanceList){
			String category = item.getCategory();
			if(category == null || category.isEmpty()){
				position++;
				continue;
			}
			char currentIndex = category.toUpperCase(Locale.ENGLISH).charAt(0);
			if(currentIndex == index){
				return position;
			}
			position++;
		}
		return -1;
	}
	
	/**
	 * Holds the row's child views so rebinding skips findViewById.
	 */
	private static class ViewHolder {
		public NetworkImageView header = null;
		public TextView name = null;
		public View nameContainer = null;
		public TextView time = null;
		public TextView message = null;
		public View commentButton = null;
		public TextView commentText = null;
		public ImageView absenceIcon = null;
		public ImageView attendanceIcon = null;
		public View absenceContainer = null;
		public View attendanceContainer = null;
		
		public View call = null;
		public View commentIcon = null;

		public TextView category = null;
		public LinearLayout commentButtonLayout = null;
		public LinearLayout oneLayout = null;
	}
}
