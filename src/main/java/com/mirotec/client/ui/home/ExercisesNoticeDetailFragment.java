/*
 * Shows who received a sent homework exercise or a sent notice, as an expandable list of classes
 * or groups whose children are students or teachers. The intent extras choose the mode: when
 * show_notify_from is 10 the exercise path is used, otherwise the notice path. loadData fills
 * receivers from the local database, onResume asks the server through CommunicationFacade, and the
 * matching callback parses the reply, calls buildItems to rebuild groups and childrenByGroup, then
 * refreshList. Read state is kept in two maps that parseReadStatus refills and the item builders
 * read, and exercise rows also feed the lists handed to HomeworkMark for marking.
 */
package com.mirotec.client.ui.home;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.ExercisesClasseItemData;
import com.mirotec.client.framework.object.ExercisesClassesData;
import com.mirotec.client.framework.object.ExercisesInfo;
import com.mirotec.client.framework.object.ExercisesStatus;
import com.mirotec.client.framework.object.FamilyData;
import com.mirotec.client.framework.object.GroupTeacherData;
import com.mirotec.client.framework.object.HomeworkClassItemInfo;
import com.mirotec.client.framework.object.NoticeGroupsInfo;
import com.mirotec.client.framework.object.NoticeGroupsMembersInfo;
import com.mirotec.client.framework.object.SentNoticeInfo;
import com.mirotec.client.framework.object.SimpleStudentData;
import com.mirotec.client.framework.object.StudentExercisesData;
import com.mirotec.client.framework.object.response.MySentNoticeDetailResponseData;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.framework.object.teacher.ParentInfo;
import com.mirotec.client.framework.object.teacher.StudentInfo;
import com.mirotec.client.framework.util.PinyinHelper;
import com.mirotec.client.ui.homework.HomeworkMark;
import com.mirotec.client.framework.object.ClassStudentData;
import com.mirotec.client.ui.object.ClassesDetailReceiver;
import com.mirotec.client.ui.object.ClassesReceiver;
import com.mirotec.client.ui.object.GroupReceiver;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.ContactTag;
import com.mirotec.client.ui.widget.EdugateDialog;
import com.mirotec.client.ui.widget.ItemInfo;
import com.alibaba.fastjson.JSON;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 作业/通知发送详情
 */
public class ExercisesNoticeDetailFragment extends ExpandableContactsFragment {

	private static final String TAG = ExercisesNoticeDetailFragment.class
			.getSimpleName();

	/**
	 * Notice passed in the intent; in notice mode its classes and groups JSON lists the receivers,
	 * and its notice id keys both the database lookup and the server request.
	 */
	private SentNoticeInfo sentNoticeInfo = null;
	private int notifyId = -1;
	/**
	 * Exercise record loaded from the database in exercise mode; when its etype is 1 the bottom
	 * bar appears, children are bookmarked and reply is enabled on class headers.
	 */
	private ExercisesInfo exercisesInfo = null;
	/**
	 * Receivers parsed from the notice's own JSON; they fix which classes and groups are listed,
	 * while read state comes separately from parseReadStatus.
	 */
	private List<ClassesReceiver> classReceivers = null;
	private List<GroupReceiver> groupReceivers = null;
	/**
	 * Per-class exercise results, first from the stored exercise and then replaced by each server
	 * reply; buildItems, findExerciseIndex and remindAll all walk this list.
	 */
	private List<ExercisesClasseItemData> exercisesClassItems = null;
	/**
	 * 班级读取信息
	 */
	private List<ClassesDetailReceiver> classDetailReceivers = null;
	/**
	 * 群组读取信息
	 */
	private List<GroupReceiver> groupDetailReceivers = null;
	/**
	 * Read flag per student or teacher id, filled by parseReadStatus; class students and group
	 * teachers share one key space, so a group entry overwrites a class entry with the same id.
	 */
	private Map<Integer, Boolean> readStatusByUserId = null;
	/**
	 * Read count per class id or group id, shown next to the send count by updateCountText; both
	 * kinds of id share this map.
	 */
	private Map<Integer, Integer> readCountById = null;

	/**
	 * Mode switch from the intent; 10 selects the exercise path everywhere in this class, and any
	 * other value, including the default -1, selects the notice path.
	 */
	private int showNotifyFrom = -1;
	private int exercisesId = -1;
	private View bottomView = null;

	/**
	 * Set by buildItems when any class reports an alert; onStop uses it to hide the activity alert
	 * that was turned on.
	 */
	private boolean hasAlertItems = false;

	/**
	 * Exercises of children with status 10 across all classes, in list order; the mark button
	 * opens marking on this list from index 0.
	 */
	private List<StudentExercisesData> submittedExercises = new ArrayList<StudentExercisesData>();

	/**
	 * 所有可以批改的作业
	 */
	private List<StudentExercisesData> markableExercises = new ArrayList<StudentExercisesData>();
	/**
	 * Maps a student id to its exercise when the status is WAIT_MARK or MARKED; the two mark lists
	 * are filled by looking ids up here.
	 */
	private Map<Integer, StudentExercisesData> exercisesByStudentId = new HashMap<Integer, StudentExercisesData>();

	/**
	 * 本地没有记录的学生（拨打电话时使用其家庭信息）
	 */
	private Map<Integer, SimpleStudentData> unregisteredStudents = new HashMap<Integer, SimpleStudentData>();
	private SparseArray<List<Integer>> pendingClassIds = null;

	@Override
	public void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);
		// Missing extras fall back to -1 for the ids and mode, or null for the notice; the notice
		// path later calls methods on sentNoticeInfo, so it needs notify_item_info.
		notifyId = intent.getIntExtra("notify_id", -1);
		exercisesId = intent.getIntExtra("exercises_id", -1);
		sentNoticeInfo = intent.getParcelableExtra("notify_item_info");
		showNotifyFrom = intent.getIntExtra("show_notify_from", -1);
	}

	@Override
	public void onRefreshView() {
		super.onRefreshView();
		// The bottom bar holds the remind-all and mark buttons; onResume shows it only in exercise
		// mode.
		bottomView = rootView.findViewById(R.id.bottom_view);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume re-requests the detail, so returning from marking or reminding shows fresh
		// counts.
		requestDetail();
		if (pullToRefreshList != null) {
			pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		if (expandableList != null) {
			expandableList.setChildDivider(getResources().getDrawable(
					R.drawable.receiver_list_divider));
		}
		// Reads exercisesInfo set in loadData; if it is still null or etype is not 1, the bar
		// keeps its layout visibility.
		if (showNotifyFrom == 10) {
			if (exercisesInfo != null && exercisesInfo.getEtype() == 1) {
				bottomView.setVisibility(View.VISIBLE);
				bottomView.findViewById(R.id.remind_all).setOnClickListener(
						this);
				bottomView.findViewById(R.id.mark_exercises)
						.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clears the alert at slot 1 only when buildItems raised it.
		if (hasAlertItems) {
			setActivityAlertVisibility(1, View.GONE);
		}
		if (showNotifyFrom == 10) {
			// Matches the progress shown by requestDetail in exercise mode, so a pending request
			// does not leave it on screen.
			dismissProgress();
		}
	}

	@Override
	public void loadData() {
		if (showNotifyFrom == 10) {
			// Exercise mode reads the sent exercise for the current action target; its classes
			// data is stored JSON that is parsed into per-class items.
			exercisesInfo = getDatabase().loadSentExercise(
					EdugateApplication.getActionTarget(), exercisesId);
			// An empty classes string leaves exercisesClassItems as it was, so buildItems lists no
			// classes until the server reply arrives.
			if (!TextUtils.isEmpty(exercisesInfo.getClassesData())) {
				ExercisesClassesData classData = JSON.parseObject(
						exercisesInfo.getClassesData(),
						ExercisesClassesData.class);
				if (classData != null) {
					exercisesClassItems = classData.getClasses();
				}
			}
		} else {
			// Notice mode uses two sources: the JSON in the intent gives the receivers, and the
			// stored notice gives read status.
			String classes = sentNoticeInfo.getClasses();
			String groups = sentNoticeInfo.getGroups();
			Log.w(TAG, "classes = " + classes);
			Log.w(TAG, "groups = " + groups);
			if (classes != null && !classes.isEmpty()) {
				classReceivers = JSON.parseArray(classes,
						ClassesReceiver.class);
			}
			if (groups != null && !groups.isEmpty()) {
				groupReceivers = JSON.parseArray(groups, GroupReceiver.class);
			}
			// Read status comes from the copy stored in the database under this notice id; if none
			// is stored, the maps stay null, so every member counts as unread with a read count of
			// 0.
			SentNoticeInfo detail = getDatabase().findSentNotice(
					sentNoticeInfo.getNoticeId());
			if (detail != null) {
				String classesDetail = detail.getClasses();
				String groupsDetail = detail.getGroups();
				Log.d("STMC", "DB" + detail.getClasses());
				Log.d("STMC", "DB" + detail.getGroups());
				parseReadStatus(classesDetail, groupsDetail);
			}
		}
	}

	private void requestDetail() {
		if (showNotifyFrom == 10) {
			// Registers this fragment under 1100 before sending, and shows progress that
			// onExercisesClassesLoaded, onStop or onDestroy dismisses.
			showProgress("", false);
			CommunicationFacade.putCallback(1100, this);
			CommunicationFacade.requestExercisesClasses(userId, exercisesId,
					EdugateApplication.getActionTarget());
		} else {
			// Notice mode uses the activity loading indicator instead, hidden in
			// onSentNoticeDetailLoaded.
			showActivityLoading();
			CommunicationFacade.putCallback(1090, this);
			CommunicationFacade.requestSentNoticeDetail(userId,
					sentNoticeInfo.getNoticeId());
		}
	}

	@Override
	public void buildItems() {
		// Rebuilds group headers from scratch on each call; child lists are stored in
		// childrenByGroup under the same id as the header's view type, so each builder helper runs
		// before its header is added.
		if (groups == null) {
			groups = new ArrayList<ItemInfo>();
		} else {
			groups.clear();
		}

		if (exercisesClassItems != null) {
			// The mark lists and the id map are cleared here and then appended to per class by
			// buildExerciseStudentItems, so they hold all classes in list order.
			submittedExercises.clear();
			markableExercises.clear();
			exercisesByStudentId.clear();
			hasAlertItems = false;
			for (ExercisesClasseItemData exClassItem : exercisesClassItems) {
				ClassInfo classInfo = getDatabase().loadClassById(
						exClassItem.getClass_info().getId());
				// Classes missing locally are skipped entirely, so their students never reach the
				// mark lists.
				if (classInfo == null)
					continue;
				// Must run before exClassItem.isAlert is read below, since it sets the alert when
				// any student has unread_t other than 0.
				buildExerciseStudentItems(classInfo, exClassItem);
				ItemInfo classItem = new ItemInfo();
				classItem.setIconRes(2);
				classItem.setViewType(classInfo.getClassId());
				classItem.setCount(24);
				classItem.setLabel(classInfo.getGrade());
				classItem.setSelected(false);
				classItem.setTitle(classInfo.getClassLogo());
				classItem.setSubtitle(classInfo.getClassName());

				HomeworkClassItemInfo hn = new HomeworkClassItemInfo();
				hn.setClassName(classInfo.getClassName());
				hn.setMarkCount(exClassItem.getMark());
				hn.setReplyCount(exClassItem.getReply());
				hn.setSendCount(exClassItem.getSend());
				hn.setReadCount(exClassItem.getRead());
				// Reads exercisesInfo, so this branch requires loadData to have loaded the
				// exercise.
				hn.setEnableReply(exercisesInfo.getEtype() == 1);
				hn.setAlert(exClassItem.isAlert());
				// The per-class remind button is enabled only when send_notice is 1; remindAll
				// uses the same test.
				hn.setCanRemind(exClassItem.getSend_notice() == 1);
				classItem.setPayload(hn);
				if (exClassItem.isAlert()) {
					hasAlertItems = true;
				}
				groups.add(classItem);
			}
		}

		// Notice mode: class headers show sent and read counts via updateCountText, which needs
		// the children already stored by buildClassStudentItems.
		if (classReceivers != null) {
			for (ClassesReceiver classId : classReceivers) {
				ClassInfo classInfo = getDatabase().loadClassById(
						classId.getClassid());
				if (classInfo != null) {
					buildClassStudentItems(classInfo, classId);
					ItemInfo classItem = new ItemInfo();
					classItem.setIconRes(2);
					classItem.setViewType(classInfo.getClassId());
					classItem.setCount(24);
					classItem.setLabel(classInfo.getGrade());
					classItem.setSelected(false);
					classItem.setTitle(classInfo.getClassLogo());
					classItem.setSubtitle(classInfo.getClassName());

					updateCountText(classItem);
					groups.add(classItem);
				}
			}
		}
		if (groupReceivers != null) {
			for (GroupReceiver groupId : groupReceivers) {
				NoticeGroupsInfo groupInfo = getDatabase()
						.findNoticeGroupInfo(groupId.getId());
				if (groupInfo != null) {
					buildGroupMemberItems(groupInfo, groupId);
					ItemInfo teacherItem = new ItemInfo();
					teacherItem.setIconRes(4);
					teacherItem.setClickable(false);
					teacherItem.setLabel(getString(R.string.notify_group_teacher));
					teacherItem.setTitle(groupInfo.getLogo());
					teacherItem.setSubtitle(groupInfo.getName());
					// Groups use the group id as view type, the same key their child list is
					// stored under.
					teacherItem.setViewType(groupInfo.getGroupId());
					teacherItem.setCount(24);

					updateCountText(teacherItem);
					groups.add(teacherItem);
				}
			}
		}
		// Slot 1 of the activity alert mirrors whether any exercise class reported an alert; in
		// notice mode nothing sets the flag, so it is hidden.
		if (hasAlertItems) {
			setActivityAlertVisibility(1, View.VISIBLE);
		} else {
			setActivityAlertVisibility(1, View.GONE);
		}
	}

	private void buildGroupMemberItems(NoticeGroupsInfo groupInfo,
			GroupReceiver groupId) {
		// Loads the group's teachers, limited to the ids listed in the receiver.
		List<NoticeGroupsMembersInfo> groupTeachers = getDatabase()
				.getNoticeGroupMembers(EdugateApplication.getCurrentActionTarget(),
						groupInfo.getGroupId(), getGroupTeacherIds(groupId));

		List<ItemInfo> groupItems = new ArrayList<ItemInfo>();
		List<ItemInfo> loadingItems = new ArrayList<ItemInfo>();
		List<ItemInfo> normalItems = new ArrayList<ItemInfo>();
		for (NoticeGroupsMembersInfo teacher : groupTeachers) {
			ItemInfo teacherItem = new ItemInfo();
			teacherItem.setViewType(teacher.getMemberId());
			teacherItem.setIconRes(9);
			teacherItem.setCount(50);
			// This label is replaced below in both branches.
			teacherItem.setLabel(getLetterIndex(teacher.getName()));
			// The loading flag marks members who have read; they are collected separately and
			// listed after the unread ones.
			teacherItem.setLoading(isReadByMember(teacher.getMemberId()));
			teacherItem.setTitle(teacher.getHead());
			teacherItem.setHint(teacher.getMobile());
			teacherItem.setSubtitle(teacher.getName());
			teacherItem.setVisible(teacher.getActived() == 1);

			String pinyin = PinyinHelper.getPinyin(teacher.getName())
					.toUpperCase(Locale.ENGLISH);
			// Only a pinyin that is exactly one letter A to Z becomes the index label, with the
			// summary taken from the first character's first letter; anything else is grouped
			// under "#".
			if (pinyin.matches("[A-Z]")) {
				teacherItem.setLabel(pinyin);
				teacherItem.setSummary(PinyinHelper.getFirstLetter(PinyinHelper
						.getCharPinyin(teacher.getName().substring(0, 1))));
			} else {
				teacherItem.setLabel("#");
			}

			if (teacherItem.isLoading()) {
				loadingItems.add(teacherItem);
			} else {
				normalItems.add(teacherItem);
			}
		}
		// Without a comparator each part keeps database order, and unread members still come
		// first.
		if (memberComparator != null) {
			Collections.sort(normalItems, memberComparator);
			Collections.sort(loadingItems, memberComparator);
		}
		groupItems.addAll(normalItems);
		groupItems.addAll(loadingItems);
		childrenByGroup.put(groupInfo.getGroupId(), groupItems);
	}

	/**
	 * Returns false when parseReadStatus has not run or the id is absent, so unknown members show
	 * as unread.
	 */
	private boolean isReadByMember(int id) {
		if (readStatusByUserId != null) {
			Boolean read = readStatusByUserId.get(id);
			return read != null && read;
		}
		return false;
	}

	private void buildExerciseStudentItems(ClassInfo classInfo,
			ExercisesClasseItemData classItem) {
		// child_ids holds one exercise record per student, and each becomes a row keyed by student
		// id.
		List<StudentExercisesData> exerciseStudents = classItem.getChild_ids();
		List<ItemInfo> classStudentItems = new ArrayList<ItemInfo>();
		List<ItemInfo> normalBookmarkItems = new ArrayList<ItemInfo>();
		List<ItemInfo> spamItems = new ArrayList<ItemInfo>();
		List<ItemInfo> exceptionItems = new ArrayList<ItemInfo>();
		List<ItemInfo> normalItems = new ArrayList<ItemInfo>();
		List<ItemInfo> otherItems = new ArrayList<ItemInfo>();
		for (StudentExercisesData studentInfo : exerciseStudents) {
			ItemInfo studentItem = new ItemInfo();
			// A student not found in the local database is still shown, and is remembered with its
			// server data so onCallClick can offer its family numbers.
			StudentInfo info = getDatabase().findStudentBySchoolId(
					studentInfo.getStudent().getId());
			studentItem.setViewType(studentInfo.getStudent().getId());
			studentItem.setIconRes(5);
			studentItem.setCount(52);
			studentItem.setTitle(studentInfo.getStudent().getAvatar());
			studentItem.setSubtitle(studentInfo.getStudent().getName());
			// Removable here flags a student with unread_t other than 0; it also raises the class
			// alert that buildItems reads.
			studentItem.setRemovable(studentInfo.getUnread_t() != 0);
			if (studentItem.isRemovable()) {
				classItem.setAlert(true);
			}
			if (info == null) {
				studentItem.setVisible(true);
				unregisteredStudents.put(studentInfo.getStudent().getId(),
						studentInfo.getStudent());
			} else {
				studentItem.setVisible(info.getActived() == 1);
			}
			studentItem.setBookmarked(exercisesInfo.getEtype() == 1);

			// The status is stored as priority so handleChildClick can later tell which rows can
			// open marking.
			studentItem.setPriority(studentInfo.getStatus());
			// Only records waiting to be marked or already marked get the class name and enter
			// exercisesByStudentId, which the mark lists read from.
			if (studentInfo.getStatus() == ExercisesStatus.WAIT_MARK || studentInfo.getStatus() == ExercisesStatus.MARKED) {
				studentInfo.setCls(classItem.getClass_info().getName());
				exercisesByStudentId
						.put(studentInfo.getStudent().getId(), studentInfo);
			}

			String pinyin = PinyinHelper.getPinyin(
					studentInfo.getStudent().getName()).toUpperCase(
					Locale.ENGLISH);
			if (pinyin.matches("[A-Z]")) {
				studentItem.setLabel(pinyin);
				studentItem.setSummary(PinyinHelper.getFirstLetter(PinyinHelper
						.getCharPinyin(studentInfo.getStudent().getName()
								.substring(0, 1))));
			} else {
				studentItem.setLabel("#");
			}
			// Rows are bucketed by status and listed in the order 10, 7, 4, 1, then any other
			// status; for example, statuses [1, 10, 99] come out as 10, 1, 99. The last bucket is
			// not sorted.
			switch (studentInfo.getStatus()) {
			case 4:
				spamItems.add(studentItem);
				break;
			case 7:
				exceptionItems.add(studentItem);
				break;
			case 10:
				normalItems.add(studentItem);
				break;
			case 1:
				normalBookmarkItems.add(studentItem);
				break;
			default:
				otherItems.add(studentItem);
				break;
			}
		}
		if (memberComparator != null) {
			Collections.sort(normalItems, memberComparator);
			Collections.sort(exceptionItems, memberComparator);
			Collections.sort(spamItems, memberComparator);
			Collections.sort(normalBookmarkItems, memberComparator);
		}
		classStudentItems.addAll(normalItems);
		classStudentItems.addAll(exceptionItems);
		classStudentItems.addAll(spamItems);
		classStudentItems.addAll(normalBookmarkItems);
		if (!otherItems.isEmpty()) {
			classStudentItems.addAll(otherItems);
		}
		childrenByGroup.put(classInfo.getClassId(), classStudentItems);
		// Status 10 rows go to both lists and status 1 rows only to the markable list, so for one
		// class markableExercises holds its status 10 records before its status 1 ones, in sorted
		// row order.
		for (ItemInfo normalItem : normalItems) {
			submittedExercises.add(exercisesByStudentId.get(normalItem
					.getViewType()));
			markableExercises
					.add(exercisesByStudentId.get(normalItem.getViewType()));
		}
		for (ItemInfo bookItem : normalBookmarkItems) {
			markableExercises.add(exercisesByStudentId.get(bookItem
					.getViewType()));
		}
	}

	private void buildClassStudentItems(ClassInfo classInfo,
			ClassesReceiver classId) {
		ArrayList<StudentInfo> students;
		// With a student list in the receiver, only those students are loaded; an empty list means
		// the whole class.
		if (classId.getStudents().size() > 0) {
			students = getDatabase().loadFilteredClassmates(classInfo.getClassId(),
					getClassStudentIds(classId),
					EdugateApplication.getActionTargetValue());
		} else {
			students = getDatabase().loadClassmatesByClass(classInfo.getClassId(),
					(String) null);
		}

		List<ItemInfo> classStudentItems = new ArrayList<ItemInfo>();
		List<ItemInfo> loadingItems = new ArrayList<ItemInfo>();
		List<ItemInfo> normalItems = new ArrayList<ItemInfo>();
		for (StudentInfo studentInfo : students) {
			ItemInfo studentItem = new ItemInfo();
			studentItem.setViewType(studentInfo.getStudentId());
			studentItem.setIconRes(5);
			studentItem.setCount(50);
			studentItem.setTitle(studentInfo.getStudentLogo());
			studentItem.setSubtitle(studentInfo.getStudentName());
			// Same split as for group members: students who have read go after the rest.
			studentItem.setLoading(isReadByMember(studentInfo.getStudentId()));
			studentItem.setVisible(studentInfo.getActived() == 1);

			String pinyin = PinyinHelper.getPinyin(
					studentInfo.getStudentName()).toUpperCase(Locale.ENGLISH);
			if (pinyin.matches("[A-Z]")) {
				studentItem.setLabel(pinyin);
				studentItem.setSummary(PinyinHelper.getFirstLetter(PinyinHelper
						.getCharPinyin(studentInfo.getStudentName().substring(
								0, 1))));
			} else {
				studentItem.setLabel("#");
			}

			if (studentItem.isLoading()) {
				loadingItems.add(studentItem);
			} else {
				normalItems.add(studentItem);
			}
		}
		if (memberComparator != null) {
			Collections.sort(normalItems, memberComparator);
			Collections.sort(loadingItems, memberComparator);
		}
		classStudentItems.addAll(normalItems);
		classStudentItems.addAll(loadingItems);
		childrenByGroup.put(classInfo.getClassId(), classStudentItems);
	}

	/**
	 * Copies into a fresh list; a null or empty receiver list gives an empty result.
	 */
	private ArrayList<Integer> getClassStudentIds(ClassesReceiver classId) {
		ArrayList<Integer> studentIds = new ArrayList<Integer>();
		List<Integer> tempSIds = classId.getStudents();
		if (tempSIds != null && !tempSIds.isEmpty()) {
			studentIds.addAll(tempSIds);
		}
		return studentIds;
	}

	/**
	 * Collects only teacher ids; a null teacher list yields an empty list.
	 */
	private ArrayList<Integer> getGroupTeacherIds(GroupReceiver teachers) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		List<GroupTeacherData> tempSIds = teachers.getTeachers();
		if (tempSIds != null) {
			for (GroupTeacherData data : tempSIds) {
				ids.add(data.getId());
			}
		}
		return ids;
	}

	@Override
	public void updateCountText(ItemInfo info) {
		// The send count is the number of stored children for this header and the read count comes
		// from readCountById; both parts are coloured by buildHighlightedCount and joined by a
		// space.
		int sendCount = getChildCount(info.getViewType());
		int readCount = getReadCount(info.getViewType());
		SpannableString tempText = buildHighlightedCount(R.string.send_count,
				sendCount);
		SpannableString tempReadText = buildHighlightedCount(
				R.string.read_count, readCount);
		info.setText(TextUtils.concat(TextUtils.concat(tempText, " "),
				tempReadText));
	}

	private int getReadCount(int groupId) {
		if (readCountById != null) {
			Integer count = readCountById.get(groupId);
			return count != null ? count : 0;
		}
		return 0;
	}

	/**
	 * Colours the digits of the formatted number. begin is where "%d" sits in the raw format, and
	 * end adds the digit count of count, since (format + count).length() minus format.length() is
	 * exactly that. For "Sent %d" and 24, begin is 5 and end is 7, covering "24". This relies on
	 * "%d" having no other placeholder before it.
	 */
	private SpannableString buildHighlightedCount(int resId, int count) {
		String format = getResources().getString(resId);
		String templateString = "%d";
		int begin = format.indexOf(templateString);
		int end = (format + count).length()
				+ format.indexOf(templateString)
				- format.length();
		SpannableString ss = new SpannableString(getResources().getString(
				resId, count));
		ss.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.app_primary_color)), begin, end,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return ss;
	}

	@Override
	public boolean handleChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Log.d("STMC", "handleChildClickEvent");
		// Tapping a child opens marking only for WAIT_MARK or MARKED rows, passing the whole
		// markable list with the tapped student's position as the start index.
		ItemInfo groupItem = getGroup(groupPosition);
		ItemInfo childItem = getChild(groupPosition, childPosition);
		if (childItem.getPriority() == ExercisesStatus.WAIT_MARK || childItem.getPriority() == ExercisesStatus.MARKED) {
			markExercises(markableExercises, findExerciseIndex(
					groupItem.getViewType(), childItem.getViewType(),
					markableExercises));
		}
		// Returning false leaves the click unconsumed, so the list's default child-click handling
		// still runs.
		return false;
	}

	/**
	 * Finds the student's record in the class item with this id, then its position in exes by
	 * indexOf; the result is 0 when no class or student matches, and indexOf's -1 when the record
	 * is not in exes.
	 */
	private int findExerciseIndex(int classId, int studentId,
			List<StudentExercisesData> exes) {
		for (ExercisesClasseItemData ecd : exercisesClassItems) {
			if (ecd.getClass_info().getId() == classId) {
				for (StudentExercisesData sd : ecd.getChild_ids()) {
					if (sd.getStudent().getId() == studentId) {
						return exes.indexOf(sd);
					}
				}
			}
		}

		return 0;
	}

	@Override
	public void onCallClick(View view) {
		// Icon resource 5 marks the student rows set by the exercise and class builders; other
		// rows are teachers whose hint holds the mobile number.
		final ContactTag tag = (ContactTag) view.getTag();
		ItemInfo child = getChild(tag.getGroupPosition(),
				tag.getChildPosition());
		if (child.getIconRes() == 5) {
			ItemInfo groupItem = getGroup(tag.getGroupPosition());
			int classId = groupItem.getViewType();
			// Parents are loaded for this child and class; the list is later reordered in place to
			// match the dialog rows.
			final ArrayList<ParentInfo> parents = getDatabase().loadParentsOfClassAndChild(
					child.getViewType(), classId,
					EdugateApplication.getActionTargetValue());
			List<String> guardian = new ArrayList<String>();
			List<String> dad = new ArrayList<String>();
			List<String> mom = new ArrayList<String>();
			List<String> others = new ArrayList<String>();
			ArrayList<String> final_lists = new ArrayList<String>();
			// The first six entries decide the grouping: entries 0 and 1 go into the guardian
			// bucket, 2 and 3 into dad, 4 and 5 into mom, with matches on 0, 2 and 4 inserted at
			// the front and on 1, 3 and 5 appended; anything else goes to others.
			String[] parentsCategory = getActivity().getResources()
					.getStringArray(R.array.child_guardians);
			List<ParentInfo> guardianParent = new ArrayList<ParentInfo>();
			List<ParentInfo> dadParent = new ArrayList<ParentInfo>();
			List<ParentInfo> momParent = new ArrayList<ParentInfo>();
			List<ParentInfo> otherParent = new ArrayList<ParentInfo>();
			// For a student not stored locally, each family entry from the server is paired by
			// position with the loaded parents; with three family entries and one loaded parent,
			// entries 2 and 3 get new ParentInfo objects carrying their own mobile.
			if (unregisteredStudents.containsKey(child.getViewType())) {
				List<FamilyData> fd = unregisteredStudents.get(
						child.getViewType()).getFamily();
				if (fd != null) {
					for (int i = 0, len = fd.size(); i < len; i++) {
						FamilyData fd1 = fd.get(i);
						ParentInfo fd2 = i < parents.size() ? parents.get(i) : null;
						if (fd2 == null) {
							// no local parent: dial the number this entry shows
							fd2 = new ParentInfo();
							fd2.setParentTelephone(fd1.getMobile());
						}
						// Matching is by substring of "relation:mobile", checked in order 0 to 5,
						// so the first category text found anywhere in it decides the bucket.
						String string = fd1.getRelation() + ":"
								+ fd1.getMobile();
						if (string.contains(parentsCategory[0])) {
							guardian.add(0, string);
							guardianParent.add(0, fd2);
						} else if (string.contains(parentsCategory[1])) {
							guardian.add(string);
							guardianParent.add(fd2);
						} else if (string.contains(parentsCategory[2])) {
							dad.add(0, string);
							dadParent.add(0, fd2);
						} else if (string.contains(parentsCategory[3])) {
							dad.add(string);
							dadParent.add(fd2);
						} else if (string.contains(parentsCategory[4])) {
							mom.add(0, string);
							momParent.add(0, fd2);
						} else if (string.contains(parentsCategory[5])) {
							mom.add(string);
							momParent.add(fd2);
						} else {
							others.add(string);
							otherParent.add(fd2);
						}
					}
				}
			} else if (parents != null) {
				// Registered students use the loaded parents, labelled by parent type and phone;
				// each text list and its ParentInfo list get the same insert, so indexes stay
				// aligned.
				for (int i = 0, len = parents.size(); i < len; i++) {
					ParentInfo parent = parents.get(i);
					String string = parent.getParentType() + ":"
							+ parent.getParentTelephone();
					if (string.contains(parentsCategory[0])) {
						guardian.add(0, string);
						guardianParent.add(0, parent);
					} else if (string.contains(parentsCategory[1])) {
						guardian.add(string);
						guardianParent.add(parent);
					} else if (string.contains(parentsCategory[2])) {
						dad.add(0, string);
						dadParent.add(0, parent);
					} else if (string.contains(parentsCategory[3])) {
						dad.add(string);
						dadParent.add(parent);
					} else if (string.contains(parentsCategory[4])) {
						mom.add(0, string);
						momParent.add(0, parent);
					} else if (string.contains(parentsCategory[5])) {
						mom.add(string);
						momParent.add(parent);
					} else {
						others.add(string);
						otherParent.add(parent);
					}
				}
			}
			// Rows are shown in the order guardian, dad, mom, others.
			if (guardian.size() > 0) {
				final_lists.addAll(guardian);
			}
			if (dad.size() > 0) {
				final_lists.addAll(dad);
			}
			if (mom.size() > 0) {
				final_lists.addAll(mom);
			}
			if (others.size() > 0) {
				final_lists.addAll(others);
			}
			// parents is rebuilt in the same bucket order as final_lists, so the position the
			// dialog reports indexes the matching parent.
			parents.clear();
			if (guardianParent.size() > 0) {
				parents.addAll(guardianParent);
			}
			if (dadParent.size() > 0) {
				parents.addAll(dadParent);
			}
			if (momParent.size() > 0) {
				parents.addAll(momParent);
			}
			if (otherParent.size() > 0) {
				parents.addAll(otherParent);
			}
			EdugateDialog dialog = new EdugateDialog(getActivity(), 8);
			dialog.setListItems(final_lists);
			dialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
				@Override
				public void onItemSelected(int pos) {
					ParentInfo info = parents.get(pos);
					CommonUtils.dialPhone(getActivity(),
							info.getParentTelephone());
				}
			});
			dialog.showIn(getActivity());
		} else {
			// Teacher rows dial the stored mobile directly, without a dialog.
			CommonUtils.dialPhone(getActivity(), child.getHint());
		}
	}

	@Override
	public void onSentNoticeDetailLoaded(int result,
			MySentNoticeDetailResponseData data) {
		// hideActivityLoading and completeRefresh run for every result, so a failed reply still
		// ends the loading state.
		super.onSentNoticeDetailLoaded(result, data);
		hideActivityLoading();
		completeRefresh();
		// Skips parsing and rebuilding when the fragment is no longer attached to an activity.
		if (getActivity() != null) {
			switch (result) {
			case 0:
				// Read status is taken from the database record with the reply's id rather than
				// from the reply object, then the list is rebuilt.
				SentNoticeInfo info = getDatabase().findSentNotice(data.getId());
				Log.d("STMC", "STMC" + info.getClasses());
				Log.d("STMC", "STMC" + info.getGroups());
				parseReadStatus(info.getClasses(), info.getGroups());
				buildItems();
				refreshList();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onExercisesClassesLoaded(int result,
			ExercisesClassesData classesData) {
		super.onExercisesClassesLoaded(result, classesData);
		// Any result ends the pull refresh and the progress; on success, a null body or a null
		// class list keeps the previous items.
		completeRefresh();
		dismissProgress();
		switch (result) {
		case 0:
			if (classesData == null)
				break;
			exercisesClassItems = classesData.getClasses();
			Log.d("STMC", "STMC" + exercisesClassItems);
			if (exercisesClassItems != null) {
				buildItems();
				refreshList();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @param classes
	 *            classes读取状态
	 * @param groups
	 *            groups读取状态
	 */
	private void parseReadStatus(String classes, String groups) {
		// Clears and reuses the maps, or creates them on first use, so ids from an earlier reply
		// never remain.
		if (readStatusByUserId != null) {
			readStatusByUserId.clear();
		} else {
			readStatusByUserId = new HashMap<Integer, Boolean>();
		}
		if (readCountById != null) {
			readCountById.clear();
		} else {
			readCountById = new HashMap<Integer, Integer>();
		}
		// Each class entry gives its read_num for the header and has_read per student, where 1
		// means read and any other value means unread.
		if (classes != null && !classes.isEmpty()) {
			classDetailReceivers = JSON.parseArray(classes,
					ClassesDetailReceiver.class);
			for (ClassesDetailReceiver cdr : classDetailReceivers) {
				readCountById.put(cdr.getClassid(), cdr.getRead_num());
				for (ClassStudentData csd : cdr.getStudents()) {
					readStatusByUserId.put(csd.getId(),
							csd.getHas_read() == 1 ? true : false);
				}
			}
		}
		// Group entries are handled the same way, keyed by group id and teacher id.
		if (groups != null && !groups.isEmpty()) {
			groupDetailReceivers = JSON.parseArray(groups, GroupReceiver.class);
			for (GroupReceiver cdr : groupDetailReceivers) {
				readCountById.put(cdr.getId(), cdr.getRead_num());

				for (GroupTeacherData gtd : cdr.getTeachers()) {
					readStatusByUserId.put(gtd.getId(), gtd.getHas_read() == 1);
				}
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		Log.d("STMC", "onRefresh");
		// Pull-to-refresh reruns the same request as onResume.
		requestDetail();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.remind_all:
			remindAll();
			break;
		case R.id.mark_exercises:
			// The bottom mark button starts at index 0 of the status 10 list, while tapping a row
			// uses the markable list.
			markExercises(submittedExercises, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Joins the ids of classes whose send_notice is 1 with commas; for classes 3, 5 and 8 with
	 * only 5 not allowed, the result is "3,8". With none allowed, an explanatory dialog replaces
	 * the confirmation.
	 */
	private void remindAll() {
		String ids = "";
		for (ExercisesClasseItemData ecid : exercisesClassItems) {
			if (ecid.getSend_notice() == 1) {
				ids = TextUtils.isEmpty(ids) ? "" + ecid.getClass_info().getId() : ids + "," + ecid.getClass_info().getId();
			}
		}
		if (TextUtils.isEmpty(ids)) {
			showCannotRemindDialog();
		} else {
			showRemindConfirmDialog(ids);
		}
	}

	/**
	 * Passes the exercise id, the start index and the list as JSON to HomeworkMark; a null or
	 * empty list only shows a toast.
	 */
	private void markExercises(List<StudentExercisesData> exes, int initIndex) {
		if (exes != null && !exes.isEmpty()) {
			Intent intent = new Intent(getActivity(), HomeworkMark.class);
			intent.putExtra("exercises_id", exercisesId);
			intent.putExtra("exercises_mark_pos", initIndex);
			intent.putExtra("exercises_list", JSON.toJSONString(exes));
			startActivity(intent);
			Log.d("STMC", "markExercise:" + JSON.toJSONString(exes));
		} else {
			showToastRes(R.string.no_exercises_prompt);
		}
	}

	@Override
	public void onRemindClick(View view) {
		super.onRemindClick(view);
		ContactTag ct = (ContactTag) view.getTag();
		Log.d("STMC", "onRemindClick:" + ct.getPosition());
		// The tag's position is a group position; the payload cast relies on exercise-mode
		// headers, the only ones given a HomeworkClassItemInfo.
		ItemInfo item = getGroup(ct.getPosition());
		HomeworkClassItemInfo hci = (HomeworkClassItemInfo) item.getPayload();
		if (hci.isCanRemind()) {
			// A single class id string goes through the same confirmation and request as remind
			// all.
			showRemindConfirmDialog("" + item.getViewType());
		}
	}

	private void sendRemind(String ids) {
		// Registers this fragment under 1105 before sending the reminder for the given
		// comma-separated class ids.
		CommunicationFacade.putCallback(1105, this);
		CommunicationFacade.sendExercisesNotice(userId,
				EdugateApplication.getActionTarget(), "" + ids, exercisesId);
	}

	@Override
	public void onExercisesRemindResponse(int result) {
		super.onExercisesRemindResponse(result);
		// On success the detail is requested again so send and read counts update; other results
		// are ignored without a message.
		Log.d("STMC", "sendExercisesNoticeResponse" + result);
		switch (result) {
		case 0:
			showToastRes(R.string.send_successful);
			requestDetail();
			break;
		default:
			break;
		}
	}

	private void showCannotRemindDialog() {
		EdugateDialog dialog = new EdugateDialog(getActivity(), 9);
		dialog.setTitleRes(R.string.exercises_prompt);
		dialog.setContentRes(R.string.exercises_cannot_prompt);
		dialog.showIn(getActivity());
	}

	/**
	 * Only the left button acts, sending the reminder for the captured ids; the middle and right
	 * handlers do nothing.
	 */
	private void showRemindConfirmDialog(final String classIds) {
		EdugateDialog dialog = new EdugateDialog(getActivity(), 10);
		dialog.setTitleRes(R.string.exercises_prompt);
		dialog.setContentRes(R.string.exercises_remind_all_text);
		dialog.setLeftButtonTextRes(R.string.remind);
		dialog.setRightButtonTextRes(R.string.button_cancel);
		dialog.setButtonListener(new EdugateDialog.OnDialogButtonListener() {
			@Override
			public void onLeftClick() {
				sendRemind(classIds);
			}

			@Override
			public void onMiddleClick() {

			}

			@Override
			public void onRightClick() {

			}
		});
		dialog.showIn(getActivity());
	}

	@Override
	public void onDestroy() {
		// Dismisses progress before the superclass teardown so it does not outlive the fragment.
		dismissProgress();
		super.onDestroy();
	}

}
