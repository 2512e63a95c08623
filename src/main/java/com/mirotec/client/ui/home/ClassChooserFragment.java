/*
 * Lets a user pick one or more of the child's classes and returns the choice to the calling
 * activity, with the behaviour chosen by the action_type extra. onCreate reads the extras, then
 * onLoadData loads the classes from the database and acts on them. With no classes it finishes at
 * once; with a single class it finishes for action types 32 and 80 or hands off to the handbook
 * sender for type 64; otherwise it builds one list row per class. onResume then sets the title,
 * binds the adapter and refreshes the selection header. For types 64 and 128 several classes can
 * be chosen: a row's enabled flag marks it as chosen, and sendSelection returns the enabled rows.
 */
package com.mirotec.client.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.SelectableListAdapter;
import com.mirotec.client.framework.object.NoticeGroupsInfo;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.ui.handbook.HandbookChooseAndSend;
import com.mirotec.client.ui.object.ClassesReceiver;
import com.mirotec.client.ui.widget.ItemInfo;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class ClassChooserFragment  extends ContactListFragment<SelectableListAdapter, ItemInfo> implements View.OnClickListener{

	private static final String TAG = ClassChooserFragment.class.getSimpleName();
	
	/**
	 * onHandleIntent overwrites each of these fields from the launching intent, using these same
	 * values as defaults.
	 */
	private int actionType = 16;
	private int whoCalled = 1;
	private ArrayList<ClassInfo> classes = null;
	private View selectorView = null;
	private TextView chooseAllView = null;
	private TextView chooseSendView = null;
	public TextView selectedCountView = null;
	private int classId = -1;
	private boolean chargeClass = false;
	/**
	 * Class ids to flag as having new items: a class in this list is returned with new_items true,
	 * and its row is made clickable.
	 */
	private List<Integer> alertIds = null;
	private boolean kindergartenClass = false;
	private List<NoticeGroupsInfo> groups = null;
	/**
	 * Classes to show as already chosen for action type 128; it is read from the same classes_ids
	 * key that sendSelection writes back.
	 */
	private ArrayList<Integer> classesIds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras must be read before onLoadData, which branches on actionType and reads alertIds.
		onHandleIntent(getActivity().getIntent());
		onLoadData();
	}
	
	@Override
	public void onHandleIntent(Intent it) {
		actionType = it.getIntExtra("action_type", 16);
		classId = it.getIntExtra("class_id", -1);
		chargeClass = it.getBooleanExtra("charge_class", false);
		kindergartenClass = it.getBooleanExtra("kindergarten_class", false);
		alertIds = it.getIntegerArrayListExtra("alert_ids");
		whoCalled = it.getIntExtra("who_called", 1);
		classesIds = it.getIntegerArrayListExtra("classes_ids");
	}
	
	@Override
	public void onLoadData() {
		super.onLoadData();
		loadContacts();
		// With no classes the activity ends with RESULT_CANCELED, so the caller receives no class.
		if (!hasClasses()) {
			Log.w(TAG, "no class");
			showToastRes(R.string.no_class);
			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();
		} else {
			// A single class skips the list for types 32, 64 and 80; type 128 and any other type
			// still build the list below.
			if (actionType != 128 && classCount() == 1) {
				if (actionType == 32) {
					int targetId = classes.get(0).getClassId();
					boolean newItems = false;
					if(alertIds != null && !alertIds.isEmpty()) {
						for(Integer targetId2 : alertIds) {
							// targetId2 is unboxed here, so the ids compare by value; for example,
							// class 7 with alertIds [3, 7] gives newItems true.
							if(targetId == targetId2) {
								newItems = true;
								break;
							}
						}
					}
					finishWithClass(targetId, newItems);
				} else if (actionType == 64){
					// The list is still built after this call, and onActivityResult also finishes
					// this activity if the sender is cancelled while only one class exists.
					openHandbookSender(classes.get(0).getClassId(), classes.get(0).getClassName());
			      } else if (actionType == 80){
			    		  if(classes != null && !classes.isEmpty()) {
			    			  finishWithTarget(classes.get(0).getClassId(), 2, classes.get(0).getClassName());
			    		  } else {
			    			  finishWithTarget(groups.get(0).getGroupId(), 4, groups.get(0).getName());
			    		  }
			    		  // Returns before refreshContacts because the activity is already finishing.
			    		  return;
			      }
			}
			refreshContacts();
		}
	}
	
	@Override
	public void onRefreshView() {
		super.onRefreshView();
		setSideBarVisible(false);
		if(actionType == 64 || actionType == 128) {
			// Only types 64 and 128 get the select-all bar; a ViewStub can be inflated only once,
			// so this branch must not run twice on the same view.
			selectorView = ((ViewStub)rootView.findViewById(R.id.contact_selector_stub)).inflate();
			chooseAllView = (TextView)selectorView.findViewById(R.id.choose_all);
			chooseSendView = (TextView)selectorView.findViewById(R.id.choose_send);
			// The send button in the bar stays hidden; sending goes through the action bar's right
			// button, which setupTitle wires up.
			chooseSendView.setVisibility(View.INVISIBLE);
			selectedCountView = (TextView)selectorView.findViewById(R.id.selected_count);
			selectedCountView.setVisibility(View.VISIBLE);
			chooseAllView.setOnClickListener(this);
			chooseSendView.setOnClickListener(this);
			// The footer is added as not selectable and sits after the last class row, so item
			// positions still match items.
			contactList.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.expandable_list_footer, null), null, false);
			contactList.setFooterDividersEnabled(false);
		}
	}

	/**
	 * Shows the cancel-all text when every row is chosen and the select-all text otherwise, plus
	 * the chosen count. chooseAllView and selectedCountView exist only after onRefreshView has
	 * inflated the bar, hence the same action-type guard.
	 */
	private void updateSelectionHeader() {
		if(actionType == 64 || actionType == 128) {
			if(areAllSelected()) {
				chooseAllView.setText(R.string.handbook_choose_all_cancel_text);
			} else {
				chooseAllView.setText(R.string.handbook_choose_all_text);
			}
			selectedCountView.setText(getResources().getString(R.string.already_selected, countSelected()));
		}		
	}
	
	/**
	 * Counts rows whose enabled flag is set, which is how the multi-select types record a chosen
	 * class; for example, three classes with two ticked give 2.
	 */
	public int countSelected() {
		int count = 0;
		for(ItemInfo item : items) {
			if(item.isEnabled()) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Inside the home activity the host's title is left alone; only types 64 and 128 get a right
	 * action-bar button.
	 */
	private void setupTitle() {
		if(!isHomeActivity()) {
			setActivityMode(8);
			switch(actionType) {
			case 64:
				setActivityTitleRes(R.string.all_my_class);
		        setActivityRightTextRes(R.string.button_send);
		        setActivityRightClickListener(this);
				break;
			case 32:
				setActivityTitleRes(R.string.chooose_class);
				break;
			case 128:
				setActivityTitleRes(R.string.all_my_class);
		        setActivityRightTextRes(R.string.ok);
		        setActivityRightClickListener(this);
				break;
			case 48:
				setActivityTitleRes(R.string.all_my_class);
				break;
			case 80:
				setActivityTitleRes(R.string.handbook_history_title_text);
				break;
			default:
				setActivityTitleRes(R.string.contacts_new_chat);
				break;
			}
		}
	}
	
	/**
	 * Creates the adapter on the first call and afterwards hands it the items list and notifies
	 * it; the adapter listener is registered only for the multi-select types.
	 */
	private void bindAdapter() {
		if(adapter == null) {
			adapter = new SelectableListAdapter(getActivity(), items);
			contactList.setAdapter(adapter);
			if(actionType == 64 || actionType == 128) {
				registerAdapterListener();
			}
		} else {
			adapter.setContacts(items);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setupTitle();
		bindAdapter();
		updateSelectionHeader();
	}

	@Override
	public void loadContacts() {
		// A new list is made on each load, and the database call fills it with the classes of the
		// current action target.
		classes = new ArrayList<ClassInfo>();
		getDatabase().loadClassesOfChild(EdugateApplication.getActionTargetValue(), classes, null);
	}

	@Override
	public void refreshContacts() {
		// The items list is reused, so an adapter already holding it sees the new rows after
		// notifyDataSetChanged.
		if (items == null)
			items = new ArrayList<ItemInfo>();
		else
			items.clear();
		
		for (ClassInfo c : classes) {
			ItemInfo item = new ItemInfo();
			// Type 128 preselects the rows whose class id is in classesIds and shows a
			// student-count summary, which costs one database query per class.
			if(actionType == 128){
				item.setCount(53);
				int studentsCount = getDatabase().loadStudentIds(c.getClassId()).size();
				item.setSummary(getResources().getString(R.string.number_of_students, studentsCount));
				if(classesIds != null && classesIds.contains(c.getClassId())){
					item.setEnabled(true);
				}else{
					item.setEnabled(false);
				}
			} else if(actionType == 64) {
				// Type 64 rows start unselected and show the student count as their text.
				item.setCount(20);
				item.setText(""+getDatabase().loadStudentIds(c.getClassId()).size());
				item.setEnabled(false);
			} else if(actionType == 48 || actionType == 32) {
				item.setCount(18);
				// Types 32 and 48 check the row matching the class_id extra; with the default of
				// -1, no row is checked.
				if(classId == c.getClassId()) {
					item.setChecked(true);
				}
			} else {
				item.setCount(4);
			}
			// When alertIds is non-empty, only classes in it are clickable, and onItemClick passes
			// this flag on as new_items. With a null or empty list the flag keeps the ItemInfo
			// default.
			if(alertIds != null && !alertIds.isEmpty()) {
				if(alertIds.contains(c.getClassId())) {
					item.setClickable(true);
				} else {
					item.setClickable(false);
				}
			}
			item.setLabel(c.getGrade());
			if(actionType == 32 || actionType == 48
					||actionType == 64 || actionType == 128) {
				item.setSelected(false);
			} else {
				item.setSelected(false);
			}
			item.setTitle(c.getClassLogo());
			item.setSubtitle(c.getClassName());
			// The class id is stored in the view-type slot; onItemClick and sendSelection read it
			// back as the class id.
			item.setViewType(c.getClassId());
			items.add(item);
		}
	}
	
	private boolean hasClasses() {
		return classes != null && !classes.isEmpty();
	}
	
	/**
	 * Returns 0 when no list has been loaded.
	 */
	private int classCount() {
		if(classes == null) return 0;
		return classes.size();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		ItemInfo item = items.get(position);
		int targetId = item.getViewType();
		// Types 32 and 48 return the class with its clickable flag as new_items, and type 80
		// returns it as target type 2. Type 128 ignores row clicks, and any other type opens the
		// class contacts list.
		if(actionType == 32) {
			finishWithClass(targetId, item.isClickable());
		} else if (actionType == 48) {
			finishWithClass(targetId, item.isClickable());
		} else if (actionType == 64) {
			openHandbookSender(targetId, item.getSubtitle());
		} else if (actionType == 80) {
			finishWithTarget(item.getViewType(), 2, item.getSubtitle());
		} else if (actionType != 128) {
			Intent i = new Intent(getActivity(), ContactsActivity.class);
			i.putExtra("contacts_type", 2);
		    i.putExtra("target_id", targetId);
		    i.putExtra("class_type", 1);
		    startActivity(i);
		}
	}

	/**
	 * The request code 263 is what onActivityResult matches.
	 */
	private void openHandbookSender(int classId, String className) {
		Intent i = new Intent(getActivity(), HandbookChooseAndSend.class);
		i.putExtra("class_id", classId);
		i.putExtra("class_name", className);
		i.putExtra("who_called", whoCalled);
		startActivityForResult(i, 263);
	}
	
	/**
	 * Returns a target id, its contacts type and its display name with RESULT_OK, then finishes.
	 */
	private void finishWithTarget(int targetId, int type, String targetName){
		Intent result = new Intent();
		result.putExtra("target_id", targetId);
		result.putExtra("contacts_type", type);
		result.putExtra("target_name", targetName);
		getActivity().setResult(Activity.RESULT_OK, result);
		getActivity().finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only results from openHandbookSender are handled; a successful send is passed straight
		// back to this activity's caller with the sender's intent.
		if(requestCode == 263) {
			if(resultCode == Activity.RESULT_OK) {
				getActivity().setResult(Activity.RESULT_OK, intent);
		        getActivity().finish();
			} else {
				// With exactly one class, a cancelled send also cancels and finishes this
				// activity; with more classes, the list stays open for another pick.
				if(classCount() == 1) {
					getActivity().setResult(Activity.RESULT_CANCELED);
			        getActivity().finish();
				}
			}
		}
	}
	
	/**
	 * Returns class_id and new_items with RESULT_OK, then finishes.
	 */
	private void finishWithClass(int targetId, boolean newItems) {
		Intent result = new Intent();
		result.putExtra("class_id", targetId);
		result.putExtra("new_items", newItems);
		getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// The right action-bar button sends only for the multi-select types.
		case R.id.action_bar_button_right_container:
        	if(actionType == 64 || actionType == 128) {
        		sendSelection();
        	}
        	break;
		case R.id.choose_all:
			// Acts as a toggle: if every row is already chosen this clears them all, otherwise it
			// chooses them all.
			selectAll(!areAllSelected());
			break;
		case R.id.choose_send:
			sendSelection();
			break;
		}
	}
	
	/**
	 * Sets every row's enabled flag, then rebinds and refreshes the header so the list and the
	 * count match; with null items nothing changes.
	 */
	private void selectAll(boolean select) {
		if(items != null) {
			for(ItemInfo item : items) {
				item.setEnabled(select);
			}
			bindAdapter();
			updateSelectionHeader();
		}
	}
	
	@Override
	public void onCheckClick(View view) {
		// After the base class handles the tick, the header is updated so the chosen count stays
		// current.
		super.onCheckClick(view);
		if(actionType == 64 || actionType == 128) {
			updateSelectionHeader();
		}
	}

	/**
	 * 点击班级选择后
	 */
	private void sendSelection() {
		// Builds one receiver per enabled row plus a parallel id list; for example, chosen classes
		// 5 and 9 give a JSON array of two receivers and ids [5, 9].
		List<ClassesReceiver> list = new ArrayList<ClassesReceiver>();
		ArrayList<Integer> classesIds = new ArrayList<Integer>();
		for(ItemInfo item : items){
			if(item.isEnabled()){
				ClassesReceiver r = new ClassesReceiver();
				r.setClassid(item.getViewType());
				classesIds.add(r.getClassid());
				Log.w(TAG, "class id = "+r.getClassid());
				list.add(r);
			}
		}
		// With nothing chosen, the user is prompted and the activity stays open.
		if(classesIds.isEmpty()) {
			showToastRes(R.string.plz_select_receivers);
		} else {
			Intent result = new Intent();
			// The chosen classes are returned twice: as fastjson text under classes and as an
			// integer list under classes_ids.
			result.putExtra("classes", JSON.toJSONString(list)); 
			result.putExtra("classes_ids", classesIds);
			getActivity().setResult(Activity.RESULT_OK, result);
			getActivity().finish();
		}
	}
}
