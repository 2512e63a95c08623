/*
 * Shows one of two lists, chosen from the launch extras. One is a class's homework exercises for a
 * picked calendar day, used when the from_name extra equals the homework title string. The other
 * is a paged thread of notifications from one sender. onCreate runs a fixed chain: a session
 * check, notification cleanup, onHandleIntent to read the extras, onLoadData for the header,
 * onRefreshView to start loading and onInitData to build the layout, so the adapter made in
 * onInitData replaces any made earlier. Requests go through CommunicationFacade after this
 * activity is registered under a numeric code, and the overridden response methods update the
 * shared lists and one NotificationDetailAdapter.
 */
package com.mirotec.client.ui.homework;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.FamilyDatabase;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.NotificationDetailAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.framework.im.immanager.ContactRegistry;
import com.mirotec.client.framework.im.immanager.ConversationInfo;
import com.mirotec.client.framework.object.ExercisesData;
import com.mirotec.client.framework.object.NotifyThreadData;
import com.mirotec.client.framework.object.NotifyThreadListData;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.framework.object.family.FamilyNotifyInfo;
import com.mirotec.client.framework.object.response.family.ExercisesListResponseData;
import com.mirotec.client.framework.object.response.family.MonthUnreadResponseData;
import com.mirotec.client.framework.object.teacher.NotifyInfo;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.framework.object.teacher.PictureSeqsInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.network.media.AudioCache;
import com.mirotec.client.network.media.PlaybackListener;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.attendance.CalendarAdapter;
import com.mirotec.client.ui.attendance.CalendarGridView;
import com.mirotec.client.ui.attendance.TwoDigitFormat;
import com.mirotec.client.ui.home.NotifyDeatilsActivity;
import com.mirotec.client.ui.operation.PublishContentActivity;
import com.mirotec.client.ui.DelayedTask;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.DbTools;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.EdugateDialog;
import com.mirotec.client.ui.widget.HubInfo;
import com.quanenix.edugate.calendar.CollapseCalendarView;
import com.quanenix.edugate.calendar.manager.CalendarManager;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Acts at once as the network callback target, the adapter's row action listener, the audio
 * playback listener and the pull-to-refresh listener, so events from all these sources land in
 * this one object and share its fields.
 */
public class HomeworkAndNotifyActivity extends NetworkCallbackActivity implements View.OnTouchListener, NotificationDetailAdapter.DetailActionListener, PlaybackListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	
	private final static String TAG = HomeworkAndNotifyActivity.class.getSimpleName();

	/**
	 * Set from the launch intent before super.onCreate runs.
	 */
	private boolean fromNotification = false;
	/**
	 * Sender filter for the notification thread request; each of these three is -1 when its extra
	 * is missing.
	 */
	private int targetId = -1;
	private int fromId;
	private int fromType;
	private int newItemCount = 0;
	/**
	 * Direction of the latest notification page request. requestNotifyList writes it, and the
	 * reply handlers read it to prepend a newer page or append an older one.
	 */
	private boolean loadNewer = true;
	/**
	 * True from the moment a notification page is requested until a reply resets it, so
	 * overlapping pull and resume requests collapse into one.
	 */
	private boolean isLoading = false;
	private NotificationDetailAdapter listAdapter;

	/**
	 * Rows of the notification thread, newest first; null until the first non-empty page arrives.
	 */
	private List<NotifyThreadListData> notifyList = null;

	private String fromName = null;
	/**
	 * Picks exercise mode over notification mode for nearly every branch below.
	 */
	private boolean isFromAppBox = false;
	private int classId = -1;
	/**
	 * True while an exercises list request is outstanding. loadDataForDate skips the network while
	 * it is set, and onFamilyExercisesListLoaded clears it.
	 */
	private boolean isNetworkRequested = false;
	private List<ExercisesData> exercisesList = null;
	/**
	 * Row that the last dialog, details screen or forward action refers to; kept in a field
	 * because dialog and activity-result callbacks arrive later.
	 */
	private int markPosition = 0;
	private boolean isDeleting = false;
	private boolean isClearing = false;

	private ImageView emptyIcon = null;
	private TextView emptyText = null;

	/**
	 * Queue of notification ids waiting for a delete reply. The head is the one in flight, and
	 * onDeleteNotificationResult finds its row by id, not by position.
	 */
	private ArrayList<Integer> pendingDeleteIds = new ArrayList<Integer>();

	private int displayMode = 2;

	private int pageIndex = 0;
	private int selectedIndex = 0;

	/**
	 * Anchor date for the calendar grids; setupGridViews builds the previous, current and next
	 * pages around it.
	 */
	private Calendar currentCalendar = Calendar.getInstance();
	private Calendar weekCalendar = Calendar.getInstance();

	private Calendar spareCalendar = Calendar.getInstance();

	private ImageButton leftButton2 = null;
	private TextView headerText = null;
	private ImageButton rightButton2 = null;

	private GestureDetector gestureDetector = null;
	
	private Date selectedDate = null;
	
	private ViewFlipper viewFlipper;
	
	private GridView previousGrid;
	private GridView currentGrid;
	private GridView nextGrid;
	
	private CalendarAdapter previousAdapter;
	private CalendarAdapter currentAdapter;
	private CalendarAdapter nextAdapter;
	
	/**
	 * Rebuilds the three calendar pages once a flip animation ends, so the neighbours again sit
	 * around the page now shown.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			setupGridViews();
		}

	};
	
	private PullToRefreshListView refreshListView = null;
	
	private ListView listView = null;
	
	/**
	 * Chooses 7-day steps over one-month steps when setupGridViews builds the neighbouring pages.
	 */
	private boolean isWeekMode = true;
	
	private AudioCache voicePlayer = null;
	
	private ArrayList<NotifyInfo> notifyInfoList = null;
	
	/**
	 * Kept index-aligned with familyNotifyList: loadFromDatabase adds to both at the same end, and
	 * buildNotifyItems and playVoice read a voice by the row index.
	 */
	private ArrayList<VoiceInfo> voiceList = new ArrayList<VoiceInfo>();
	
	/**
	 * Display rows built from familyNotifyList and voiceList by buildNotifyItems.
	 */
	private ArrayList<HubInfo> notifyItemList = new ArrayList<HubInfo>();
	
	private ArrayList<FamilyNotifyInfo> familyNotifyList;
	
	/**
	 * Created by initCalendar; the current unit's from and to days give the range for every
	 * unread-days request.
	 */
	private CalendarManager calendarManager = null;
	private CollapseCalendarView collapseCalendarView = null;
	private ArrayList<ConversationInfo> imInfoList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// onHandleIntent must run before onRefreshView and onInitData because both branch on
		// isFromAppBox; onInitData runs last, so the views and calendar are built after the first
		// load has already started.
		restartIfNeeded();
		handleNotificationIntent();
		super.onCreate(savedInstanceState);
		onHandleIntent(this.getIntent());
		onLoadData();
		onRefreshView();
		onInitData();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void restartIfNeeded() {
		String verify2 = EdugateApplication.getVerify(this);
		if (verify2 == null || verify2.isEmpty()) {
			Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			EdugateApplication.reset();
			startActivity(intent);
			finish();
		}
	}

	/**
	 * For launches from a system notification, cancels that notification by its msg_id extra and
	 * removes the preference stored under the id's text form; msg_id is -1 when the extra is
	 * absent.
	 */
	private void handleNotificationIntent() {
		fromNotification = this.getIntent().getBooleanExtra("from_notification", false);
		if (fromNotification) {
			int msgId = this.getIntent().getIntExtra("msg_id", -1);
			CommonUtils.cancelNotification(this, msgId);
			CommonUtils.removeEdugatePreference((Context) this, "" + msgId);
		}
	}

	@Override
	public void onHandleIntent(Intent intent) {
		targetId = intent.getIntExtra("target_id", -1);
		fromId = intent.getIntExtra("from_id", -1);
		fromType = intent.getIntExtra("from_type", -1);
		newItemCount = intent.getIntExtra("new_items", 0);

		fromName = intent.getStringExtra("from_name");
		// This comparison alone selects exercise mode; a null from_name means notification mode.
		isFromAppBox = (fromName != null) ?
				fromName.equals(getString(R.string.activity_homeworkteacher_title)) : false;		
		classId = intent.getIntExtra("class_id", -1);
	}

	@Override
	public void onLoadData() {
		setMode(8);
		setTitle(fromName);		
		setRightTextRes(R.string.clear_all);
		setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete(0, true);
			}
		});
	}

	/**
	 * In exercise mode asks through a dialog before acting; in notification mode deletes or clears
	 * at once. clearAllItems selects the clear-all prompt and action over the single-row ones.
	 */
	private void confirmDelete(int position, final boolean clearAllItems) {
		// Stored because the dialog listener's own position parameter is the chosen dialog entry,
		// not the row.
		markPosition = position;
		String promptStr = isFromAppBox ?
				getResources().getString(R.string.delete_exercises) :
				getResources().getString(R.string.delete_notification_prompt);
		if (clearAllItems) {promptStr = getResources().getString(R.string.clear_all_notification); }
		String[] titles = getResources().getStringArray(R.array.delete_cancel_dialog);
		ArrayList<String> itemTitles = new ArrayList<String>();
		for (String s : titles) {itemTitles.add(s);}
		if (isFromAppBox) {
			EdugateDialog edugateDialog = new EdugateDialog(this, 0);
			edugateDialog.setTitle(promptStr);
			edugateDialog.setListItems(itemTitles);
			edugateDialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
				@Override
				public void onItemSelected(int position) {
					// Entry 0 of delete_cancel_dialog confirms; any other entry does nothing.
					if (position == 0) {
						if (clearAllItems) {
							clearAll();
						} else {
							deleteItem(markPosition);
						}
					}
				}
			});
			edugateDialog.showIn(this);
		} else if (clearAllItems) {
			clearAll();
		} else {
			deleteItem(markPosition);
		}
	}

	/**
	 * Ignores the call while another delete is in flight, for a negative position and for a
	 * position past the end of the current list. Only notification ids go into pendingDeleteIds;
	 * exercise deletes are sent directly.
	 */
	private void deleteItem(int position) {
		if (isDeleting || position < 0) { return; }
		if (isFromAppBox) {
			if (position < exercisesList.size()) sendDeleteRequest(
					exercisesList.get(position).getEid());
		} else if (position < notifyList.size()) {
			pendingDeleteIds.add(notifyList.get(position).getId());
			sendDeleteRequest(notifyList.get(position).getId());
		}
	}

	/**
	 * Sets isDeleting before sending, so deleteItem refuses further deletes until a reply handler
	 * clears it.
	 */
	private void sendDeleteRequest(int requestId) {
		isDeleting = true;
		if (isFromAppBox) {
			// Every request in this class is preceded by putCallback with this activity, and the
			// same pairing appears at each call below.
			CommunicationFacade.putCallback(1104, this);
			CommunicationFacade.deleteExercise(userId, requestId,
					EdugateApplication.getActionTarget());
		} else {
			CommunicationFacade.putCallback(1009, this);
			CommunicationFacade.deleteNotifyThread(userId, requestId);
		}
		showLoadingBar();
	}

	@Override
	public void onDeleteSentExercisesResponse(int responseCode) {
		super.onDeleteSentExercisesResponse(responseCode);
		Logger.getInstance().info(TAG + " deleteSentExercisesResponse " + responseCode);
		isDeleting = false;
		hideLoadingBar();
		if (responseCode == 1008 || responseCode == -1) {
			if (isFromAppBox) {
				showToastRes(R.string.execise_delete_failed);
			} else {
				showToastRes(R.string.notice_delete_failed);
			}			
		} else if (responseCode == 0) {
				if (isFromAppBox) {
					loadDataForDate(selectedDate);
					showProgress("加载数据...", false);
				} else {
					requestNotifyList(false);
				}		
		}
	}

	/**
	 * isClearing blocks a second clear until onClearExercisesResponse resets it. In exercise mode
	 * the shown list is emptied before the server answers, and the clear covers the class and the
	 * selected day in the year-month-day format. Notification mode clears the thread for this
	 * sender id and type.
	 */
	private void clearAll() {
		if (isClearing) { return; }
		isClearing = true;
		showLoadingBar();
		if (isFromAppBox) {
			if (exercisesList != null) {
				exercisesList.clear();
				listAdapter.setExercises(exercisesList);
				listAdapter.notifyDataSetChanged();
			}
			CommunicationFacade.putCallback(1110, this);
			CommunicationFacade.clearExercises(userId,
					EdugateApplication.getActionTarget(),
					classId, 
					DbTools.formatDate(this, selectedDate,
							R.string.common_date_format_year_month_day));
		} else {
			CommunicationFacade.putCallback(1008, this);
			CommunicationFacade.deleteNoticeThread(userId,
					EdugateApplication.getActionTarget(), fromId, fromType);
		}		
	}

	@Override
	public void onClearExercisesResponse(int responseCode) {
		Logger.getInstance().info(TAG + " clearExercisesResponse " + responseCode);
		isClearing = false;
		hideLoadingBar();
		if (responseCode == 1008 || responseCode == -1) {
			if (isFromAppBox) {
				showToast("清空作业失败");
			} else {
				showToast("清空通知失败");
			}			
		} else if (responseCode == 0) {
			CommunicationFacade.putCallback(1111, this);
			// Joda's LocalDate.toString with a pattern formats both range ends as year-month-day
			// text.
			String fromDate = calendarManager.getUnit().getFromDay().toString("yyyy-MM-dd");
			String toDate = calendarManager.getUnit().getToDay().toString("yyyy-MM-dd");
			CommunicationFacade.getMonthUnread(userId, EdugateApplication.getActionTarget(), classId, fromDate, toDate);

			if (isFromAppBox) {
				loadDataForDate(selectedDate);
				showProgress("加载数据...", false);
			} else {
				if (notifyList != null) {
					notifyList.clear();
					listAdapter.setThreads(notifyList);
					listAdapter.notifyDataSetChanged();
				}
				finish();
			}
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDeleteNoticeThreadResponse(int responseCode) {
		Logger.getInstance().info("noticeDeleteThread " + responseCode);
		hideLoadingBar();
		if (responseCode == 1008 || responseCode == -1) {
			if (isFromAppBox) {
				showToast("清空作业失败");
			} else {
				showToast("清空通知失败");
			}
		} else if (responseCode == 0) {
			if (isFromAppBox) {
				if (exercisesList != null) {
					exercisesList.clear();
					listAdapter.setExercises(exercisesList);
					listAdapter.notifyDataSetChanged();
				}
			} else if (notifyList != null) {
				notifyList.clear();
				listAdapter.setThreads(notifyList);
				listAdapter.notifyDataSetChanged();
			}
			listAdapter.notifyDataSetChanged();
			finish();
		}
	}

	@Override
	public void onRefreshView() {
		selectedDate = new Date(System.currentTimeMillis());
		if (isFromAppBox) {
			exercisesList = getDatabase().loadExercisesByDate(
					EdugateApplication.getActionTarget(), classId,
					DbTools.formatDate(this, selectedDate, R.string.common_date_format_year_month_day));
			if (exercisesList != null && exercisesList.size() > 0) {
				if (listAdapter == null) {
					listAdapter = new NotificationDetailAdapter(this, exercisesList, true);
					listAdapter.setListener(this);
				} else {
					listAdapter.setExercises(exercisesList);
					listAdapter.notifyDataSetChanged();
				}
			}
			// Set without checking, so the loadDataForDate call from onResume does not send a
			// second request for the same day.
			isNetworkRequested = true;
			CommunicationFacade.putCallback(1098, this);
			CommunicationFacade.requestExercisesList(userId, EdugateApplication.getActionTarget(),
					classId, DbTools.formatDate(this, new Date(System.currentTimeMillis()),
							R.string.common_date_format_year_month_day));
			showProgress("加载数据...", false);
			postDelayedTask(new DelayedTask() {
				@Override
				public void execute() {
					Logger.getInstance().debug(TAG + " getDataFromNetwork timeout");
					showToastRes(R.string.load_failed);
					finish();
				}
			}, 15 * 1000);
		} else {
			if (notifyList != null) {
				notifyList.clear();
			}
			requestNotifyList(true);
		}
	}

	@Override
	public void onFamilyExercisesListLoaded(int responseCode, ExercisesListResponseData responseData) {
		Logger.getInstance().debug(TAG + " getSentExercisesListResponse = " + responseData);
		cancelDelayedTask();
		isNetworkRequested = false;
		if (refreshListView != null) {
			refreshListView.onRefreshComplete();
		}
		if (responseCode == 0) {
			if (isFromAppBox) {
				CommunicationFacade.putCallback(1111, this);
				String fromDate = calendarManager.getUnit().getFromDay().toString("yyyy-MM-dd");
				String toDate = calendarManager.getUnit().getToDay().toString("yyyy-MM-dd");
				CommunicationFacade.getMonthUnread(userId, EdugateApplication.getActionTarget(), classId, fromDate, toDate);
			}
			Logger.getInstance().debug(TAG + " getSentExercisesListResponse RESPONSE_NO_ERROR");
			if (responseData != null) {
				exercisesList = responseData.getItems();
				if (listAdapter == null) {
					listAdapter = new NotificationDetailAdapter(this, exercisesList, true);
					listAdapter.setListener(this);
				} else {
					listAdapter.setExercises(exercisesList);
					listAdapter.notifyDataSetChanged();
				}
			}			
		}
		// Progress is only shown in exercise mode, so only that mode dismisses it here.
		if (isFromAppBox) {
			dismissProgress();
		}		
	}

	/**
	 * loadNewer is recorded even when a request is already running and this call sends nothing.
	 * onLoadNotificationsResult then reads whatever value is current at that time.
	 */
	private void requestNotifyList(boolean loadNewer) {
		this.loadNewer = loadNewer;
		if (!isLoading) {
			isLoading = true;
			final String flag = loadNewer ? "new" : "old";
			CommunicationFacade.putCallback(1109, this);
			// start stays -1 for a newer page; for an older page it is the id of the last row, so
			// paging continues past it. Example: rows with ids 30, 25, 21 give start 21.
			int start = -1;
			if (!loadNewer && notifyList != null && !notifyList.isEmpty()) {
				start = notifyList.get(notifyList.size() - 1).getId();	
			}
			CommunicationFacade.requestNotifyThread(userId, targetId, fromId, fromType, flag, -1, start, 10);
		}		
	}

	@Override
	public void onNotifyThreadLoaded(int responseCode, NotifyThreadData responseData) {
		super.onNotifyThreadLoaded(responseCode, responseData);
		Logger.getInstance().debug(TAG + " noticeExerciseResponse");
		if (responseCode == 0 && responseData != null &&
				responseData.getList() != null && !responseData.getList().isEmpty()) {
			if (notifyList == null) {
				notifyList = new ArrayList<NotifyThreadListData>();
			}

			// Example with rows 5, 4, 3 and a newer page 7, 6, 5: 7 goes to index 0 and 6 to index
			// 1, while 5 matches and only takes the incoming status, giving 7, 6, 5, 4, 3. An
			// older page 2, 1 is then appended to give 7, 6, 5, 4, 3, 2, 1.
			int insertAt = 0;
			for (NotifyThreadListData msg : responseData.getList()) {
				// A thread already in the list only takes the incoming exercise status. Unknown
				// ids from a newer page go to the front in page order, and those from an older
				// page are appended at the end.
				Iterator<NotifyThreadListData> iterator = notifyList.iterator();
				boolean found = false;
				while (iterator.hasNext()) {
					NotifyThreadListData old = iterator.next();
					if (msg.getId() == old.getId()) {
						found = true;
						// take over the exercise status of a known thread
						if (msg.getExercises() != null && old.getExercises() != null
								&& msg.getExercises().getStatus() != old.getExercises().getStatus()) {
							old.getExercises().setStatus(msg.getExercises().getStatus());
						}
						break;
					}
				}

				if (!found) {
					if (loadNewer) {
						notifyList.add(insertAt++, msg);
					} else {
						notifyList.add(msg);
					}
				}
			}		
			
			if (notifyList != null) {
				Logger.getInstance().debug(TAG + " noticeExerciseResponse mNotifyDataList=" + notifyList.size());	
			}			

			if (listAdapter == null) {
				listAdapter = new NotificationDetailAdapter(this, notifyList, true, true);
				listAdapter.setListener(this);
			} else {
				listAdapter.setThreads(notifyList);
				listAdapter.notifyDataSetChanged();
			}
		}

		// Runs on every reply, so the next pull or resume can request again and the pull indicator
		// stops.
		resetLoadingState();
	}

	private void resetLoadingState() {
		isLoading = false;
		if (refreshListView != null) {
			refreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onInitData() {
		if (isFromAppBox) {
			setContentView(R.layout.activity_notification_details_and_homework);
			initCalendar();
			listAdapter = new NotificationDetailAdapter(this, exercisesList, true);
		} else {
			setContentView(R.layout.activity_notification_details);
			listAdapter = new NotificationDetailAdapter(this, notifyList, true, true);
		}

		refreshListView = (PullToRefreshListView) findViewById(R.id.details_refresh_view);
		refreshListView.setEmptyView(findViewById(android.R.id.empty));
		refreshListView.setOnRefreshListener(this);

		emptyIcon = (ImageView) findViewById(R.id.empty_icon);
		emptyIcon.setImageResource(R.drawable.icon_zwzylx);
		emptyText = (TextView) findViewById(R.id.empty_text);
		if (isFromAppBox) {
			emptyText.setText("暂时没有作业练习");	
		}
		listAdapter.setListener(this);
		listView = refreshListView.getRefreshableView();
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.notification_list_divider_height));
		listView.setAdapter(listAdapter);		
	}

	@Override
	public void onLoadNotificationsResult(int responseCode) {
		super.onLoadNotificationsResult(responseCode);
		if (responseCode == 0) {
			loadFromDatabase(loadNewer);
		}
		resetLoadingState();
	}

	/**
	 * Starts the collapsible calendar in week view on today. Selectable days run from January of
	 * the year 2000, on today's day of the month, up to today. Paging to the next or previous unit
	 * asks for the unread days of the new range, and picking a day loads that day's exercises.
	 */
	private void initCalendar() {
		calendarManager = new CalendarManager(LocalDate.now(), CalendarManager.DisplayMode.WEEK,
				LocalDate.now().withYear(2000).withMonthOfYear(1), LocalDate.now());

		collapseCalendarView = (CollapseCalendarView) findViewById(R.id.calendar);
		collapseCalendarView.init(calendarManager);

		collapseCalendarView.setListener(new CollapseCalendarView.OnDateSelect() {
			@Override
			public void onNextClick(String fromDate, String toDate) {
				Log.d("mhq", "onNextClick from=" + fromDate + " to=" + toDate);
				CommunicationFacade.putCallback(1111, HomeworkAndNotifyActivity.this);
				CommunicationFacade.getMonthUnread(userId, EdugateApplication.getActionTarget(), classId, fromDate, toDate);
			}

			@Override
			public void onPrevClick(String fromDate, String toDate) {
				Log.d("mhq", "onPrevClick from=" + fromDate + " to=" + toDate);
				CommunicationFacade.putCallback(1111, HomeworkAndNotifyActivity.this);
				CommunicationFacade.getMonthUnread(userId, EdugateApplication.getActionTarget(), classId, fromDate, toDate);
			}

			@Override
			public void onDateSelected(LocalDate date) {
				Log.d("mhq", "onDateSelected date=" + date);
				selectedDate = date.toDate();
				loadDataForDate(selectedDate);
				showProgress("加载数据...", false);
			}
		});
	}

	@Override
	public void onMonthUnreadLoaded(int responseCode, MonthUnreadResponseData object) {
		Logger.getInstance().debug("mhqDate monthUnreadExercisesResponse =" + responseCode
				+ " currentGridAdapter=" + currentAdapter
				+ " object=" + object
				+ " object.getData()=" + (object != null ? object.getData() : null)
				+ " object.getData().getUnrad_days()" + (object != null && object.getData() != null ? object.getData().getUnread_days() : null));
		if (responseCode == 0 && collapseCalendarView != null && object != null
				&& object.getData() != null && object.getData().getUnread_days() != null) {
			Logger.getInstance().debug("mhqDate monthUnreadExercisesResponse call setMonthUnread =" + object.getData().getUnread_days());
			collapseCalendarView.setMonthUnread(object.getData().getUnread_days());
		}
	}

	/**
	 * Rebuilds three calendar pages around currentCalendar; the neighbours are 7 days away in week
	 * mode or one month away otherwise. They are added as current, next, previous, so the first
	 * child, the current page, is on screen and a step either way reaches a neighbour. The header
	 * shows the year and a two-digit month; Calendar.MONTH is zero-based, so a value of 2 becomes
	 * 03.
	 */
	private void setupGridViews() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentCalendar.getTime());
		if (isWeekMode) {
			calendar.add(Calendar.DAY_OF_YEAR, -7);
			Logger.getInstance().debug("mhqDate weekmode CreateGirdView firstCalendar="
					+ DbTools.formatDate(this, calendar.getTime(), R.string.common_date_format_year_month_day));
		} else {
			calendar.add(Calendar.MONTH, -1);
		}
		previousAdapter = new CalendarAdapter(this, calendar, true, isWeekMode);
		previousGrid = new CalendarGridView(this);
		previousGrid.setAdapter(previousAdapter);
		previousGrid.setOnTouchListener(this);

		Calendar currentMonth = Calendar.getInstance();
		currentMonth.setTime(currentCalendar.getTime());
		Logger.getInstance().debug("mhqDate weekmode CreateGirdView currentCalendar mCalStartDate="
				+ DbTools.formatDate(this, currentCalendar.getTime(), R.string.common_date_format_year_month_day));
		currentAdapter = new CalendarAdapter(this, currentMonth, true, isWeekMode);
		currentGrid = new CalendarGridView(this);
		currentGrid.setAdapter(currentAdapter);
		currentGrid.setOnTouchListener(this);

		Calendar lastCalendar = Calendar.getInstance();
		lastCalendar.setTime(currentCalendar.getTime());
		if (isWeekMode) {
			lastCalendar.add(Calendar.DAY_OF_YEAR, 7);
			Logger.getInstance().debug("mhqDate weekmode CreateGirdView lastCalendar="
					+ DbTools.formatDate(this, lastCalendar.getTime(), R.string.common_date_format_year_month_day));
		} else {
			lastCalendar.add(Calendar.MONTH, 1);
		}
		nextAdapter = new CalendarAdapter(this, lastCalendar, true, isWeekMode);
		nextGrid = new CalendarGridView(this);
		nextGrid.setAdapter(nextAdapter);
		nextGrid.setOnTouchListener(this);

		// Old pages are removed first, so the flipper always holds exactly these three.
		if (viewFlipper.getChildCount() != 0) {
			viewFlipper.removeAllViews();
		}

		viewFlipper.addView(currentGrid);
		viewFlipper.addView(nextGrid);
		viewFlipper.addView(previousGrid);

		if (isWeekMode) {
			Calendar weekCalendar = getWeekStart();
			String weekText = weekCalendar.get(Calendar.YEAR) + "-"
					+ TwoDigitFormat.formatTwoDigits((weekCalendar.get(Calendar.MONTH) + 1));
			headerText.setText(weekText);
		} else {
			String monthText = currentCalendar.get(Calendar.YEAR) + "-"
					+ TwoDigitFormat.formatTwoDigits((currentCalendar.get(Calendar.MONTH) + 1));
			headerText.setText(monthText);
		}
		if (currentAdapter != null) {
		}
	}
	
	/**
	 * Moves to the Monday of currentCalendar's week, with weeks counted as the default locale's
	 * Calendar counts them, then one day earlier. The result is the day before that Monday; when
	 * that Monday is day 1 of its year, the branch sets the previous year's last day directly.
	 */
	private Calendar getWeekStart() {
		final Calendar weekStart = Calendar.getInstance();
		weekStart.setTime(currentCalendar.getTime());
		weekStart.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		if (weekStart.getActualMinimum(Calendar.DAY_OF_YEAR) == weekStart.get(Calendar.DAY_OF_YEAR)) {
			weekStart.add(Calendar.YEAR, -1);
			weekStart.set(Calendar.DAY_OF_YEAR, weekStart.getActualMaximum(Calendar.DAY_OF_YEAR));
		} else {
			weekStart.add(Calendar.DAY_OF_YEAR, -1);
		}
		return weekStart;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshData(false);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshData(true);
	}

	/**
	 * Exercise mode ignores the direction and reloads the selected day. In notification mode, an
	 * empty or missing list always asks for the newest page, since an older page needs a last row
	 * to start from.
	 */
	private void refreshData(boolean loadNewer) {
		if (isFromAppBox) {
			loadDataForDate(selectedDate);
			showProgress("加载数据...", false);
		} else {
			requestNotifyList(notifyList == null || notifyList.isEmpty() ? true : loadNewer);
		}
	}

	/**
	 * Shows the cached rows for the day at once; when the cache has none, the adapter keeps the
	 * list it already had. The server is then asked for that day unless an exercises request is
	 * already outstanding.
	 */
	private void loadDataForDate(Date date){
		exercisesList = getDatabase().loadExercisesByDate(
				EdugateApplication.getActionTarget(), classId,
				DbTools.formatDate(this, date, R.string.common_date_format_year_month_day));
		if (exercisesList != null && exercisesList.size() > 0) {
			if (listAdapter == null) {
				listAdapter = new NotificationDetailAdapter(this, exercisesList, true);
				listAdapter.setListener(this);
			} else {
				listAdapter.setExercises(exercisesList);
				listAdapter.notifyDataSetChanged();
			}
		}
		if (!isNetworkRequested) {
			isNetworkRequested = true;
			CommunicationFacade.putCallback(1098, this);
			CommunicationFacade.requestExercisesList(userId, EdugateApplication.getActionTarget(),
					classId, DbTools.formatDate(this, date, R.string.common_date_format_year_month_day));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.getInstance().debug("mhq onResume mIsFromAppBox="+ isFromAppBox + " mIsGetNetwork="+isNetworkRequested);
		if (isFromAppBox) {
			if (isNetworkRequested) {
				CommunicationFacade.putCallback(1111, this);
				String fromDate = calendarManager.getUnit().getFromDay().toString("yyyy-MM-dd");
				String toDate = calendarManager.getUnit().getToDay().toString("yyyy-MM-dd");
				CommunicationFacade.getMonthUnread(userId, EdugateApplication.getActionTarget(), classId, fromDate, toDate);
			}
			loadDataForDate(selectedDate);
		} else {
			requestNotifyList(true);
		}
	}

	/**
	 * With toEnd false, rebuilds notifyItemList from the first family notify entry. With true,
	 * converts only the entries past the current count, so appending 3 to 10 built items adds
	 * indexes 10 to 12. Each HubInfo slot carries a value under its own setter name, such as the
	 * notify words in setDate, which forwardToTreeHouse reads back with getDate.
	 */
	private void buildNotifyItems(boolean toEnd) {
		if (!toEnd) {
			notifyItemList.clear();
		}

		ArrayList<HubInfo> items = new ArrayList<HubInfo>();
		int size = familyNotifyList.size() - notifyItemList.size();
		int begin = notifyItemList.size();
		for (int i = begin; i < familyNotifyList.size(); ++i) {
			FamilyNotifyInfo notifyInfo = familyNotifyList.get(i);
			HubInfo hubInfo = new HubInfo();
			hubInfo.setType(notifyInfo.getNotify_id());
			hubInfo.setDate(notifyInfo.getNotify_words());
			hubInfo.setStartTime(notifyInfo.getNotify_time_str());
			hubInfo.setVoiceId(notifyInfo.getNotify_voice_id());
			// The voice is looked up by the entry's index in familyNotifyList, which relies on
			// voiceList staying aligned with it.
			hubInfo.setFavoriteCount(voiceList.get(familyNotifyList.indexOf(notifyInfo)).getVoice_second());
			hubInfo.setAvatar(voiceList.get(familyNotifyList.indexOf(notifyInfo)).getVoice_url());
			// An empty user head or user name falls back to the sender logo or sender name.
			if(TextUtils.isEmpty(notifyInfo.getUserHead()))
				hubInfo.setTitle(notifyInfo.getNotify_from_logo());
			else
				hubInfo.setTitle(notifyInfo.getUserHead());
			if(TextUtils.isEmpty(notifyInfo.getUserName()))
				hubInfo.setContent(notifyInfo.getNotify_from_name());
			else
				hubInfo.setContent(notifyInfo.getUserName());
			hubInfo.setPictures(notifyInfo.getPictures());
			hubInfo.setAddress(ContactRegistry.getSubject(notifyInfo.getUserId(), true));
			hubInfo.setVideoId(notifyInfo.getVideoId());
			hubInfo.setShareCount(notifyInfo.getNotify_from_type());			
			items.add(hubInfo);
		}
		notifyItemList.addAll(items);
	}

	@Override
	public void onItemClick(int position) {
		this.markPosition = position;
		Intent intent = new Intent(this, NotifyDeatilsActivity.class);
		if (isFromAppBox) {
			if (exercisesList != null && position >= 0 && position < exercisesList.size()) {
				intent.putExtra("exercises_id", exercisesList.get(position).getEid());
				intent.putExtra("practice_etype", exercisesList.get(position).getEtype());
				intent.putExtra("practice_status", exercisesList.get(position).getStatus());
				intent.putExtra("practice_select_date", DbTools.formatDate(this, selectedDate, R.string.common_date_format_year_month_day));
			}
		} else {
			if (notifyList != null && position >= 0 && position < notifyList.size() &&
					notifyList.get(position) != null &&	notifyList.get(position).getExercises() != null) {
				intent.putExtra("exercises_id", notifyList.get(position).getExercises().getEid());
				intent.putExtra("practice_etype", notifyList.get(position).getExercises().getEtype());
				intent.putExtra("practice_status", notifyList.get(position).getExercises().getStatus());
				// When the time cannot be parsed, the select-date extra is left out.
				Date time = ChatHelper.parseMessageTime(notifyList.get(position).getTime());
				if (time != null) {
					intent.putExtra("practice_select_date",
							DbTools.formatDate(this, time, R.string.common_date_format_year_month_day));
				}

				if (notifyList != null && notifyList.get(position).getIs_new() == 1) {
					notifyList.get(position).setIs_new(0);
					listAdapter.setThreads(notifyList);
					listAdapter.notifyDataSetChanged();
				}
			}
		}
		intent.putExtra("show_notify_from", 10);
		intent.putExtra("notify_pratice", true);
		intent.putExtra("practice_class_id", classId);
		startActivityForResult(intent, 101);
	}

	@Override
	public void onDeleteClick(View view) {
		int position = (Integer) view.getTag();	
 		confirmDelete(position, false);
	}

	/**
	 * A null list counts as empty.
	 */
	private boolean isNotifyEmpty() {
		return familyNotifyList == null ? true : familyNotifyList.isEmpty();
	}

	private void updateEmptyState() {
		boolean emptyNotify = isNotifyEmpty();
		if (emptyNotify) {
		}
	}

	/**
	 * Reads family notify rows and their voices from the local database next to the known range.
	 * With loadNewer it reads rows newer than the first row's id, or the first batch when nothing
	 * is loaded; otherwise it reads rows older than the last row's id. Newer rows and voices are
	 * prepended together and the display list is rebuilt in full; older ones are appended and only
	 * the new tail is built. The older branch reads the last entry, so it expects at least one
	 * loaded row.
	 */
	private void loadFromDatabase(boolean loadNewer) {
		ArrayList<VoiceInfo> voices = new ArrayList<VoiceInfo>();
		if (loadNewer) {
			if (familyNotifyList != null && !familyNotifyList.isEmpty()) {
				ArrayList<FamilyNotifyInfo> items = ((FamilyDatabase)getDatabase()).getNotifyItems(
					fromId, familyNotifyList.get(0).getNotify_id(), true, voices, targetId);
				if (items != null && !items.isEmpty()) {
					familyNotifyList.addAll(0, items);
					voiceList.addAll(0,voices);
					buildNotifyItems(false);
				}
			} else {
				// The first load writes its voices straight into voiceList, keeping both lists
				// aligned from index 0.
				familyNotifyList = ((FamilyDatabase)getDatabase()).getNotifyItems(
						fromId, -1, true, voiceList, targetId);
				buildNotifyItems(false);
			}
		} else {
			ArrayList<FamilyNotifyInfo> items = ((FamilyDatabase)getDatabase()).getNotifyItems(
				fromId, familyNotifyList.get(familyNotifyList.size() - 1).getNotify_id(), false, voices, targetId);
			if (items != null && !items.isEmpty()) {
				familyNotifyList.addAll(items);
				voiceList.addAll(voices);
				buildNotifyItems(true);		
			}
		}
		if (listAdapter == null) {
			listAdapter = new NotificationDetailAdapter(this, notifyItemList);
			listView.setAdapter(listAdapter);
		} else {
			listAdapter.notifyDataSetChanged();
		}
		updateEmptyState();
	}
	
	/**
	 * Removes by position and refreshes; callers pass an index found by id or the stored
	 * markPosition.
	 */
	private void removeItem(int position) {
		notifyList.remove(position);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Linear search by id, because a row's position can change after its delete is queued; returns
	 * -1 when the id is no longer listed.
	 */
	private int indexOfNotifyId(int id) {
		int index = 0;
		for (NotifyThreadListData data : notifyList) {
			if (data.getId() == id) {
				return index;
			}
			++index;
		}
		return -1;
	}

	@Override
	public void onDeleteNotificationResult(int responseCode) {
		super.onDeleteNotificationResult(responseCode);
		hideLoadingBar();
		isDeleting = false;
		// pending ids are sent one after another
		if (responseCode != 0) {
			if (!pendingDeleteIds.isEmpty()) {
				pendingDeleteIds.remove(0);
				if (!pendingDeleteIds.isEmpty()) {
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							sendDeleteRequest(pendingDeleteIds.get(0));
						}
					}, 100);
				}
			}
		} else {
			if (!pendingDeleteIds.isEmpty()) {
				int index = indexOfNotifyId(pendingDeleteIds.get(0));
				if (index != -1) {
					removeItem(index);
				}
				pendingDeleteIds.remove(0);
				if (!pendingDeleteIds.isEmpty()) {
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							sendDeleteRequest(pendingDeleteIds.get(0));
						}
					}, 100);
				}
			}
		}
	}

	@Override
	public void onBufferReady() {}

	@Override
	public void onPlaybackComplete() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listAdapter.setSelectedPosition(-1);
				listAdapter.notifyDataSetChanged();	
			}
		});
	}
	
	/**
	 * Reads the voice at the row position from voiceList, obtains an AudioCache from getInstance
	 * with this activity as context and listener, then calls setup with the same arguments.
	 * Playback starts only for a non-empty URL, but the row is marked as playing either way.
	 */
	public void playVoice(int position){
		voicePlayer = null;
		VoiceInfo voiceInfo = voiceList.get(position);
		voicePlayer = AudioCache.getInstance(this, this, 0L, voiceInfo.getVoice_second());
		voicePlayer.setup(this, this, 0L, voiceInfo.getVoice_second());
		String audioFile = voiceInfo.getVoice_url();
		if(audioFile!=null&&(!audioFile.isEmpty())){
			voicePlayer.playUrl(voiceInfo.getVoice_url());
		}
		listAdapter.setSelectedPosition(position);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Does nothing when no player has been made yet.
	 */
	public void stopVoice(){
		if(voicePlayer!=null){
			voicePlayer.stopPlayback();
			listAdapter.setSelectedPosition(-1);
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Stops any current playback before starting the new row.
	 */
	public void switchVoice(int position) {
		if (voicePlayer != null) {
			voicePlayer.stopPlayback();
		}
		playVoice(position);
	}
	
	@Override
	protected void onDestroy() {
		if (listAdapter != null && listAdapter.getSelectedPosition() != -1) {
			if (voicePlayer != null) {
				voicePlayer.stopPlayback();
			}
		}
		voicePlayer = null;
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	@Override
	public void onPlayVoice(View view) {
		int position = (Integer)view.getTag();
		int currentPos = listAdapter.getSelectedPosition();
		if (currentPos == position) {
			stopVoice();
		} else if (currentPos == -1) {
			playVoice(position);
		} else {
			switchVoice(position);
		}
	}

	@Override
	public void onFw2TreehouseClick(View view) {
		int position = (Integer) view.getTag();
		Log.w(TAG, "position = " + position);
		showForwardDialog(position);
	}

	/**
	 * Entry 1 of forward_to_tree_house forwards the marked row; entry 0 and any other entry close
	 * without action.
	 */
	private void showForwardDialog(int position) {
		this.markPosition = position;
		String promptStr = getResources().getString(R.string.forward_to_tree_house_prompt);	
		String[] titles = getResources().getStringArray(R.array.forward_to_tree_house);
		ArrayList<String> itemTitles = new ArrayList<String>();
		for (String s : titles) { itemTitles.add(s); }
		EdugateDialog edugateDialog = new EdugateDialog(this, 0);
		edugateDialog.setTitle(promptStr);
		edugateDialog.setListItems(itemTitles);
		edugateDialog.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
			@Override
			public void onItemSelected(int position) {
				Log.w(TAG, "onItemSelected position = " + position);
				switch (position) {
				case 0:
					return;
				case 1: {
					forwardToTreeHouse();
					break;
				}
				}
			}
		});
		edugateDialog.showIn(HomeworkAndNotifyActivity.this);
	}	
	
	/**
	 * Builds a publish intent from the marked adapter row, cast to HubInfo, with
	 * EdugateApplication.getActionTargetValue() as the child id and the child's name, or an empty
	 * name when the database has no such child. The text is attached only when non-empty, and the
	 * publish screen opens only when the row has pictures, so a text-only row starts nothing.
	 */
	private void forwardToTreeHouse() {
		String publishContent = null;
		HubInfo hubInfo = (HubInfo) listAdapter.getItem(markPosition);
		if (hubInfo != null) {
			publishContent = hubInfo.getDate();
			List<PictureInfo> pictureInfos = hubInfo.getPictures();
			int childId = EdugateApplication.getActionTargetValue();
			ChildInfo childInfo = getDatabase().loadChild(childId);
			Intent intent = new Intent();
			intent.putExtra("child_id", childId);
			intent.putExtra("child_name", childInfo == null ? "" : childInfo.getChild_name());
			if (publishContent != null && !publishContent.isEmpty()) {
				intent.putExtra("publish_text", publishContent);
			}
			if (pictureInfos != null && !pictureInfos.isEmpty()) {
				// The cast is needed because putParcelableArrayListExtra takes an ArrayList, not a
				// List.
				intent.putParcelableArrayListExtra("picture_info_list", (ArrayList<PictureInfo>) pictureInfos);
				startPublishActivity(intent);
			}
		}
	}	
		
	/**
	 * Request code 264 routes the publish screen's result back to handlePublishResult.
	 */
	private void startPublishActivity(Intent intent) {
		intent.setClass(this, PublishContentActivity.class);
		intent.putExtra("from_type", 3);
		intent.putExtra("content_type", 2);
		startActivityForResult(intent, 264);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 264:
			handlePublishResult(data, resultCode);
			break;
			// The details screen reports a deletion through noti_deleted, and that row is then
			// removed from the displayed list.
			case 101:{
				if (data != null) {
					boolean isDeleted = data.getBooleanExtra("noti_deleted", false);
					Log.d("STMC", "delete:" + isDeleted + " mMarkPosition:" + markPosition);
					if (isDeleted && markPosition >= 0) {				
						if (!isFromAppBox) {
							removeItem(markPosition);
						} else if (exercisesList != null && markPosition < exercisesList.size()) {
							exercisesList.remove(markPosition);
							listAdapter.setExercises(exercisesList);
							listAdapter.notifyDataSetChanged();
						}
					} else {
						// When nothing was deleted, exercise mode shows the loading progress text.
						if (isFromAppBox) {
							showProgress("加载数据...", false);
						}
					}
				} else {
					if (isFromAppBox) {
						showProgress("加载数据...", false);
					}
				}
				break;
			}
			default:
			break;	
		}
	}
	
	/**
	 * Runs only for RESULT_OK. Each returned picture path becomes one sequence entry: an existing
	 * local file is attached under its file name. Otherwise, the first picture whose small URL
	 * equals the path is sent without a file, named as its id, a semicolon and the path; a path
	 * matching neither is dropped. The result goes to publishTree with the child id from the
	 * result, which defaults to 0.
	 */
	private void handlePublishResult(Intent data, int resultCode) {
		if (resultCode == RESULT_OK) {
			String msg = data.getStringExtra("publish_text");
			ArrayList<String> pictureList =
					data.getStringArrayListExtra("picture_send_list");
			List<PictureInfo> pictureInfoList =
					data.getParcelableArrayListExtra("picture_info_list");
			String position = data.getStringExtra("publish_position");
			// Longitude and latitude default to 0.0 when the publish screen sends none.
			double longitude = data.getDoubleExtra("publish_longitude", 0.0);
			double latitude = data.getDoubleExtra("publish_latitude", 0.0);
			ArrayList<PictureSeqsInfo> picSeqsList = new ArrayList<PictureSeqsInfo>();
			for (String pictureStr : pictureList) {
				PictureSeqsInfo picSeqsInfo = new PictureSeqsInfo();
				File pictureFile = new File(pictureStr);
				if (pictureFile.exists()) {
					picSeqsInfo.setPictureName(pictureFile.getName());
					picSeqsInfo.setPicture(pictureFile);
					picSeqsList.add(picSeqsInfo);
				} else {
					if (pictureInfoList != null && !pictureInfoList.isEmpty()) {
						for (PictureInfo picInfo : pictureInfoList) {
							if (picInfo.getPicture_small_url().equals(pictureStr)) {
								picSeqsInfo.setPicture(null);
								Log.w(TAG, "picInfo.getPicture_id() = " + picInfo.getPicture_id());
								picSeqsInfo.setPictureName(picInfo.getPicture_id() + ";" + pictureStr);
								picSeqsList.add(picSeqsInfo);
								break;
							}
						}
					}
				}
			}			
			int childId = data.getIntExtra("child_id", 0);
			CommunicationFacade.putCallback(1031, this);
			CommunicationFacade.publishTree(userId, childId, msg, null, 0, -1,
					picSeqsList, position, longitude, latitude, 1);
		}
	}

}
