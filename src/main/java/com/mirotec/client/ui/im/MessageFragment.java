/*
 * Shows the home screen's list of notification threads (tab 0) or chat conversations (other tabs)
 * for the currently selected child, newest first, and keeps it in step with local data. reloadList
 * rebuilds the shared items list from the family database and the conversation manager, and
 * refreshList wraps it and also pushes both result lists to the home activity's unread badges.
 * Refreshes come from onResume, IM listener callbacks posted through the handler, a content
 * observer on the notification URI, two broadcast actions and tab changes. A long press stores the
 * row in selectedItem and opens a ButtonDialog, whose choice returns through onActivityResult to
 * delete or mute that same row. Each server request first registers this fragment as the callback
 * under a numeric key.
 */
package com.mirotec.client.ui.im;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.database.FamilyDatabase;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.im.adapter.MessageListAdapter;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.framework.im.immanager.ConversationInfo;
import com.mirotec.client.framework.im.immanager.ConversationManager;
import com.mirotec.client.framework.im.immanager.ContactRegistry;
import com.mirotec.client.framework.im.immanager.IMManager;
import com.mirotec.client.framework.im.immanager.MessageLoader;
import com.mirotec.client.framework.im.immanager.TimedTask;
import com.mirotec.client.framework.object.WeatherData;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.framework.object.family.FamilyNotificationInfo;
import com.mirotec.client.framework.object.family.FamilyNotifyInfo;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.ui.BaseActivity;
import com.mirotec.client.ui.NetworkCallbackFragment;
import com.mirotec.client.ui.attendance.AttendacnceFamily;
import com.mirotec.client.ui.attendance.AttendacnceTeacher;
import com.mirotec.client.ui.attendance.AttendanceListActivity;
import com.mirotec.client.ui.home.EdugateHomeActivity;
import com.mirotec.client.ui.home.HomeQuickMenuDialog;
import com.mirotec.client.ui.home.NotificationDetailsActivity;
import com.mirotec.client.ui.home.NotifyActivity;
import com.mirotec.client.ui.homework.HomeworkAndNotifyActivity;
import com.mirotec.client.ui.util.AnalyticsReporter;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.BounceCircle;
import com.mirotec.client.ui.widget.ButtonDialog;
import com.mirotec.client.ui.widget.IconTextItem;
import com.mirotec.client.ui.widget.NotificationEntry;
import com.mirotec.client.ui.widget.TitlePopup;
import com.enrique.stackblur.StackBlurManager;
import com.quanenix.fortysevendeg.swipelistview.listview.BaseSwipeListViewListener;
import com.quanenix.fortysevendeg.swipelistview.listview.SwipeListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as list click, long-click and swipe handler, as the adapter's per-row action listener, and
 * as the tab listener passed to the home activity's setTabs.
 */
@TargetApi(11)
public class MessageFragment extends NetworkCallbackFragment implements
		AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener,
		MessageListAdapter.ItemActionListener, BaseActivity.TabListener {

	private SwipeListView listView;
	private MessageListAdapter adapter;
	private ContentObserver contentObserver = null;
	/**
	 * The same list instance is handed to every new adapter, so it is cleared and refilled in
	 * place; reloadList only appends, so every caller clears it first.
	 */
	private ArrayList<ConversationInfo> items = new ArrayList<ConversationInfo>();
	/**
	 * Set by a long press and read later in handleMenuResult; the cast applied there depends on
	 * the dialog request code matching this item's type.
	 */
	ConversationInfo selectedItem = null;
	private TitlePopup popupMenu;

	/**
	 * One-shot flag: set after a notification delete so the next requestNoticeIndex skips a single
	 * server fetch and resets it.
	 */
	private boolean skipRefresh = false;
	/**
	 * Both query results are kept whichever tab is shown, because updateUnreadBadges always
	 * receives both.
	 */
	private List<ConversationInfo> notifications;
	private List<MessageLoader> conversations;
	/**
	 * The previous blurred bitmap is recycled before a new one replaces it.
	 */
	private Bitmap blurredBackground = null;
	private Object lock = new Object();

	private BounceCircle bounceCircle;
	private HomeQuickMenuDialog weatherDialog = null;

	private EdugateHomeActivity homeActivity;
	private View rootView;
	private ImageView emptyView = null;
	/**
	 * 0 shows notifications and any other value shows conversations; the "default_action_bar_tab"
	 * intent extra can override it once.
	 */
	private int selectedTab = 0;
	// 701: list data changed, 703: result of a message recall
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 701: {
				refreshList();
				break;
			}

			case 703: {
				// The value is params[1] from the type-3 IM listener and is unboxed as a Boolean.
				boolean ok = (Boolean) msg.obj;
				if (ok) {
					Toast.makeText(homeActivity, R.string.recall_success,
							Toast.LENGTH_SHORT).show();
					Logger.getInstance().info("撤回消息成功");
					// The list is reloaded only on a successful recall; a failure is just logged.
					refreshList();
				} else {
					Logger.getInstance().error("撤回消息失败");
				}
				break;
			}
			}
		}
	};

	/**
	 * Loaded lazily once and consumed from the front, one child per server response.
	 */
	private ArrayList<ChildInfo> children = null;

	private boolean firstLogin = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.edugate.client.action.target.changed");
		filter.addAction("com.edugate.client.action.update.im");
		// Paired with unregisterReceiver in onDestroy.
		getActivity().registerReceiver(receiver, filter);
		firstLogin = getActivity().getIntent().getBooleanExtra("first_login",
				false);
		// On first login the children's class lists are fetched one at a time, with each response
		// driving the next request until none remain.
		if (firstLogin) {
			this.showActivityLoading();
			fetchNextChild();
		}
		checkLatestVersion(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		initPopupMenu();

		// The inflated view is kept across view recreations so the list and its listeners are
		// built only once.
		if (null == rootView) {
			homeActivity = (EdugateHomeActivity) getActivity();
			rootView = homeActivity.getLayoutInflater().inflate(
					R.layout.fragment_msg, container, false);
			// ListView
			listView = (SwipeListView) rootView.findViewById(R.id.listview);
			emptyView = (ImageView) rootView.findViewById(android.R.id.empty);
			listView.setEmptyView(emptyView);
			listView.setDividerHeight(getResources().getDimensionPixelSize(
					R.dimen.list_divider_height));
			listView.setOffsetLeft(this.computeOffsetLeft());
			setupListListeners();

		} else {
			// A View can have only one parent, so the cached root is detached from its old
			// container before being returned again; adding it otherwise throws
			// IllegalStateException.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (null != parent) {
				parent.removeView(rootView);
			}
		}

		return rootView;
	}

	private int computeOffsetLeft() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Screen width minus 160 dp in pixels, e.g. 1080 px at density 3.0 gives 1080 - 480 = 600.
		return (int) (dm.widthPixels - dm.density * 160);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing first matters because reloadList appends the query results to items.
		items.clear();
		reloadList();
		// Adds three fresh IM listeners on every resume.
		registerImListeners();
		// Guarded by a null check, so repeated resumes keep a single observer.
		registerObserver();
		requestNoticeIndex();
		updateActionBarTabs();
		((EdugateHomeActivity) getActivity()).updateUnreadBadges(
				this.conversations, this.notifications);
	}


	/**
	 * Draws the content view into a bitmap and blurs it with radius 100.
	 */
	private void captureBlurredBackground() {
		View view = homeActivity.findViewById(R.id.content_view);
		Bitmap bitmap = captureView(view);

		StackBlurManager mgr = new StackBlurManager(bitmap);
		if (blurredBackground != null && !blurredBackground.isRecycled()) {
			blurredBackground.recycle();
		}
		blurredBackground = mgr.process(100);
		Log.d("STMC", "initDialogBackground:" + blurredBackground);
	}

	/**
	 * The view must already be laid out; Bitmap.createBitmap throws IllegalArgumentException for a
	 * zero width or height.
	 */
	public Bitmap captureView(View view) {
		int width = view.getWidth();
		int height = view.getHeight();
		Bitmap destBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(destBitmap));
		return destBitmap;
	}

	private void updateActionBarTabs() {
		// Passing this fragment as the listener routes tab taps back to onTabSelected.
		homeActivity.setTabs(R.string.tab_notification, R.string.tab_message,
				this, selectedTab);
	}

	private void initPopupMenu() {
		// 自定义TitlePopup
		popupMenu = new TitlePopup(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Selections are dispatched on the item's own id, not its position in the popup.
		popupMenu.setSelectListener(menuListener);
		// 给TitlePopup添加组件
		popupMenu.addItem(new IconTextItem(getActivity(),
				R.string.new_msg, R.drawable.icon_xia, 1));
	}

	// 点击弹出的item的点击事件，分别跳转到相应的intent
	private TitlePopup.TitleSelectListener menuListener = new TitlePopup.TitleSelectListener() {
		@Override
		public void onItemSelected(IconTextItem iconTextItem, int index) {
			switch (iconTextItem.getId()) {
			case 1:
				homeActivity.openClassContacts();
				break;
			case 2:
				Intent intent = new Intent();
				intent.setClass(getActivity(), NotifyActivity.class);
				startActivity(intent);
				break;
			}

		}

	};

	/**
	 * IM event types 1 and 2 always trigger a list refresh; type 3 carries a recall result when
	 * more than one parameter arrives.
	 */
	private void registerImListeners() {
		IMManager.registerListener(new TimedTask(1, -1) {
			@Override
			public void execute(Object... param) {
				handler.sendEmptyMessage(701);
			}
		});

		IMManager.registerListener(new TimedTask(2, -1) {
			@Override
			public void execute(Object... param) {
				handler.sendEmptyMessage(701);
			}
		});

		IMManager.registerListener(new TimedTask(3, -1) {
			@Override
			public void execute(Object... params) {
				// With at least two parameters the second is forwarded as the recall result under
				// code 703; otherwise a plain refresh is posted.
				if (params.length > 1) {
					android.os.Message msg = new android.os.Message();
					msg.what = 703;
					msg.obj = params[1];
					handler.sendMessage(msg);
				}else {
					handler.sendEmptyMessage(701);
				}
			}
		});
	}

	/**
	 * The list is rebuilt even when the fragment is detached; only the badge update needs the
	 * activity.
	 */
	public void refreshList() {
		EdugateHomeActivity activity = ((EdugateHomeActivity) getActivity());
		this.items.clear();
		reloadList();
		if (activity != null) {
			activity.updateUnreadBadges(conversations, notifications);
		}

	}

	private void reloadList() {
		if (getActivity() != null) {
			Intent intent = getActivity().getIntent();
			int tbSelect = intent.getIntExtra(
					"default_action_bar_tab", -1);
			// The requested tab is applied once and the extra removed, so later reloads keep the
			// tab the user picked.
			if (tbSelect != -1) {
				// 跳转至指定的tab
				selectedTab = tbSelect;
				updateActionBarTabs();
				intent.removeExtra("default_action_bar_tab");
			}
		}

		// Both sources are queried on every reload, regardless of the visible tab.
		this.notifications = (List<ConversationInfo>) queryNotifications();
		this.conversations = this.queryConversations();
		if (selectedTab == 0) {
			this.items.addAll(notifications);
			Logger.getInstance().info(
					"IM notifi size is " + this.items.size());
			emptyView.setImageResource(R.drawable.icon_zwtzjl);

		} else {
			this.items.addAll(conversations);
			Logger.getInstance().info(
					"IM conversation size is " + this.items.size());
			emptyView.setImageResource(R.drawable.icon_zwxxjl);
		}

		// Sorts by lastUpdateTime, descending: times 5, 9, 7 become 9, 7, 5. Collections.sort is
		// stable, so equal times keep query order.
		if (items.size() > 1) {
			Collections.sort(items, new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					return compareItems(((ConversationInfo) lhs),
							((ConversationInfo) rhs));
				}

				public int compareItems(ConversationInfo lhs,
						ConversationInfo rhs) {
					return lhs.getLastUpdateTime() > rhs.getLastUpdateTime() ? -1
							: (lhs.getLastUpdateTime() < rhs
									.getLastUpdateTime()) ? 1 : 0;
				}
			});
		}

		// The circle is looked up and its finish listener reattached on each reload; a finish
		// reports the row position to onCircleFinish.
		bounceCircle = (BounceCircle) rootView.findViewById(R.id.circle);
		bounceCircle.setFinishListener(new BounceCircle.OnFinishListener() {

			@Override
			public void onFinished(int position) {
				onCircleFinish(position);

			}
		});

		// A new adapter is built over the same items list on every reload.
		adapter = new MessageListAdapter(getActivity(), items, this,
				bounceCircle);
		listView.setAdapter(adapter);
		adapter.setActionListener(this);

	}

	private ArrayList<? extends ConversationInfo> queryNotifications() {
		// Filtered by the current action-target value, the same key the conversation query uses.
		return ((FamilyDatabase) getDatabase()).loadNotifications(EdugateApplication
				.getActionTargetValue());
	}

	private List<MessageLoader> queryConversations() {
		Logger.getInstance().info(
				"IM childid "
						+ EdugateApplication.getActionTargetValue());
		return ConversationManager.getInstance(homeActivity)
				.getConversationsForChild(
						EdugateApplication.getActionTargetValue());

	}

	private void setupListListeners() {
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// Every override only delegates to the base listener except onClickFrontView, which opens
		// the tapped row like a normal item click.
		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
				super.onOpened(position, toRight);
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
				super.onClosed(position, fromRight);
			}

			@Override
			public void onListChanged() {
				super.onListChanged();
			}

			@Override
			public void onMove(int position, float x) {
				super.onMove(position, x);
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				super.onStartOpen(position, action, right);
			}

			@Override
			public void onStartClose(int position, boolean right) {
				super.onStartClose(position, right);
			}

			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				openItem(position);
			}

			@Override
			public void onClickBackView(int position) {
				super.onClickBackView(position);
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				super.onDismiss(reverseSortedPositions);
			}

			@Override
			public int onChangeSwipeMode(int position) {
				return super.onChangeSwipeMode(position);
			}

			@Override
			public void onChoiceChanged(int position, boolean selected) {
				super.onChoiceChanged(position, selected);
			}

			@Override
			public void onChoiceStarted() {
				super.onChoiceStarted();
			}

			@Override
			public void onChoiceEnded() {
				super.onChoiceEnded();
			}

			@Override
			public void onFirstListItem() {
				super.onFirstListItem();
			}

			@Override
			public void onLastListItem() {
				super.onLastListItem();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View itemView, int position,
			long id) {
		openItem(position);
	}

	private void openItem(int position) {
		// The position indexes items directly, so the adapter must show items in list order.
		ConversationInfo ci = items.get(position);
		// Type 1 rows are MessageLoader conversations and open the chat; every other row is cast
		// to FamilyNotificationInfo.
		if (ci.getType() == 1) {
			ChatHelper.openConversation(getActivity(), (MessageLoader) ci);
		} else {
			Intent intent = new Intent(getActivity(),
					NotificationDetailsActivity.class);
			FamilyNotificationInfo n = (FamilyNotificationInfo) ci;
			intent.putExtra("from_id", n.getNotification_from_id());
			intent.putExtra("from_type", n.getNotification_type());
			intent.putExtra("target_id",
					EdugateApplication.getActionTarget());
			intent.putExtra("from_name", n.getNotification_name());
			intent.putExtra("new_items", n.getUnread());

			intent.putExtra("from_label", n.getNotification_label());
			// Notification type 29 also carries its class id and is redirected to
			// HomeworkAndNotifyActivity; setClass swaps the target while keeping the extras
			// already added.
			if (n.getNotification_type() == 29) {
				intent.putExtra("class_id", n.getClassId());
				intent.setClass(getActivity(),
						HomeworkAndNotifyActivity.class);
			}

			// Request code 101 makes onActivityResult reload the list when the details screen
			// closes.
			startActivityForResult(intent, 101);
		}
		((EdugateHomeActivity) getActivity()).updateUnreadBadges(
				this.conversations, this.notifications);
	}

	private void requestNoticeIndex() {
		// Consumes the flag set by onNotificationDelete, skipping exactly one fetch.
		if (skipRefresh) {
			skipRefresh = false;
		} else {
			CommunicationFacade.putCallback(1006, this);
			CommunicationFacade.getNoticeIndex(userId,
					EdugateApplication.getActionTargetValue());
		}
	}

	@Override
	public void onNoticeIndexResponse(int unread) {
		super.onNoticeIndexResponse(unread);
		refreshHomeBadge();

	}

	/**
	 * Skipped when detached; any exception from the badge update is only printed.
	 */
	private void refreshHomeBadge() {
		try {
			EdugateHomeActivity activity = (EdugateHomeActivity) getActivity();
			if (activity != null) {
				activity.updateAlerts();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			unregisterObserver();
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, and that case is swallowed here.
			getActivity().unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {

		}
		super.onDestroy();
	}

	private void registerObserver() {
		if (contentObserver == null) {
			// The Handler is created on the calling thread, so onChange runs there.
			contentObserver = new ContentObserver(new Handler()) {
				@Override
				public void onChange(boolean selfChange, Uri uri) {
					refreshList();
					refreshHomeBadge();
				}

			};

			// notifyForDescendants is false, so only changes reported on exactly this URI trigger
			// a refresh.
			getActivity().getContentResolver().registerContentObserver(
					Uri.parse("content://edugate.family/notification"), false,
					contentObserver);
		}
	}

	private void unregisterObserver() {
		if (contentObserver != null) {
			getActivity().getContentResolver().unregisterContentObserver(
					contentObserver);
			contentObserver = null;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> listView, View v, int pos,
			long id) {
		selectedItem = items.get(pos);
		showItemMenu(selectedItem);
		// Returning true consumes the press, so no item click follows the long click.
		return true;
	}

	private void showItemMenu(ConversationInfo ci) {
		ArrayList<String> list = null;
		String[] strings;
		// Menus are inverted between the two kinds: a notification whose sound is "open" gets the
		// mute menu, while a muted conversation gets the open menu.
		if (ci.getType() == 2) {
			if (ci.getNotification_sound().equals("open")) {
				strings = getResources().getStringArray(
						R.array.notification_mute_edit_dialog);
			} else {
				strings = getResources().getStringArray(
						R.array.notification_open_edit_dialog);
			}
		} else {
			if (ContactRegistry.isMuted(((MessageLoader) ci)
					.getConversation().getOpposite_id(),
					((MessageLoader) ci).getConversation()
							.getConversation_type(), getActivity())) {
				strings = getResources().getStringArray(
						R.array.notification_open_edit_dialog);
			} else {
				strings = getResources().getStringArray(
						R.array.notification_mute_edit_dialog);
			}
		}
		list = new ArrayList<String>();
		for (String s : strings) {
			list.add(s);
		}
		// The request code records the row kind: 100 for notifications, 102 for conversations.
		if (ci.getType() == 2) {
			ButtonDialog.startDialog(getActivity(),
					MessageFragment.this,
					100, "", list);
		} else {
			ButtonDialog.startDialog(getActivity(),
					MessageFragment.this,
					102, "", list);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For the menu codes the dialog's result code is the chosen button index, not an activity
		// result status.
		switch (requestCode) {
		case 100:
			handleMenuResult(data, resultCode, false);
			break;
		case 102:
			handleMenuResult(data, resultCode, true);
			break;
		case 101: {
			refreshList();
			break;

		}
		// A returned class id of -1 or a non-OK result opens nothing.
		case 278: {
			if (resultCode == Activity.RESULT_OK) {
				int classId = data.getIntExtra("class_id", -1);
				if (classId != -1) {

					Intent intent = new Intent();
					intent.putExtra("class_id", classId);
					intent.setClass(getActivity(),
							AttendacnceFamily.class);
					startActivity(intent);
				}
			}
			break;
		}
		}
	}

	private void handleMenuResult(Intent data, int resultCode, boolean conv) {
		// Negative codes do nothing; index 0 deletes and index 1 toggles mute, whichever row kind
		// conv indicates.
		if (resultCode >= 0) {
			if (conv) {
				if (resultCode == 0) {
					deleteSelected();
				} else if (resultCode == 1) {
					toggleSelectedMute();
				}
			} else {
				// This cast assumes selectedItem is the notification row long-pressed under
				// request code 100.
				NotificationEntry notify = (NotificationEntry) this.selectedItem;

				if (resultCode == 0) {
					onNotificationDelete(notify);
				} else if (resultCode == 1) {
					onNotificationMute(notify);
				}
			}
		}
	}

	private void toggleSelectedMute() {
		onConversationMute((MessageLoader) this.selectedItem);
	}

	private void deleteSelected() {
		onConversationDelete((MessageLoader) this.selectedItem);
	}

	/**
	 * Example: children [A, B] sends A's request and drops A; its response sends B's and drops B;
	 * the next response finds the list empty, broadcasts the association change and hides the
	 * loading indicator.
	 */
	private void fetchNextChild() {
		if (children == null) {
			// Loaded only on the first call; later calls keep consuming the same shrinking list.
			children = getDatabase().loadAllChildren();
		}

		if (children.isEmpty()) {
			Intent i = new Intent("com.edugate.client.action.association.changed");
			getActivity().sendBroadcast(i);
			this.hideActivityLoading();
		} else {
			ChildInfo c = children.get(0);
			CommunicationFacade.putCallback(1061, this);
			CommunicationFacade.requestChildClasses(EdugateApplication
					.getVerify(getActivity()), c.getChild_id());
			children.remove(0);
		}

	}

	@Override
	public void onChildClassesResponse(int resultCode) {
		super.onChildClassesResponse(resultCode);
		fetchNextChild();
	}

	@Override
	public void onConversationMute(MessageLoader conv) {
		// The local mute state is flipped first, and the returned state decides what the server
		// receives: "close" when now muted, "open" otherwise.
		boolean muted = ContactRegistry
				.toggleMute(conv.getConversation().getOpposite_id(), conv
						.getConversation().getConversation_type(),
						getActivity());
		refreshList();

		CommunicationFacade.setNoticeThread(userId, EdugateApplication
				.getActionTargetValue(), conv.getOppositeId(), conv
				.getConversation().getConversation_type(), muted ? "close"
				: "open");
	}

	@Override
	public void onConversationDelete(MessageLoader conv) {
		// Removed from the visible list right away; refreshList then rebuilds it from the manager
		// after the deletion.
		items.remove(conv);
		ConversationManager.getInstance(homeActivity)
				.deleteConversation(conv);
		((EdugateHomeActivity) getActivity()).updateUnreadBadges(
				this.conversations, this.notifications);
		refreshList();

		CommunicationFacade.deleteNoticeThread(userId, EdugateApplication
				.getActionTargetValue(), conv.getOppositeId(), conv
				.getConversation().getConversation_type());
	}

	@Override
	public void onNotificationMute(NotificationEntry notify) {
		CommunicationFacade.putCallback(1010, this);
		String newStat;
		// Any value other than "open" is treated as closed, so it flips to "open".
		if (notify.getNotification_sound().equals("open")) {
			newStat = "close";
		} else {
			newStat = "open";
		}
		// The entry is changed in place and only redrawn; the list is not reloaded.
		notify.setNotification_sound(newStat);
		CommunicationFacade.setNoticeThread(userId, EdugateApplication
				.getActionTargetValue(), notify.getNotification_from_id(),
				notify.getNotification_type(), newStat);

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onNotificationDelete(NotificationEntry notify) {
		// Only the server thread is deleted here; the local list changes once the data is
		// reloaded.
		CommunicationFacade.putCallback(1008, this);
		CommunicationFacade.deleteNoticeThread(userId, EdugateApplication
				.getActionTargetValue(), notify.getNotification_from_id(),
				notify.getNotification_type());
		skipRefresh = true;
	}

	@Override
	public void onItemSelected(int position) {
		// 关闭条目
		listView.closeAnimate(position);
	}

	/**
	 * The position indexes items, and selectedTab decides the cast: notification entries on tab 0,
	 * conversations otherwise.
	 */
	private void onCircleFinish(int position) {
		if (selectedTab == 0) {
			markAsRead((NotificationEntry) items.get(position));
		} else {
			((MessageLoader) items.get(position))
					.markAsRead(getActivity());
			((EdugateHomeActivity) getActivity()).updateUnreadBadges(
					this.conversations, this.notifications);
		}

	}

	/**
	 * Sends the server a "new" thread request anchored at the newest local item, then marks the
	 * thread read in the local database.
	 */
	private void markAsRead(NotificationEntry notifi) {
		int fromId = notifi.getNotification_from_id();
		int child = EdugateApplication.getActionTarget();
		int notificationType = notifi.getNotification_type();
		int unread = notifi.getUnread();
		ArrayList<VoiceInfo> pictures = new ArrayList<VoiceInfo>();
		// This local items shadows the field; the fragment's list is not touched.
		ArrayList<FamilyNotifyInfo> items = ((FamilyDatabase) getDatabase())
				.getNotifyItems(fromId, -1, true, pictures, child);

		CommunicationFacade.putCallback(1007, this);

		// The id of the first stored item is sent, or -1 when the thread has no local items.
		int lastId = items.isEmpty() ? -1 : items.get(0).getNotify_id();
		CommunicationFacade
				.getNoticeThread(userId, child, fromId, notificationType,
						"new", lastId, -1, unread);
		getDatabase().markNotificationRead(notifi
				.getNotification_from_id(), notifi.getNotification_type());
	}

	@Override
	public void onLoadNotificationsResult(int result) {
		super.onLoadNotificationsResult(result);
		Log.d("STMC", "noticeThread clear unread " + result);
	}

	@Override
	public void onTabSelected(int position) {
		selectedTab = position;
		refreshList();
	}



	/**
	 * Classes are reloaded on every call: more than one opens the list screen, exactly one opens
	 * the teacher attendance screen directly, and none shows a toast. The analytics event is
	 * reported in all three cases.
	 */
	public void openAttendance() {
		Intent intent = new Intent();

		boolean hasClasses = hasClasses();
		if (hasClasses) {
			if (classes.size() > 1) {
				intent.putExtra("from_name", "学生考勤");
				intent.setClass(getActivity(),
						AttendanceListActivity.class);
			} else {
				intent.setClass(getActivity(),
						AttendacnceTeacher.class);
			}

			startActivity(intent);

		} else {
			showToastRes(R.string.no_class);

		}

		AnalyticsReporter.reportEvent(getActivity(),
				"click_classattendance_id", -1);

	}

	private ArrayList<ClassInfo> classes = null;

	/**
	 * Builds a fresh list each time, so stale classes never survive a child switch.
	 */
	private void loadClasses() {
		classes = new ArrayList<ClassInfo>();

		getDatabase().loadClassesOfChild(
				EdugateApplication.getActionTargetValue(), classes, null);
	}

	private boolean hasClasses() {
		loadClasses();
		return classes != null && !classes.isEmpty();
	}

	private Runnable blurTask = new Runnable() {

		@Override
		public void run() {
			new Thread() {

				public void run() {
					if (weatherDialog == null || !weatherDialog.isShowing()) {
						captureBlurredBackground();
					}
				}
			}.start();
		}

	};

	private LocationManager locationManager;

	private void requestWeather(double lat, double lon) {
		CommunicationFacade.putCallback(1097, this);
		// Coordinates are narrowed from double to float for the request.
		CommunicationFacade.getWeather((float) lat, (float) lon);
	}

	@Override
	public void onWeatherLoaded(int code, List<WeatherData> data) {
		// Only the first entry is shown, and only for code 0 with a non-empty list.
		if (code == 0 && data != null && data.size() > 0) {
			weatherDialog.showWeather(data.get(0));
		}
	}

	/**
	 * The two actions are checked independently, so one intent could trigger both branches.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.edugate.client.action.target.changed".equals(intent
					.getAction())) {

				requestNoticeIndex();
				// On a target change items is cleared before reloadList appends the new child's
				// data.
				items.clear();
				reloadList();

				((EdugateHomeActivity) getActivity()).updateUnreadBadges(
						MessageFragment.this.conversations,
						MessageFragment.this.notifications);
				// The observer is registered only while the fragment is resumed.
				if (MessageFragment.this.isResumed()) {
					MessageFragment.this.registerObserver();
				}
			}

			if ("com.edugate.client.action.update.im".equals(intent.getAction())) {
				Log.e("jdoe","ACTION_UPDATE_IM");
				MessageFragment.this.refreshList();
				MessageFragment.this.refreshHomeBadge();
			}
		}

	};
	/**
	 * Acts as a one-shot fix: the first location update removes this listener and requests the
	 * weather for that point.
	 */
	LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

		}

		@Override
		public void onProviderEnabled(String arg0) {

		}

		@Override
		public void onProviderDisabled(String arg0) {
		}

		@Override
		public void onLocationChanged(Location location) {
			locationManager.removeUpdates(locationListener);

			Log.d("STMC", "onLocationChanged location:" + location);
			requestWeather(location.getLatitude(), location.getLongitude());
		}
	};

}
