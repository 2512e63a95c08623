/*
 * Lists a child's classes as expandable groups whose children are the class's teacher contacts
 * followed by its classmates, and slides in a side panel of parent details when a classmate is
 * tapped. loadData fills the class list and the two per-class maps from the local database.
 * buildItems turns them into the groups and childrenByGroup used by the base list, and refreshList
 * shows them. When a class has no students, a request by account is sent with callback 1061;
 * onChildClassesResponse then reloads everything through showRefreshDialog. A broadcast receiver
 * registered in onCreate and unregistered in onDestroy also triggers that full reload when the
 * association changes.
 */
package com.mirotec.client.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.framework.im.immanager.ContactRegistry;
import com.mirotec.client.framework.object.ClassItemInfo;
import com.mirotec.client.framework.object.family.ContactInfo;
import com.mirotec.client.framework.object.response.ClassContactResponseData;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.framework.object.teacher.StudentInfo;
import com.mirotec.client.framework.util.PinyinHelper;
import com.mirotec.client.ui.BaseActivity.TouchInterceptor;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.ContactTag;
import com.mirotec.client.ui.widget.ItemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomeClassFragment extends ExpandableContactsFragment implements TouchInterceptor {
	/**
	 * Stays null until the first loadData; each loadData replaces it with a new list, and
	 * resetData only clears it.
	 */
	private ArrayList<ClassInfo> classes = null;
    /**
     * Class ids whose contacts still have to be fetched; while it is non-empty, each
     * onClassContactLoaded requests the id at index 0, so classes are fetched one at a time.
     */
    private ArrayList<Integer> pendingClassIds = new ArrayList<Integer>();
	/**
	 * Both maps are keyed by class id, the same id stored as the group's view type, and are read
	 * by buildContactItems and buildStudentItems.
	 */
	private Map<Integer, ArrayList<ContactInfo>> contactsByClass = new HashMap<Integer, ArrayList<ContactInfo>>();
	private Map<Integer, ArrayList<StudentInfo>> studentsByClass = new HashMap<Integer, ArrayList<StudentInfo>>();

	private FragmentManager fragmentManager = null;
	/**
	 * Created on the first classmate click and then reused; later clicks only call reloadData on
	 * it.
	 */
	private ParentListFragment contactDetailFragment = null;
	/**
	 * Child account whose classes are shown, reread from EdugateApplication by resetData and
	 * loadData.
	 */
	private int accountId = 0;
	private View detailContainer = null;
	private GestureDetector gestureDetector;
	/**
	 * Set by every child-classes response; loadData sends no request while it is true, and
	 * resetData sets it back to false.
	 */
	private boolean hasError = false;

	/**
	 * One interpolator per direction, reused by every slide-in and slide-out animation.
	 */
	private DecelerateInterpolator slideInInterpolator = new DecelerateInterpolator();
	private AccelerateInterpolator slideOutInterpolator = new AccelerateInterpolator();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; before it is returned again it must
        // leave its old parent, because adding a view that already has a parent throws
        // IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_home_class_expandable_list, container, false);
            // Views are looked up and listeners set only once, right after the first inflation.
            onRefreshView();
        } else {
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        return rootView;
    }

	@Override
	public void onRefreshView() {
		super.onRefreshView();
		expandableList.setChildDivider(getResources().getDrawable(
				R.drawable.contact_list_divider));
		// A child fragment manager is used because the detail fragment is placed inside this
		// fragment's own layout.
		fragmentManager = this.getChildFragmentManager();
		detailContainer = rootView.findViewById(R.id.parent_container);

		// Intercept touch event to deal with "swipe to hide detail panel"
		// action
		setActivityTouchInterceptor((TouchInterceptor) this);
		// Receives activity touches through onInterceptTouch so flings anywhere on screen can
		// close the panel.
		gestureDetector = new GestureDetector(getActivity(), gestureListener);
		// Has to run after detailContainer is found, since it resizes that view.
		setDetailPanelWidth();
		expandableList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger-driven scroll closes the panel; fling and idle states are ignored.
				switch (scrollState) {
				case SCROLL_STATE_FLING:
					break;
				case SCROLL_STATE_IDLE:
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					// Close detail panel when the user starts scrolling the
					// list.
					selectAll(true);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

        expandableList.setEmptyView(rootView.findViewById(android.R.id.empty));
	}

	/**
	 * The panel is the screen width minus 60 dp, leaving a strip of the list uncovered; e.g. 1080
	 * px at density 3 gives 1080 - 180 = 900 px.
	 */
	private void setDetailPanelWidth() {
		Resources res = getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		float marginSection = 60 * metrics.density;
		float s = metrics.widthPixels - marginSection;
		ViewGroup.LayoutParams lp = detailContainer.getLayoutParams();
		lp.width = (int) s;
		detailContainer.setLayoutParams(lp);
	}

    @Override
	public void onResume() {
		super.onResume();

		// When the application is flagged as updating, data is reloaded and rebuilt once and the
		// flag is cleared so the next resume skips this.
		if (EdugateApplication.isUpdating()) {
            loadData();
            buildItems();
            EdugateApplication.setUpdating(false);
        }

		// When consumeDataRefreshRequest returns true a full reload runs; otherwise the list is
		// only redrawn from the items already built.
		if (consumeDataRefreshRequest()) {
			showRefreshDialog();
		} else {
			refreshList();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void showRefreshDialog() {
		super.showRefreshDialog();
		// The order matters: resetData empties the old data, loadData refills the maps, buildItems
		// reads them, and refreshList displays the result.
		resetData();
		loadData();
		buildItems();
		refreshList();
	}

	private void resetData() {
		this.accountId = EdugateApplication.getActionTargetValue();
		this.hasError = false;
		// classes is null until the first loadData, hence the null check.
		if (classes != null) {
			classes.clear();
		}
		if (contactsByClass != null) {
			contactsByClass.clear();
		}
		if (studentsByClass != null) {
			studentsByClass.clear();
		}
	}

	@Override
	public void loadData() {
		// Map entries are overwritten per class id but entries for classes that are gone remain
		// unless resetData ran first.
		this.accountId = EdugateApplication.getActionTargetValue();
		classes = new ArrayList<ClassInfo>();
		getDatabase().loadClassesOfChild(this.accountId, classes, null);
		for (ClassInfo classInfo : classes) {
			// Load students
			ArrayList<StudentInfo> students = getDatabase().loadClassmatesByClassAndChild(
					classInfo.getClassId(), null, this.accountId);
			studentsByClass.put(classInfo.getClassId(), students);

			// Load contacts
			ArrayList<ContactInfo> contacts = getDatabase().loadContacts(
					classInfo.getClassId());
			contactsByClass.put(classInfo.getClassId(), contacts);

			// Request contact and student info if need
			if (students == null || students.isEmpty()) {
				if (!hasError) {
                    showActivityLoading();
					// 如果没该班级的学生信息则立即发起请求
					CommunicationFacade.putCallback(1061, this);
					CommunicationFacade.requestByAccount(
							userId,
                            EdugateApplication.getActionTargetValue());
				}
			}
		}
	}

    @Override
    public void onChildClassesResponse(int statusType) {
        Log.w("DJY", "statusType = " + statusType);
        hasError = true;
        if (statusType == 0) {
			showRefreshDialog();
		}
        hideActivityLoading();
    }

    @Override
	public void onClassContactLoaded(int statusType,
			ClassContactResponseData data) {
        // On status 0 the class's contacts are reread from the database and its id leaves the
        // pending list; on other statuses the id stays pending and is requested again below.
        if (statusType == 0) {
			int id = data.getClassData().getId();
			ArrayList<ContactInfo> contacts = getDatabase()
					.loadContacts(id);
			contactsByClass.put(id, contacts);
            pendingClassIds.remove(Integer.valueOf(id));
		}
        Log.d("STMC", "statusType = "+statusType+ " classId:"+data.getClassData().getId()+" size:"+pendingClassIds.size());
        // Once no class is pending, the list is rebuilt and redrawn with the fetched contacts.
        if (pendingClassIds.size() == 0){
            hideActivityLoading();
            Log.d("STMC", "dismissProgress");
            buildItems();
            refreshList();
        }else{
            int loadingId = pendingClassIds.get(0);
            CommunicationFacade.putCallback(1067, this);
            CommunicationFacade.requestByClass(
                    userId,
                    loadingId
            );
        }
	}

	@Override
	public void buildItems() {
		// The existing collections are emptied when present, otherwise created.
		if (groups == null) {
			groups = new ArrayList<ItemInfo>();
		} else {
			groups.clear();
		}

		if (childrenByGroup == null) {
			childrenByGroup = new HashMap<Integer, List<ItemInfo>>();
		} else {
			childrenByGroup.clear();
		}

		// Contacts are built before students because buildStudentItems appends to the list
		// buildContactItems stored, so teachers come first and each part is sorted on its own.
		for (ClassInfo classInfo : classes) {
			int nContacts = buildContactItems(classInfo);
			int nStudents = buildStudentItems(classInfo);

			ItemInfo g = new ItemInfo();
			// The group's view type carries the class id, later read by showContactDetail and
			// onChatClick.
			g.setViewType(classInfo.getClassId());
			// Clickability is set only when alertIds has entries: true for classes in it, false
			// for the rest; otherwise ItemInfo's own default stays.
			if (alertIds != null && !alertIds.isEmpty()) {
				if (alertIds.contains(classInfo.getClassId())) {
					g.setClickable(true);
				} else {
					g.setClickable(false);
				}
			}
			g.setLabel(classInfo.getGrade());
			g.setSelected(false);
			g.setTitle(classInfo.getClassLogo());
			g.setSubtitle(classInfo.getClassName());

			ClassItemInfo classItem = new ClassItemInfo();
			classItem.setClassName(classInfo.getClassName());
			classItem
					.setSummary(getResources().getString(
                            R.string.class_summary, nContacts,
							nStudents));
			classItem.setSchoolName(getDatabase()
					.loadSchool(classInfo.getClassSchoolId())
					.getSchoolName());
			g.setPayload(classItem);

			groups.add(g);
		}
	}

	/**
	 * Returns the number of contacts; a list is stored in childrenByGroup only when there is at
	 * least one contact.
	 */
	private int buildContactItems(ClassInfo classInfo) {
		List<ContactInfo> contacts = contactsByClass
				.get(classInfo.getClassId());
		List<ItemInfo> items = new ArrayList<ItemInfo>();
		if (contacts.size() > 0) {
			for (ContactInfo contactInfo : contacts) {
				ItemInfo item = new ItemInfo();
				item.setViewType(contactInfo.getContact_id());
				// Count 40 marks a teacher contact; handleChildClick switches on this value.
				item.setCount(40);
				item.setTitle(contactInfo.getContact_logo());
				item.setSubtitle(contactInfo.getContact_name());
				item.setLabel(getString(R.string.conact_type_teacher));
				item.setSummary(contactInfo.getContact_type());
				// The url keeps the contact type (the course), which the chat takes as the duty.
				item.setUrl(contactInfo.getContact_type());
				// Only contacts whose actived is 1 are visible; tapping an inactive one shows the
				// not-activated dialog instead of a chat.
				item.setVisible(contactInfo.getActived() == 1);
				// Highlighted sends handleChildClick down the openChatWithUser branch.
				item.setHighlighted(true);
				String py = PinyinHelper.toPinyin(contactInfo.getContact_name()).toUpperCase(Locale.ENGLISH);
				// matches needs the whole string to be one letter A-Z, so "Z" becomes the label
				// while "ZHANG" falls to "#"; when it matches, the summary is replaced by the
				// letter for the first character, and the contact type survives only in the url.
				if (py.matches("[A-Z]")) {
					item.setLabel(py);
					String pinyin = PinyinHelper.charToPinyin(contactInfo.getContact_name().substring(0, 1));
					item.setSummary(PinyinHelper.pinyinToLetter(pinyin));
				} else {
					item.setLabel("#");
				}
				items.add(item);
			}

			// Sorting happens only when the base class supplies a comparator; otherwise database
			// order is kept.
			if (this.memberComparator != null)
				Collections.sort(items, this.memberComparator);

			childrenByGroup.put(classInfo.getClassId(), items);
		}
		return contacts.size();
	}

	/**
	 * Returns the number of classmates; the students are appended after any contacts already
	 * stored for the class.
	 */
	private int buildStudentItems(ClassInfo classInfo) {
		ArrayList<StudentInfo> students = studentsByClass.get(classInfo
				.getClassId());
		List<ItemInfo> items = new ArrayList<ItemInfo>();
		Map<Integer, Integer> relations = getDatabase()
				.getParentCountByClassId(classInfo.getClassId());
		String familyFormat = getString(R.string.n_families);
		for (StudentInfo s : students) {
			ItemInfo item = new ItemInfo();
			item.setViewType(s.getStudentId());
			// Count 8 marks a classmate; handleChildClick opens the detail panel for it.
			item.setCount(8);
			item.setTitle(s.getStudentLogo());
			item.setSubtitle(s.getStudentName());
			// Summary is the parent count for the student followed by the n_families text, e.g. 2
			// gives "2" plus that text, unless the pinyin branch below replaces it.
			item.setSummary(relations.get(s.getStudentId()) + familyFormat);
			item.setVisible(s.getActived() == 1);
			item.setSelected(false);
			String py = PinyinHelper.toPinyin(s.getStudentName()).toUpperCase(Locale.ENGLISH);
			if (py.matches("[A-Z]")) {
				item.setLabel(py);
				String pinyin = PinyinHelper.charToPinyin(s.getStudentName().substring(0, 1));
				item.setSummary(PinyinHelper.pinyinToLetter(pinyin));
			} else {
				item.setLabel("#");
			}
			items.add(item);
		}
		if (this.memberComparator != null)
			Collections.sort(items, this.memberComparator);

		List<ItemInfo> list = childrenByGroup.get(classInfo.getClassId());
		// With no contact list stored, the students become the class's whole child list.
		if (list == null || list.size()==0) {
			childrenByGroup.put(classInfo.getClassId(), items);
		} else {
			list.addAll(items);
		}
		return students.size();
	}

	// -----------------------------------------------------------------------------
	// Contact Info
	// -----------------------------------------------------------------------------
	private void showContactDetail(ItemInfo g, ItemInfo c) {
		// The child's view type holds the contact or student id.
		int targetId = c.getViewType();
		String targetName = c.getSubtitle();
		String subtitle = g.getSubtitle();

		// The extras are written into the hosting activity's own intent, so each click overwrites
		// the values left by the previous one.
		Intent intent = getActivity().getIntent();
		intent.putExtra("target_id", targetId);
		intent.putExtra("target_name", targetName);
		intent.putExtra("class_name", subtitle);
        intent.putExtra("class_id", g.getViewType());

		// The first click adds the fragment, allowing the commit even after state is saved; later
		// clicks reuse it and only reload its data.
		if (contactDetailFragment == null) {
			contactDetailFragment = new ParentListFragment();
			contactDetailFragment
					.setHeaderBackground(R.drawable.bg_lianxiren);
			fragmentManager
					.beginTransaction()
					.add(R.id.parent_container,
                            contactDetailFragment).commitAllowingStateLoss();
		} else {
			contactDetailFragment.reloadData();
		}

		showDetailPanel();
	}

	private void showDetailPanel() {
		// Only animates when the panel is not already visible: it slides from one full width to
		// the right back to its place over 300 ms, slowing down.
		if (detailContainer != null
				&& detailContainer.getVisibility() != View.VISIBLE) {
			Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			a.setDuration(300);
			a.setInterpolator(slideInInterpolator);
			detailContainer.setAnimation(a);
			detailContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the detail panel, sliding it one full width to the right over 300 ms while speeding up
	 * when animated; does nothing if it is already hidden.
	 */
	private void selectAll(boolean animated) {
		if (detailContainer != null
				&& detailContainer.getVisibility() == View.VISIBLE) {
			if (animated) {
				Animation a = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
				a.setDuration(300);
				a.setInterpolator(slideOutInterpolator);
				detailContainer.setAnimation(a);
			}
			detailContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Hidden without animation so the panel is closed when the fragment is shown again.
		selectAll(false);
	}

	@Override
	public boolean handleChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		ItemInfo group = getGroup(groupPosition);
		ItemInfo item = getChild(groupPosition, childPosition);

		// Count 8 (classmate) opens the detail panel; counts 1 and 40 open a chat, or the
		// not-activated dialog with the item's hint when the item is not visible.
		switch (item.getCount()) {
		case 8:
			showContactDetail(group, item);
			break;
		case 1:
		case 40: {
			if (!item.isVisible()) {
				CommonUtils.showNotActivatedDialog(
						this.getActivity(), item.getHint());
				break;
			}

			// Highlighted items chat directly with the view type id, passing the class name and
			// the url text; others map the view type to a child id through ContactRegistry and
			// open a child chat.
			boolean enableChat = item.isHighlighted();

			if (enableChat) {
				int toId = item.getViewType();
				String parentName = group.getSubtitle();
				String contactName = item.getUrl();
				ChatHelper.openChatWithUser(toId,
						parentName, contactName, getActivity());
			} else {
				int toId = ContactRegistry.getChildId(
                        item.getViewType(), enableChat);
				String parentName = group.getSubtitle();
				String childName = item.getSubtitle();
				int contactId = item.getViewType();
				ChatHelper.openChatWithChild(contactId, toId,
						parentName, childName, getActivity());
			}
		}
		default:
			break;
		}

		return true;
	}

	@Override
	public void onChatClick(View v) {
		// The tag carries the group position, which selects the class whose id opens the group
		// chat.
		ContactTag contactTag = (ContactTag) v.getTag();
		int position = contactTag.getPosition();
		ItemInfo group = getGroup(position);
		ChatHelper.openGroupChat(group.getViewType(), getActivity(), 23);
	}

	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
			// Either event can be null, so both are checked; only a rightward horizontal move,
			// deltaX above zero, closes the panel, and the fling is reported as handled in every
			// case.
			if (e1 != null && e2 != null) {
				float deltaX = e2.getX() - e1.getX();
				float deltaY = e2.getY() - e1.getY();

				if (deltaX > 0) {
					// Left to right swipe hides the detail panel
					selectAll(true);
				}
			}
			return true;
		}
	};

	@Override
	public boolean onInterceptTouch(MotionEvent ev) {
		// Every activity touch is fed to the gesture detector; the method only observes, always
		// returning false.
		gestureDetector.onTouchEvent(ev);
		return false;
	}

	private BroadcastReceiver associationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// On an association change, the network flag is cleared, any loading indicator hidden,
			// and all data reloaded.
			if ("com.edugate.client.action.association.changed".equals(action)) {
				Logger.getInstance().debug("HomeClassFragment update");
				EdugateApplication.setNetworkAvailable(false);
				hideActivityLoading();
				showRefreshDialog();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.edugate.client.action.association.changed");
		// The receiver is registered only when attached to an activity, matching the guarded
		// unregister in onDestroy.
		if (getActivity() != null) {
			getActivity().registerReceiver(associationReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() != null) {
			getActivity().unregisterReceiver(associationReceiver);
		}
	}

}
