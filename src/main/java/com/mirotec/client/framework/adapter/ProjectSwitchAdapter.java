/*
 * A list adapter with two modes chosen by the constructor. Built with project names, it lists
 * those names followed by trailing marker strings: an add row, and while editing an inline edit
 * row above it. Built with ChildInfoItem objects, it lists school rows instead. startEditing and
 * stopEditing rewrite the marker list. getView reads currentProject, editText and the markers to
 * decide each row's icons and fields. The edit row's EditText is kept so callers can read the
 * typed name through getEditText.
 */
package com.mirotec.client.framework.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.ChildInfoItem;
import com.mirotec.client.ui.widget.NetworkImageView;

import java.util.ArrayList;

public class ProjectSwitchAdapter extends BaseContextAdapter {

	/**
	 * getCount tolerates null here, but getItem reads its size without a check, so in project mode
	 * it must be set before rows are drawn.
	 */
	private ArrayList<String> projectNames = null;
	// Trailing entries: "e" is the edit row, "+" is the add row
	private ArrayList<String> projectItems = new ArrayList<String>();
	/**
	 * Only the names constructor sets this to true and nothing resets it, so the ChildInfoItem
	 * constructor gives school mode.
	 */
	private boolean projectMode = false;
	/**
	 * The EditText of the most recently bound edit row. It is null outside editing and before the
	 * first edit row is drawn, and getView uses that to detect the first bind.
	 */
	private EditText editText = null;
	private boolean editing = false;
	/**
	 * Compared with each ChildInfoItem's getCount() to mark the current school.
	 */
	private int currentSchoolId = 0;
	private String currentProject = "";

	private ArrayList<ChildInfoItem> childInfoItems = null;

	private ArrayList<Object> objectItems = null;

	private View.OnClickListener deleteClickListener;

	/**
	 * Starts with only the add marker, so an empty name list still shows one row.
	 */
	public ProjectSwitchAdapter(Context context,
			ArrayList<String> projectNames, int studentID) {
		super(context);
		this.projectNames = projectNames;
		projectItems.add("+");
		projectMode = true;
	}

	/**
	 * Leaves projectMode false, so every row comes from childInfoItems.
	 */
	public ProjectSwitchAdapter(Context context,
			ArrayList<ChildInfoItem> childInfoItems, boolean isSchoolMode) {
		super(context);
		this.childInfoItems = childInfoItems;
	}

	public void setDeleteClickListener(View.OnClickListener l) {
		deleteClickListener = l;
	}

	/**
	 * The edit marker goes before the add marker, so the edit row appears right after the names
	 * and above the add row.
	 */
	public void startEditing() {
		editing = true;
		projectItems.clear();
		projectItems.add("e");
		projectItems.add("+");
	}

	public boolean isEditing() {
		return editing;
	}

	/**
	 * Clearing editText means the next editing session toggles the keyboard again and starts with
	 * an empty field.
	 */
	public void stopEditing() {
		editing = false;
		editText = null;
		projectItems.clear();
		projectItems.add("+");
	}

	private int getProjectItemCount() {
		return projectItems.size();
	}

	public EditText getEditText() {
		return editText;
	}

	/**
	 * For example, 3 names while editing gives 3 + 2 = 5 rows; 3 names when not editing gives 3 +
	 * 1 = 4.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (projectMode) {
			count = projectNames == null ? 0 : projectNames.size();
			count += getProjectItemCount();
		} else {
			count = childInfoItems == null ? 0 : childInfoItems.size();
		}
		return count;
	}

	/**
	 * With 3 names while editing, positions 0 to 2 return names, 3 returns "e" and 4 returns "+".
	 * Any other position falls through to childInfoItems.get.
	 */
	@Override
	public Object getItem(int position) {
		if (projectMode) {
			int secondPosition = position - projectNames.size();
			if (position >= 0 && position < projectNames.size()) {
				return projectNames.get(position);
			} else if (secondPosition >= 0 && secondPosition < projectItems.size()) {
				return projectItems.get(secondPosition);
			}
		}
		return childInfoItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (projectMode) {
			// Project rows ignore convertView and are inflated fresh each time, so the visibility
			// defaults below start from a known layout.
			convertView = inflater.inflate(R.layout.project_name_list_item,
					parent, false);
			ImageView selectIcon = (ImageView) convertView
					.findViewById(R.id.select_icon);
			ImageView addIcon = (ImageView) convertView
					.findViewById(R.id.add_icon);
			ImageView delIcon = (ImageView) convertView
					.findViewById(R.id.del_icon);
			TextView projectName = (TextView) convertView
					.findViewById(R.id.project_name);
			EditText projectNameEdit = (EditText) convertView
					.findViewById(R.id.project_name_edit);
			View projectNull = convertView
					.findViewById(R.id.project_null);

			selectIcon.setVisibility(View.INVISIBLE);
			addIcon.setVisibility(View.GONE);
			delIcon.setVisibility(View.GONE);
			projectNameEdit.setVisibility(View.GONE);
			projectName.setVisibility(View.VISIBLE);
			String item = (String) getItem(position);
			// The current project is checked before the marker strings, so it always gets the
			// select and delete icons. A project named "+" or "e" that is not current is drawn as
			// a marker row.
			if (item.equals(currentProject)) {
				selectIcon.setVisibility(View.VISIBLE);
				delIcon.setVisibility(View.VISIBLE);
				projectName.setText(item);
			} else if (item.equals("+")) {
				addIcon.setVisibility(View.VISIBLE);
				projectName.setText(R.string.add_project);
				projectName.setTextColor(context.getResources()
						.getColor(R.color.app_primary_color));
			} else if (item.equals("e")) {
				selectIcon.setVisibility(View.VISIBLE);
				projectName.setVisibility(View.GONE);
				projectNameEdit.setVisibility(View.VISIBLE);
				projectNameEdit.requestFocus();
				// The keyboard is toggled up only for the first edit row of an editing session;
				// later calls for the same row would toggle it down again.
				boolean firstEditRow = editText == null;
				// Copies the text from the previous edit row's field into the new one, so typing
				// survives a rebind.
				if (editText != null && editText.getText() != null) {
					projectNameEdit.setText(editText.getText().toString());
				}
				editText = projectNameEdit;

				if (firstEditRow) {
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					Logger.getInstance().debug("mhq show ime");
				}

				projectNull.setVisibility(View.GONE);
			} else {
				projectName.setText(item);
			}

			// The delete icon is only visible on the current project row. The listener reads the
			// item string from the tag to know which project was tapped.
			delIcon.setTag(item);
			delIcon.setOnClickListener(deleteClickListener);
		} else {
			ChildInfoItem childInfoItem = childInfoItems.get(position);
			// Only items whose getPosition() returns 2 get the school row layout.
			if (childInfoItem.getPosition() == 2) {
				Log.w("SwitchSchoolActivity", "childInfoItem = "
						+ childInfoItem.getHint());
				convertView = inflater.inflate(
						R.layout.switch_school_list_item, parent, false);

				NetworkImageView school_logo_view = (NetworkImageView) convertView
						.findViewById(R.id.switch_school_school_logo);
				TextView name_view = (TextView) convertView
						.findViewById(R.id.switch_school_school_name);
				TextView current_school_view = (TextView) convertView
						.findViewById(R.id.current_school);
				ImageView class_list_view = (ImageView) convertView
						.findViewById(R.id.class_list_button);
				TextView alertWindowCount = (TextView) convertView
						.findViewById(R.id.alert);

				// The label supplies the logo path and the hint supplies the school name, with
				// "Unknown" shown when the hint is null or empty.
				school_logo_view.setImagePath(childInfoItem.getLabel());
				if (childInfoItem.getHint() != null
						&& !childInfoItem.getHint().isEmpty()) {
					name_view.setText(childInfoItem.getHint());
				} else {
					name_view.setText("Unknown");
				}

				// The current school shows its label in place of the class list button.
				if (childInfoItem.getCount() == currentSchoolId) {
					current_school_view.setVisibility(View.VISIBLE);
					class_list_view.setVisibility(View.GONE);
				} else {
					current_school_view.setVisibility(View.GONE);
					class_list_view.setVisibility(View.VISIBLE);
				}
				if (childInfoItem.isEnabled()) {
					alertWindowCount.setVisibility(View.VISIBLE);
				} else {
					alertWindowCount.setVisibility(View.GONE);
				}
			} else {
				// Other items have no row layout of their own and show as an empty row.
				convertView = new View(context);
			}
		}
		return convertView;
	}

	public void setCurrentSchoolId(int currentSchoolId) {
		this.currentSchoolId = currentSchoolId;
	}

	public void setCurrentProject(String currentProject) {
		this.currentProject = currentProject;
	}

	public void setChildInfoItems(ArrayList<ChildInfoItem> childInfoItems) {
		this.childInfoItems = childInfoItems;
		notifyDataSetChanged();
	}

	public void setProjectNames(ArrayList<String> projectNames) {
		this.projectNames = projectNames;
		notifyDataSetChanged();
	}
}
