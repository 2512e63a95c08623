/*
 * Shows the post feed of the classes linked to the action target. The class blackboard is the
 * first list row, followed by locally stored unsent posts, then sent posts read from the database
 * and from server pages. Classes, posts, voices and unsent posts come from the database, server
 * pages are merged in onSpaceLoaded through appendFeed, and buildItems turns them into the rows
 * shown by ClassZoneAdapter2. items and voiceList stay index-aligned, so a row position also
 * selects that row's voice. Touches on the list either drag a side panel to switch to the previous
 * or next class, wrapping around, or pull down or up to fetch newer or older pages. Posting,
 * blackboard edits and deletions go through child activities and dialogs whose results are sent
 * with CommunicationFacade, and deletions of sent posts are queued one request at a time.
 */
package com.mirotec.client.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.ClassZoneAdapter2;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.SpaceData;
import com.mirotec.client.framework.object.SpaceItem;
import com.mirotec.client.framework.object.SpaceUserInfo;
import com.mirotec.client.framework.object.VoiceData;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.framework.object.teacher.ClassZoneInfo;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.framework.object.teacher.PictureSeqsInfo;
import com.mirotec.client.framework.object.teacher.UnsendClasszoneInfo;
import com.mirotec.client.framework.object.teacher.UserInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.network.media.AudioCache;
import com.mirotec.client.network.media.PlaybackListener;
import com.mirotec.client.ui.NetworkCallbackFragment;
import com.mirotec.client.ui.operation.SendMessageActivity;
import com.mirotec.client.ui.operation.SharePhotosActivity;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.AddNewContentDialog;
import com.mirotec.client.ui.widget.BottomDialog;
import com.mirotec.client.ui.widget.ButtonDialog;
import com.mirotec.client.ui.widget.ParcelableContentItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

// 班级空间
public class ClassZoneFragment extends NetworkCallbackFragment implements
		View.OnClickListener, AbsListView.OnScrollListener, PlaybackListener {
	/**
	 * Logged-in user from the database; buildItems compares its id with each submitter id, and the
	 * help overlay uses it to build its preference key.
	 */
	private UserInfo userInfo = null;

	private WindowManager windowManager = null;
	private WindowManager.LayoutParams helpLayoutParams = null;
	/**
	 * Full-screen help layout added straight to the WindowManager; it stays non-null after
	 * removal, so hideHelpOverlay may try to remove it again.
	 */
	private View helpView = null;

	private LinearLayout classNameContainer = null;
	private TextView classNameView = null;
	private TextView blackboardText = null;	// 班级黑板文字
	private ImageView blackboardEdit = null;// 编辑黑板
	private ImageView applicationButton = null;		// 班级申请
	private ImageView albumButton = null;			// 班级相册

	private ListView listView = null;
	private View progressView = null;
	private TextView emptyView = null;

	/**
	 * Raw screen coordinates taken at ACTION_DOWN; every ACTION_MOVE measures dx and dy from them.
	 */
	private float touchStartY = 0;
	private float touchStartX = 0;
	/**
	 * 0 means no gesture yet, 1 means pulled down at the top (fetch newest), 2 means pushed up at
	 * the bottom (fetch older).
	 */
	private int scrollDirection = 0;
	/**
	 * One past the last visible list position, updated by onScroll; equals the list count once the
	 * last row is on screen.
	 */
	private int scrollEndIndex = 0;
	/**
	 * Set while a feed request is pending; requestNewPage does nothing and the touch listener
	 * ignores events until onSpaceLoaded clears it.
	 */
	private boolean loadingPage = false;
	private AnimationDrawable loadingAnimation = null;
	private ImageView addNewButton = null;

	/**
	 * False when the database holds no class for the target; most click and touch handling then
	 * does nothing.
	 */
	private boolean hasClass = true;
	private boolean hasMore = true;
	/**
	 * Index into classList of the class being shown; kept in range by setCurrentIndex.
	 */
	private int currentClassIndex = 0;
	private ClassZoneAdapter2 adapter = null;

	private ArrayList<ClassInfo> classList = null;
	/**
	 * Locally stored posts not yet sent for the current class; they fill rows 1 to size() of
	 * items, right after the blackboard.
	 */
	private ArrayList<UnsendClasszoneInfo> unsendList = null; // 未发送列表
	/**
	 * Sent posts of the current class, in the same order as the sent rows of items, which start
	 * after the blackboard and the unsent rows.
	 */
	private ArrayList<ClassZoneInfo> classZoneList = null;
	/**
	 * Rows handed to the adapter: index 0 is the blackboard, then unsent posts, then sent posts.
	 */
	private ArrayList<ParcelableContentItem> items = new ArrayList<ParcelableContentItem>();
	/**
	 * Pictures of posts fetched from the server, keyed by post id; buildItems reads them for posts
	 * whose image field is the is_add marker.
	 */
	private HashMap<Integer, ArrayList<PictureData>> pictureMap = new HashMap<Integer, ArrayList<PictureData>>();
	/**
	 * Voices kept parallel to items: index 0 is an empty placeholder for the blackboard, unsent
	 * rows get empty VoiceInfo entries, and sent rows carry their real voice.
	 */
	private ArrayList<VoiceInfo> voiceList = new ArrayList<VoiceInfo>();
	/**
	 * Ids of sent posts waiting to be deleted; the head is the one whose request is in flight.
	 */
	private ArrayList<Integer> pendingDeleteIds = new ArrayList<Integer>();

	/**
	 * True from the moment a deleteFeed request is sent until onDeleteResult(int) runs, so a
	 * second request is not started alongside it.
	 */
	private boolean deleteInProgress = false;
	/**
	 * Row position in items chosen for deletion; onDeleteResult(Intent, int) maps it to an unsent
	 * or a sent post.
	 */
	private int selectedPosition = 0;

	private LinearLayout leftPanel = null;
	private LinearLayout rightPanel = null;
	private ViewGroup.MarginLayoutParams leftParams = null;
	private ViewGroup.MarginLayoutParams rightParams = null;
	/**
	 * Negative width of the left panel, taken on the first horizontal drag; margins at this value
	 * keep a panel hidden, and margins at 0 show it fully.
	 */
	private int panelOffset = 0;
	/**
	 * Swipe state machine: 4 undecided, 5 locked to vertical, 6 and 7 a leftward or rightward
	 * candidate below the commit distance, 0 and 1 dragging the left or right panel.
	 */
	private int swipeState = 4;	// UNKNOWN

	/**
	 * Player for the voice currently playing; replaced on each playVoice call.
	 */
	private AudioCache voicePlayer = null;

	/**
	 * Watches the unsent-posts content URI while registered; created in onResume and released in
	 * onDestroy.
	 */
	private ContentObserver contentObserver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Data is loaded before the help overlay is shown because showHelpOverlay reads userInfo
		// to build its preference key.
		onLoadData();
		showHelpOverlay();
	}

	@Override
	public void onLoadData() {
		super.onLoadData();
		// userInfo must be set before buildItems runs, because each post's submitter id is
		// compared with it.
		userInfo = getDatabase().loadUserInfo();

		loadClasses();

		// 默认显示第一个班级
		currentClassIndex = 0;

		// 先加载本地数据
		hasClass = loadClasses();
		// With no class, classList is empty and every classList.get(currentClassIndex) below would
		// throw, so nothing else is loaded.
		if (hasClass) {
			unsendList = getDatabase().getUnsendClassZones(
					classList.get(currentClassIndex).getClassId(), null);
			loadClassZones(classList.get(currentClassIndex).getClassId());
			// The unsent list and the class posts must both be loaded before buildItems, which
			// merges them into items behind the blackboard row.
			buildItems(false);

			// 如果本地没有数据，从远程获取数据 // 只有黑板的时候
			if (items != null && items.size() == 1) {
				// A single row means only the blackboard exists, so nothing is stored locally for
				// this class and the newest page is requested from the server.
				requestNewPage();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation so the list and its state survive; a
		// reused view is detached from its old parent first, because Android will not add a view
		// that already has a parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_classzone_container, container, false);
			onRefreshView();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onRefreshView() {
		super.onRefreshView();

		classNameContainer = (LinearLayout) rootView.findViewById(R.id.classzone_class_name_container);
		classNameView = (TextView) rootView.findViewById(R.id.classzone_class_name);
		blackboardText = (TextView) rootView.findViewById(R.id.classzone_blackboard_text);
		blackboardEdit = (ImageView) rootView.findViewById(R.id.classzone_blackboard_edit);
		applicationButton = (ImageView) rootView.findViewById(R.id.classzone_class_application);
		albumButton = (ImageView) rootView.findViewById(R.id.classzone_class_album);

		// 有班级
		if (hasClass) {
			// Click listeners are bound only when a class exists, because each handler reads
			// classList at currentClassIndex.
			classNameContainer.setOnClickListener(this);
			blackboardEdit.setOnClickListener(this);
			applicationButton.setOnClickListener(this);
			albumButton.setOnClickListener(this);

		}
		listView = (ListView) rootView.findViewById(R.id.activity_classzone_listview);
		emptyView = (TextView) rootView.findViewById(R.id.activity_classzone_listview_empty);
		progressView = rootView.findViewById(R.id.progress_view);
		loadingAnimation = (AnimationDrawable) ((ImageView) rootView.findViewById(R.id.loadingImageView)).getBackground();

		if (hasClass) {
			if (items != null) {
				// 初始化listview
				adapter = new ClassZoneAdapter2(getActivity(), items, this);
				// The adapter wraps the same items list that buildItems refills in place, so later
				// changes only need notifyDataSetChanged.
				listView.setAdapter(adapter);

				if (items.size() == 1) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			}
		}

		// 有班级
		if (hasClass) {

			blackboardText.setText(classList.get(currentClassIndex).getClassBlackBoard());

			listView.setOnScrollListener(this);
			listView.setOnTouchListener(listTouchListener);
		}

		leftPanel = (LinearLayout) rootView.findViewById(R.id.switch_left_view);
		rightPanel = (LinearLayout) rootView.findViewById(R.id.switch_right_view);

		addNewButton = (ImageView) rootView.findViewById(R.id.classzone_add_new);
		// The add button starts hidden and the blackboard edit icon disabled; onActivityResult
		// shows the button again after the add dialog returns with request code 1.
		addNewButton.setVisibility(View.GONE);
		blackboardEdit.setEnabled(false);

		// Without a class the list shows only the empty view with the no-class text.
		if (hasClass) {
			showClassAt(currentClassIndex);

		} else {
			emptyView.setText(R.string.no_relative_class);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the class at position and refreshes the header and empty view; positions past the end
	 * are ignored. With an empty classList, size() - 1 is -1, so even position 0 is skipped.
	 */
	private void showClassAt(int position) {
		if (position <= classList.size() - 1) {
			currentClassIndex = position;

			if (hasClass) {
				classNameView.setText(classList.get(currentClassIndex).getClassName());
				blackboardText.setText(classList.get(currentClassIndex).getClassBlackBoard());

				if (items.size() == 1) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			} else {
				classNameView.setText("Empty");
				blackboardText.setText("Empty");
			}

			// Called even if items did not change, so the adapter redraws the blackboard row with
			// the new class name.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilds items for the class at index. With more false, posts, voices and unsent posts are
	 * reloaded from the database. With more true, the current lists, already extended by
	 * appendFeed, are kept.
	 */
	private void switchClass(int index, boolean more) {
		if (!more) {
			unsendList = getDatabase().getUnsendClassZones(
					classList.get(index).getClassId(), null);
			loadClassZones(classList.get(index).getClassId());
		}

		// With more true, buildItems(true) expects voiceList as [placeholder, sent voices...], so
		// the unsent voices at index 1 onward are removed first; buildItems then inserts them
		// again.
		if (more) {
			int number = unsendList.size();
			for (int i = 0; i < number; i++) {
				if (items.size() >= 1) {
					items.remove(1);
					voiceList.remove(1);
				}
			}
		}

		buildItems(more);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration is guarded by a null check, so repeated resumes keep a single observer.
		registerObserver();
		loadClasses();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adapter != null) {
			// Playback is stopped only if the adapter marks a row as playing; the playing mark is
			// cleared either way, so no row shows as playing after the pause.
			if (adapter.getPlayingPosition() != -1) {
				if (voicePlayer != null) {
					voicePlayer.stopPlayback();
				}
			}
			adapter.setPlayingPosition(-1);
		}
	}

	@Override
	public void onDestroy() {
		// The overlay lives in the window manager, not in this fragment's views, so it must be
		// removed explicitly or it would stay on screen.
		hideHelpOverlay();
		voicePlayer = null;
		unregisterObserver();
		super.onDestroy();
	}

	@Override
	public void showRefreshDialog() {
		super.showRefreshDialog();

		// Refresh always returns to the first class and reloads everything from the database
		// before showing it.
		currentClassIndex = 0;

		// 先加载本地数据
		hasClass = loadClasses();
		// When a class exists but unsendList is still null, unsent posts are not reloaded here.
		if (hasClass && unsendList != null) {
			unsendList.clear();
			unsendList = getDatabase().getUnsendClassZones(
					classList.get(currentClassIndex).getClassId(), null);
		}
		if (hasClass) {
			loadClassZones(classList.get(currentClassIndex).getClassId());
			buildItems(false);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			items.clear();
		}

		// With no class, showClassAt does nothing because classList is empty.
		showClassAt(currentClassIndex);

		// 如果本地没有数据，从远程获取数据 // 从本地获取数据是有黑板的，不应判定为空班级
		if (items.size() == 1) {
			// The local data always contains the blackboard row, so a count of 1 means no posts
			// and triggers a server request.
			requestNewPage();
		}
	}

	/**
	 * Moves to index, wrapping it into range, then rebuilds the rows and redraws the header;
	 * append is passed to switchClass as its more flag.
	 */
	private void selectClass(int index, boolean append) {
		setCurrentIndex(index);
		switchClass(currentClassIndex, append);
		showClassAt(currentClassIndex);
	}

	/**
	 * Wraps out-of-range indexes around the class list. Example with 3 classes: 3 becomes 0 and -1
	 * becomes 2.
	 */
	private void setCurrentIndex(int current) {
		if (current >= classList.size()) {
			current = 0;
		}
		if (current < 0) {
			current = classList.size() - 1;
		}
		currentClassIndex = current;
	}

	private boolean loadClasses() {
		classList = null;
		classList = new ArrayList<ClassInfo>();
		// The database fills the fresh list in place for the target value from EdugateApplication.
		getDatabase().loadClassesOfChild(
				EdugateApplication.getActionTargetValue(),
				classList,
				null);

		// True when at least one class was found.
		return (classList.size() == 0) ? false : true;
	}

	private void loadClassZones(int classId) {
		classZoneList = null;
		// Cleared first because the database call appends the posts' voices into this list as a
		// side effect, in post order.
		if (voiceList != null) {
			voiceList.clear();
		}
		classZoneList = getDatabase().loadClassZones(classId, voiceList);
	}

	/**
	 * Rebuilds items from classZoneList, unsendList and voiceList for the current class. The
	 * result is [blackboard, unsent..., sent...] in both items and voiceList. append selects the
	 * voiceList layout: false expects voices starting at index 0; true expects a placeholder at 0
	 * followed by the sent voices.
	 */
	private void buildItems(boolean append) {
		// With no post list, items is left untouched.
		if (classZoneList == null) {
			hasMore = false;
			return;
		}

		// 透传classId
		int classId = 0;
		if (classList != null && !classList.isEmpty()) {
			classId = classList.get(currentClassIndex).getClassId();
		}

		// With append, voiceList index 0 already holds the blackboard placeholder, so sent post i
		// reads its voice at i + 1.
		int offset = 0;
		if (append) {
			offset = 1;
		}

		items.clear();

		int i = 0;
		ParcelableContentItem item = null;
		ClassZoneInfo classZoneInfo = null;
		ArrayList<PictureInfo> pictures = null;

		// Sent posts come first here; unsent posts and the blackboard are inserted in front of
		// them below.
		for (; i < classZoneList.size(); i++) {
			item = new ParcelableContentItem(); // No Blackboard
			pictures = new ArrayList<PictureInfo>();
			classZoneInfo = classZoneList.get(i);

			// The image field holds either comma-separated database picture ids or the is_add
			// marker set by appendFeed for server posts.
			String urls = classZoneInfo.getClassZoneImage();
			if (urls != null && !urls.isEmpty()) {
				if (!urls.equals("is_add")) { // 图片ID列表
					String[] ids = urls.split(",");
					for (String pictureId : ids) {
						// Integer.valueOf throws NumberFormatException if any id in the list is
						// not numeric.
						int id = Integer.valueOf(pictureId);
						pictures.add(getDatabase().loadPicture(id));
					}
				} else { // 从动态数据添加的图片
					// Pictures of server posts come from pictureMap, filled by appendFeed under
					// the same post id; null pictures are skipped.
					ArrayList<PictureData> pds = pictureMap.get(classZoneInfo.getClassZoneId());
					if (pds != null) {
						for (PictureData pd : pds) {
							if (pd != null) {
								PictureInfo pi = new PictureInfo();
								pi.setPicture_id(pd.getId());
								pi.setPicture_small_url(pd.getSmall());
								pi.setPicture_middle_url(pd.getMiddle());
								pi.setPicture_big_url(pd.getBig());
								pi.setPicture_submit_time(pd.getTime());
								pi.setPicture_width(pd.getWidth());
								pi.setPicture_height(pd.getHeight());

								pictures.add(pi);
							}
						}
					}
				}
			}

			// Posts by the logged-in user show the localized own-post label instead of the
			// submitter name.
			if (classZoneInfo.getClassZoneSubmiterId() == userInfo.getUserId()) {
				item.setSubmitterName(getString(R.string.my_own));
			} else {
				item.setSubmitterName(classZoneInfo.getClasszone_submiter_name());
			}

			item.setLogoUrl(classZoneInfo.getClassZoneLogo());
			item.setContent(classZoneInfo.getClassZoneContent());
			item.setPictures(pictures);
			item.setTimeText(classZoneInfo.getClasszone_time_str());
			item.setCanEdit(classZoneInfo.getCan_edit());

			// Relies on voiceList holding one entry per sent post at the same order, shifted by
			// offset.
			item.setVoiceId(voiceList.get(i + offset).getVoice_id());
			item.setVoiceSecond(voiceList.get(i + offset).getVoice_second());

			// 1 marks a sent post and 0 marks an unsent one (set further down).
			item.setSendState(1); // 已发送
			item.setClassId(classId);

			items.add(item);
		}

		// Insert position for unsent rows. Without append they go to items 0, 1, ...; with append
		// to items 0, 1, ... (p - 1), while their voices go to voiceList 1, 2, ... after the
		// existing placeholder.
		int p = (append) ? 1 : 0;
		if (unsendList != null) {
			for (UnsendClasszoneInfo info : unsendList) {
				item = new ParcelableContentItem();
				pictures = new ArrayList<PictureInfo>();

				// Each unsent post keeps its pictures as a comma-separated mix of local paths and
				// http or https URLs.
				String[] ids = info.getPicture_path().split(",");
				for (String pathOrUrl : ids) {
					PictureInfo pi = new PictureInfo();
					// Local paths are turned into file URIs; paths whose file no longer exists are
					// dropped from the row.
					if (!pathOrUrl.contains("http://") && !pathOrUrl.contains("https://")) {
						File file = new File(pathOrUrl);
						if (file != null && file.exists()) {
							Uri image = Uri.fromFile(file);
							pathOrUrl = image.toString();
						} else {
							continue;
						}
					}
					// Unsent pictures have no server id, so -1 is used and the same location fills
					// all three sizes.
					pi.setPicture_id(-1);
					pi.setPicture_small_url(pathOrUrl);
					pi.setPicture_middle_url(pathOrUrl);
					pi.setPicture_big_url(pathOrUrl);

					pictures.add(pi);
				}

				item.setSendState(0); // 未发送
				item.setSubmitterName(getString(R.string.my_own));

				item.setLogoUrl(info.getUser_logo());

				if (info.getWords() != null && !info.getWords().isEmpty()) {
					item.setContent(info.getWords());
				} else {
					item.setContent(getString(R.string.picture_words_null));
				}
				// 未发送条目添加图片
				item.setPictures(pictures);

				item.setTimeText(getString(R.string.content_unsend));
				item.setCanEdit(1);
				item.setVoiceId(0);
				item.setVoiceSecond(0);
				item.setClassId(classId);

				if (append) {
					items.add(p - 1, item);
				} else {
					items.add(p, item);
				}
				// Inserting here keeps voiceList aligned with the unsent rows just placed in
				// items.
				voiceList.add(p, new VoiceInfo());
				p++;
			}
		}

		// If the front row is already a blackboard (item type 1) it is reused with fresh text;
		// otherwise a new blackboard row is inserted at index 0.
		if (items.size() > 0 && items.get(0).getItemType() == 1) {
			item = items.get(0);
			item.setClassName(classList.get(currentClassIndex).getClassName());
			item.setBlackboardText(classList.get(currentClassIndex).getClassBlackBoard());
		} else {
			item = new ParcelableContentItem();
			item.setItemType(1); // 黑板
			item.setClassName(classList.get(currentClassIndex).getClassName());
			item.setBlackboardText(classList.get(currentClassIndex).getClassBlackBoard());

			items.add(0, item); // Insert Blackboard at front
		}
		// Without append, voiceList has no blackboard placeholder yet, so the lengths differ by
		// one and a placeholder is added at 0. With append the placeholder exists and the lengths
		// already match.
		if (items.size() != voiceList.size()) {
			voiceList.add(0, new VoiceInfo());
		}

		// 只有黑板的时候
		if (items.size() == 1) {
			// A single row means only the blackboard, so there is nothing more to show.
			hasMore = false;
		} else {
			hasMore = true;
		}
	}

	/**
	 * Every child activity receives the current class id under class_id, and its result returns it
	 * under the same key.
	 */
	private void putClassId(Intent intent) {
		intent.putExtra("class_id", classList.get(currentClassIndex).getClassId());
	}

	// INTENT - 发消息
	private void startSendMessage() {
		Intent chat = new Intent(getActivity(), SendMessageActivity.class);
		putClassId(chat);
		chat.putExtra("view_type", 101);
		chat.putExtra("message_type", 1002);
		chat.putExtra("from_type", 101);

		// Request code 101 routes the result to onSendMessageResult; the same activity with
		// message type 1001 and code 103 handles voice.
		startActivityForResult(chat, 101);
	}

	// INTENT - 发消息结果
	private void onSendMessageResult(Intent data, int resultCode) {
		if (resultCode == Activity.RESULT_OK) {
			int userId = EdugateApplication.getUserId(getActivity()); // 当前用户ID
			int classId = data.getIntExtra("class_id", 0);
			String content = data.getStringExtra("content");

			// The fragment is registered under callback key 1017 before posting, so the outcome
			// arrives in onPublishResult.
			CommunicationFacade.putCallback(1017, this);
			CommunicationFacade.postContent(this.userId, userId, classId, content, null, 0, null, null, 0, 0, false);
		}
	}

	// INTENT - 分享照片
	private void startSharePhotos() {
		Intent intent = new Intent(getActivity(), SharePhotosActivity.class);
		putClassId(intent);
		intent.putExtra("album_count", classList.get(currentClassIndex).getClass_album_num());

		// Request code 102 routes the result to onSharePhotosResult.
		startActivityForResult(intent, 102);
	}

	// INTENT - 分享照片结果
	private void onSharePhotosResult(Intent data, int resultCode) {
		if (resultCode == Activity.RESULT_OK) {
			int userId = EdugateApplication.getUserId(getActivity()); // 当前用户ID
			int classId = data.getIntExtra("class_id", 0);
			String content = data.getStringExtra("content");

			// picture_list and path_list are read as parallel lists; entry i of one pairs with
			// entry i of the other.
			ArrayList<String> pictures = data.getStringArrayListExtra("picture_list");
			ArrayList<String> pathList = data.getStringArrayListExtra("path_list");

			ArrayList<PictureSeqsInfo> pictureList = new ArrayList<PictureSeqsInfo>();
			PictureSeqsInfo picture = null;
			File file = null;
			int i = 0;
			for (String path : pictures) {
				picture = new PictureSeqsInfo();
				file = new File(path);
				// Pictures that exist as files are uploaded as files; otherwise the name carries
				// the URL and path joined by a semicolon, with no file.
				if (file.exists()) {
					picture.setPictureName(file.getName());
					picture.setPicture(file);
				} else {
					picture.setPictureName(path + ";" + pathList.get(i)); // Url + ";" + Path
					picture.setPicture(null);
				}
				pictureList.add(picture);
				i++;
			}

			CommunicationFacade.putCallback(1017, this);
			CommunicationFacade.postContent(this.userId, userId, classId, content, null, 0, pictureList, null, 0, 0, false);
		}
	}

	// INTENT - 发语音
	private void startSendVoice() {
		Intent chat = new Intent(getActivity(), SendMessageActivity.class);
		putClassId(chat);
		chat.putExtra("view_type", 101);
		chat.putExtra("message_type", 1001);
		chat.putExtra("from_type", 101);

		// Request code 103 routes the result to onSendVoiceResult.
		startActivityForResult(chat, 103);
	}

	// INTENT - 发语音结果
	private void onSendVoiceResult(Intent data, int resultCode) {
		if (resultCode == Activity.RESULT_OK) {
			int userId = EdugateApplication.getUserId(getActivity()); // 当前用户ID
			int classId = data.getIntExtra("class_id", 0);
			String content = data.getStringExtra("content");
			String voice = data.getStringExtra("voice");
			int second = data.getIntExtra("voice_time", 0);

			File voiceFile = null;
			// Without a voice path, the post is sent with a null file and the returned duration,
			// which defaults to 0.
			if (voice != null) {
				voiceFile = new File(voice);
			}
			CommunicationFacade.putCallback(1017, this);
			CommunicationFacade.postContent(this.userId, userId, classId, content, voiceFile, second, null, null, 0, 0, false);
		}
	}

	@Override
	public void onPublishResult(int returnCode) {
		super.onPublishResult(returnCode);
		Logger.getInstance().info("public classzone status code = " + returnCode);

		// 发布成功后获取最新班级空间
		if (returnCode == 0) {
			// On success the newest page is fetched so the sent post appears with its server id.
			requestNewPage();
		}

		// Runs on success and on failure, so the unsent rows always match the database again.
		if (unsendList != null) {
			int number = unsendList.size();
			for (int i = 0; i < number; i++) { // 每次删除第一个未发送记录
				if (!items.isEmpty()) {
					// Unsent rows start at index 1, behind the blackboard, so removing index 1
					// once per unsent post takes them all out of items and voiceList and leaves
					// voiceList as [placeholder, sent voices...].
					items.remove(1);
					voiceList.remove(1);
				}
			}

			// 重新从数据库读取未发送记录
			unsendList.clear();
			// Reloaded because a successful publish may have removed entries from the unsent
			// table.
			unsendList = getDatabase().getUnsendClassZones(classList.get(currentClassIndex).getClassId(), null);
			// append is true because the blackboard placeholder is still at voiceList index 0.
			buildItems(true);
			adapter.notifyDataSetChanged();
		}
	}

	// INTENT - 编辑班级黑板
	private void startEditBlackboard() {
		Intent intent = new Intent(getActivity(), SendMessageActivity.class);
		putClassId(intent);
		intent.putExtra("view_type", 102);
		intent.putExtra("message_type", 1000);

		// Request code 100 routes the result to onEditBlackboardResult.
		startActivityForResult(intent, 100);
	}

	// INTENT - 编辑班级黑板结果
	private void onEditBlackboardResult(Intent data, int resultCode) {
		if (resultCode == Activity.RESULT_OK) {
			int userId = EdugateApplication.getUserId(getActivity()); // 当前用户ID
			int classId = data.getIntExtra("class_id", 0);
			String content = data.getStringExtra("content");
			int sendFlag = data.getIntExtra("send_notice", 0);

			// The blackboard is updated on screen before the server call; onBlackboardResult does
			// nothing, so a failed update does not roll it back.
			updateBlackboard(content);

			CommunicationFacade.putCallback(1019, this);

			CommunicationFacade.updateNewspaper(this.userId,
					userId, classId, content, sendFlag);
		}
	}

	public void showDeleteDialog(int position) {
		selectedPosition = position;
		String title = getResources().getString(R.string.delete_classzone_item_prompt);
		String[] dialogs = getResources().getStringArray(R.array.delete_classzone_item_dialog);
		ArrayList<String> options = new ArrayList<String>();
		for (String option : dialogs) {
			options.add(option);
		}

		// Request code 104 routes the user's choice to onDeleteResult(Intent, int).
		ButtonDialog.startDialog(getActivity(), this, 104, title, options);
	}

	private void onDeleteResult(Intent intent, int resultCode) {
		// Only result code 1 deletes; any other choice leaves everything as it is.
		if (resultCode == 1) {
			// Rows 1 to unsendList.size() are unsent posts; higher positions are sent posts.
			// Example with 2 unsent: row 4 becomes 4 - 2 = 2, and classZoneList index 1 is the
			// second sent post (rows 3 and 4).
			if (selectedPosition > unsendList.size()) {
				selectedPosition = selectedPosition - unsendList.size();
				int id = classZoneList.get(selectedPosition - 1).getClassZoneId();

				ClassZoneInfo classZone = classZoneList.get(selectedPosition - 1);
				// Each ID is queued at most once, and only one request is in flight at a time. The
				// next queued ID is sent from onDeleteResult.
				if (!pendingDeleteIds.contains(id)) {
					// A sent row stays on screen until the server confirms; removeClassZone drops
					// it in onDeleteResult(int).
					pendingDeleteIds.add(id);
					if (!deleteInProgress) {
						deleteClassZone(classZone);
					}
				}
			} else {
				// Unsent rows are removed from the screen at once, and the matching unsendList
				// entry sits one index lower because of the blackboard row.
				items.remove(selectedPosition);
				voiceList.remove(selectedPosition);
				int id = unsendList.get(selectedPosition - 1).getId(); // 数据库ID
				unsendList.remove(selectedPosition - 1);

				// The row was already removed from the lists, so the stored unsent record is
				// deleted using the id read just above.
				CommunicationFacade.putCallback(1048, this);
				CommunicationFacade.deleteUnsendClassZone(id);

				if (emptyView != null) {
					if (items.size() == 1) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				}

				adapter.notifyDataSetChanged();
			}
		}
	}

	private void deleteClassZone(ClassZoneInfo classZone) {
		// Cleared again only in onDeleteResult(int), which is why callers check this flag before
		// sending.
		deleteInProgress = true;
		int userId = EdugateApplication.getUserId(getActivity());
		int classId = classZone.getClassZoneClassId();
		int classzoneId = classZone.getClassZoneId();

		CommunicationFacade.putCallback(1018, this);
		CommunicationFacade.deleteFeed(this.userId, userId, classId, classzoneId);
	}

	/**
	 * Position of the post with the given id in classZoneList, or -1 if it is not present.
	 */
	private int indexOfClassZone(int id) {
		int index = 0;
		for (ClassZoneInfo info : classZoneList) {
			if (info.getClassZoneId() == id) {
				return index;
			}
			++index;
		}
		return -1;
	}

	private ClassZoneInfo findClassZone(int id) {
		for (ClassZoneInfo info : classZoneList) {
			if (info.getClassZoneId() == id) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Removes sent post i from classZoneList and its row from items and voiceList. Example with 2
	 * unsent posts: post 0 is row 3 (blackboard at 0, unsent at 1 and 2).
	 */
	private void removeClassZone(int i) {
		classZoneList.remove(i);
		int number = 0;
		if (unsendList != null) {
			number = unsendList.size();
		}
		int index = 0;
		index += i + 1 + number; // 跳过黑板和未发送条目

		// items and voiceList share the same layout, so the same index is removed from both.
		items.remove(index);
		voiceList.remove(index);

		if (emptyView != null) {
			if (items.size() == 1) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Takes the head of pendingDeleteIds as the ID that just finished. On return code 0 it is
	 * removed from the list, and on any other code it is just dropped. Then the first queued ID
	 * still present in classZoneList is sent after 200 ms, and queued IDs no longer present are
	 * discarded.
	 */
	@Override
	public void onDeleteResult(int returnCode) {
		super.onDeleteResult(returnCode);
		// Cleared before dequeuing so the next delete below can start.
		deleteInProgress = false;

		if (!pendingDeleteIds.isEmpty()) {
			if (returnCode == 0) {
				// The post may have left classZoneList since it was queued, for example after a
				// class switch reloaded it; then it is only dequeued.
				int index = indexOfClassZone(pendingDeleteIds.get(0));
				pendingDeleteIds.remove(0);
				if (index == -1) {
				} else {
					removeClassZone(index);

					if (emptyView != null) {
						if (items.size() == 1) {
							emptyView.setVisibility(View.VISIBLE);
						} else {
							emptyView.setVisibility(View.GONE);
						}
					}
				}
			} else {
				pendingDeleteIds.remove(0);
			}

			// Queued ids are scanned in order; the first one still in classZoneList is sent and
			// the scan stops.
			if (!pendingDeleteIds.isEmpty()) {
				ClassZoneInfo info = null;
				ArrayList<Integer> removeIds = new ArrayList<Integer>();
				for (final Integer id : pendingDeleteIds) {
					info = findClassZone(id);
					if (info == null) {
						removeIds.add(id);
					} else {
						final ClassZoneInfo classZone = info;

						// The delay runs on the empty view's handler, so the request starts on the
						// UI thread 200 ms later; deleteInProgress stays false until then.
						emptyView.postDelayed(new Runnable() {
							@Override
							public void run() {
								deleteClassZone(classZone);
							}
						}, 200);
						// Only one delete is started per result, keeping a single request in
						// flight.
						break;
					}
				}

				// Stale ids are collected first and removed after the loop, because removing from
				// a list during a for-each over it throws ConcurrentModificationException.
				for (int id : removeIds) {
					// The cast selects remove(Object), so the id value is removed rather than the
					// element at that index.
					pendingDeleteIds.remove((Integer) id);
				}
			}
		}
	}

	@Override
	public void onBlackboardResult(int returnCode) {
	}

	/**
	 * position is an items row; the aligned voiceList entry supplies the URL and duration.
	 */
	public void playVoice(int position) {
		voicePlayer = null;
		VoiceInfo voice = voiceList.get(position);

		// The player is set up with this fragment as listener, so playback end arrives in
		// onPlaybackComplete.
		voicePlayer = AudioCache.getInstance(getActivity(), this, 0L, voice.getVoice_second());
		voicePlayer.setup(getActivity(), this, 0L, voice.getVoice_second());
		voicePlayer.playUrl(voice.getVoice_url());

		adapter.notifyDataSetChanged();
	}

	public void stopVoice() {
		if (voicePlayer != null) {
			voicePlayer.stopPlayback();
			adapter.setPlayingPosition(-1);
			adapter.notifyDataSetChanged();
		}
	}

	public void switchVoice(int position) { // stop old, play new
		if (voicePlayer != null) {
			voicePlayer.stopPlayback();
		}

		playVoice(position);
	}

	private void openAlbum() {
		Intent intent = new Intent(getActivity(), HubGalleryActivity.class);
		intent.putExtra("class_id", classList.get(currentClassIndex).getClassId());
		intent.putExtra("class_name", classList.get(currentClassIndex).getClassName());
		intent.putExtra("album_type", 2);
		intent.putExtra("album_count", classList.get(currentClassIndex).getClass_album_num());
		startActivity(intent);
	}

	/**
	 * Updates both the header text and the blackboard row; empty text shows the default blackboard
	 * text with the class name.
	 */
	private void updateBlackboard(String text) {
		blackboardText.setText(text);

		if (items != null && !items.isEmpty()) {
			if (text != null && !text.isEmpty()) {
				items.get(0).setBlackboardText(text);
			} else {
				items.get(0).setBlackboardText(getString(R.string.blackboard_default_text,
						classList.get(currentClassIndex).getClassName()));
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes 100 to 104 are the child activities and the delete dialog started by this
		// fragment.
		switch (requestCode) {
			case 101:	{
				onSendMessageResult(data, resultCode);
			} break;

			case 102:	{
				onSharePhotosResult(data, resultCode);
			} break;

			case 103: {
				onSendVoiceResult(data, resultCode);
			} break;

			case 104: {
				onDeleteResult(data, resultCode);
			} break;

			case 100: {
				onEditBlackboardResult(data, resultCode);
			} break;
		}

		// Request code 1 is the add-content dialog; the add button hidden when it opened is shown
		// again, and result codes 1, 2 and 3 start a text post, a photo share or a voice post.
		if (requestCode == 1) {
			addNewButton.setVisibility(View.VISIBLE);

			switch (resultCode) {
				case 1:	// 分享说说
					startSendMessage();
					break;

				case 2:	// 照片集切换到发布照片
					startSharePhotos();
					break;

				case 3:
					startSendVoice();
					break;
			}
		}

		// Request code 106 is the class picker; its value extra is the chosen index in classList.
		if (requestCode == 106) {
			if (resultCode == Activity.RESULT_OK) {
				int index = data.getIntExtra("value", -1);
				// Picking the class already shown does nothing.
				if (index == currentClassIndex) {
				} else {
					// The index is set before requestNewPage, which requests feeds for classList
					// at currentClassIndex.
					setCurrentIndex(index);
					requestNewPage();
					selectClass(currentClassIndex, false);
				}
			}
		}
	}

	/**
	 * Turns vertical drag distance into a fetch. Pulling down at least 80 px with the first row
	 * fully at the top fetches the newest page; pushing up at least 80 px with the last row
	 * visible fetches older posts.
	 */
	private void handleScroll(int dx, int dy) {
		if (dy >= 80) { // 下滑
			// A list with only the blackboard row cannot scroll, so any pull counts as a refresh.
			if (listView.getCount() == 1) { // 没记录
				scrollDirection = 1; // down
			} else {
				if (listView.getFirstVisiblePosition() == 0) {
					if (listView.getChildAt(0) != null) {
						// A top of 0 or more means the first row is not scrolled out, so the list
						// is at its very top.
						if (listView.getChildAt(0).getTop() >= 0) {
							// 可刷新
							scrollDirection = 1; // down
						}
					}
				}
			}
		} else {
			if (dy <= -80) {
				if (listView.getCount() == 1) { // 没记录
				} else {
					if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
						scrollDirection = 2; // up
					} else {
						scrollDirection = 0;
					}
				}
			}
		}

		// requestNewPage resets scrollDirection and sets loadingPage, so the touch listener
		// ignores further moves until the page arrives.
		if (scrollDirection == 1) { // 下拉加载最新数据
			requestNewPage();

			// AnimationDrawable.start may throw IllegalStateException here; it is caught so the
			// request still stands.
			try {
				progressView.setVisibility(View.VISIBLE);
				loadingAnimation.start(); // IllegalStateException
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		} else if (scrollDirection == 2) {
			// scrollEndIndex equals the count when the last row is on screen, as set by onScroll.
			if (scrollEndIndex == listView.getCount()) { // 滚动到底部
				requestOldPage();
			}
		}
	}

	/**
	 * Runs the horizontal swipe that reveals a side panel to change class; it needs at least two
	 * classes. It always returns false, so handleScroll also runs on every move.
	 */
	private boolean handleSwipe(int dx, int dy) {
		if (classList.size() >= 2 && swipeState != 5) {	// not LOCKED
			if (swipeState == 4) { // UNKNOWN
				// Moves under 5 px sideways do not decide a direction yet.
				if (dx < 5 && dx > -5) {
					return false;
				}
				// A vertical move of 40 px or more before the direction is decided locks the
				// gesture to vertical until the next ACTION_DOWN.
				if (dy < 40 && dy > -40) {
				} else { // 上下偏差大时不再计算左右滑动
					swipeState = 5;	// Locked
					return false;
				}

				// Layout params and panel width are read once, on the first horizontal drag, after
				// layout has measured the panels.
				if (leftParams == null) {
					leftParams = (ViewGroup.MarginLayoutParams) leftPanel.getLayoutParams();
					rightParams = (ViewGroup.MarginLayoutParams) rightPanel.getLayoutParams();
					panelOffset = -leftPanel.getWidth();
				}

				// Moving right (dx of 0 or more) makes the left panel the candidate; moving left
				// makes it the right panel.
				if (dx >= 0) { // 左滑偏移计算
					swipeState = 6; // LEFT_SWIPE
				}

				if (dx < 0) { // 右滑偏移计算
					swipeState = 7; // RIGHT_SWIPE
				}
			}

			if (swipeState == 4) {
				swipeState = 5;
			} else {
				if (swipeState == 6) { // LEFT_SWIPE KEEP
					// A candidate becomes a drag only after 60 px sideways; before that, more than
					// 10 px vertical locks the gesture.
					if (dx < 60 && dx > -60) {
						if (dy > 10 || dy < -10) { // 左右滑完毕前上下偏差大也不再计算
							swipeState = 5;	// Locked
						}
						return false;
					} else {
						swipeState = 0;	// (Fix Mode) LEFT
					}
				} else if (swipeState == 7) { // RIGHT_SWIPE KEEP
					if (dx < 60 && dx > -60) {
						if (dy > 10 || dy < -10) { // 左右滑完毕前上下偏差大也不再计算
							swipeState = 5;	// Locked
						}
						return false;
					} else {
						swipeState = 1;	// (Fix Mode) RIGHT
					}
				}

				if (swipeState == 0) {	// LEFT
					// The panel moves at half the finger speed and is clamped between hidden
					// (panelOffset) and fully shown (0). Example with a 300 px panel: dx 400 gives
					// -300 + 200 = -100, and dx 600 or more reaches 0.
					leftParams.leftMargin = panelOffset + dx / 2;
					if (leftParams.leftMargin >= 0) {
						leftParams.leftMargin = 0;
					}
					if (leftParams.leftMargin <= panelOffset) {
						leftParams.leftMargin = panelOffset;
					}
					leftPanel.setLayoutParams(leftParams);
				} else if (swipeState == 1) { // RIGHT
					// Mirror of the left case: dx is negative here, so -dx / 2 moves the right
					// panel in.
					rightParams.rightMargin = panelOffset + (-dx / 2);
					if (rightParams.rightMargin >= 0) {
						rightParams.rightMargin = 0;
					}
					if (rightParams.rightMargin <= panelOffset) {
						rightParams.rightMargin = panelOffset;
					}
					rightPanel.setLayoutParams(rightParams);
				}
			}

		}

		return false;
	}

	/**
	 * Routes list touches to the swipe and scroll handlers and always returns false, so the
	 * ListView still scrolls as usual.
	 */
	private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (!hasClass) {
				return false;
			}

			// Touches are ignored while a page is loading, which keeps a second request from
			// starting mid-gesture.
			if (loadingPage) {
				return false;
			}

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					touchStartX = event.getRawX();
					touchStartY = event.getRawY();
					// 手指触摸时赋初始值为0是必须的
					scrollDirection = 0;
					// Each new touch starts the swipe state machine undecided.
					swipeState = 4;
				} break;

				case MotionEvent.ACTION_UP: {
					if (leftParams != null) {
						// A left margin of exactly 0 means the left panel was dragged fully open,
						// which selects the previous class, wrapping to the last.
						if (leftParams.leftMargin == 0) {
							setCurrentIndex(currentClassIndex - 1);
							requestNewPage();
							selectClass(currentClassIndex, false);
						}
						// Panels are hidden again on every release, whether or not the class
						// changed.
						leftParams.leftMargin = panelOffset;
						leftPanel.setLayoutParams(leftParams);
					}
					if (rightParams != null) {
						// A fully opened right panel selects the next class, wrapping to the
						// first.
						if (rightParams.rightMargin == 0) {
							setCurrentIndex(currentClassIndex + 1);
							requestNewPage();
							selectClass(currentClassIndex, false);
						}
						rightParams.rightMargin = panelOffset;
						rightPanel.setLayoutParams(rightParams);
					}
				} break;

				case MotionEvent.ACTION_MOVE: {
					float endX = event.getRawX();
					float endY = event.getRawY();
					int dx = (int) (endX - touchStartX);
					int dy = (int) (endY - touchStartY);

					if (!handleSwipe(dx, dy)) {
						handleScroll(dx, dy);
					}
				} break;
			}

			return false;
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 15, 5 visible, 20 rows gives 20, which equals the count, so the
		// bottom is reached.
		scrollEndIndex = firstVisibleItem + visibleItemCount;
	}

	/**
	 * Receives feed pages requested under callback key 1016. Success with no feed rebuilds from
	 * the database; a feed is merged by appendFeed before the rows are rebuilt. loadingPage is
	 * cleared on every outcome.
	 */
	@Override
	public void onSpaceLoaded(int returnCode, SpaceData feed) {
		// The class list is reloaded first so currentClassIndex is applied to fresh class data.
		classList = null;
		classList = new ArrayList<ClassInfo>();
		getDatabase().loadClassesOfChild(
				EdugateApplication.getActionTargetValue(),
				classList,
				null);

		if (returnCode == 0) {
			if (feed == null) {
				if (unsendList != null) {
					unsendList.clear();
					unsendList = getDatabase().getUnsendClassZones(classList.get(currentClassIndex).getClassId(), null);
				}

				// A null feed is handled as a reload from the database, dropping server posts
				// added earlier by appendFeed.
				switchClass(currentClassIndex, false);
			} else {
				appendFeed(feed);
				// more is true so the existing posts and voices, now extended by appendFeed, are
				// kept and unsent voices are realigned.
				switchClass(currentClassIndex, true);
			}
		}

		loadingPage = false;
		scrollDirection = 0;

		// The loading animation and progress view are hidden only when the feed is null.
		if (feed == null) {
			if (loadingAnimation != null) {
				loadingAnimation.stop();
			}

			progressView.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds server posts to classZoneList, their voices to voiceList and their pictures to
	 * pictureMap, in the same order, so buildItems can pair them by index.
	 */
	private void appendFeed(SpaceData feed) {
		if (feed != null
				&& !feed.getFeed_list().isEmpty()) {
			// 按ID降序排列
			Comparator<SpaceItem> comparator = new Comparator<SpaceItem>() {
				@Override
				public int compare(SpaceItem lhs, SpaceItem rhs) {
					// Returns 1 when lhs has the smaller id, so Collections.sort orders the page
					// from highest id to lowest.
					int value = lhs.getId() - rhs.getId();
		            if (value < 0) { return 1; }
		            else if (value > 0) { return -1; }
		            return 0;
				}
			};

			Collections.sort(feed.getFeed_list(), comparator);

			// Sorted SpaceData
			VoiceData voice = null;
			SpaceUserInfo user = null;
			for (SpaceItem item : feed.getFeed_list()) {
				user = item.getUser();
				voice = item.getVoice();

				VoiceInfo feedVoice = new VoiceInfo();
				ClassZoneInfo classzone = new ClassZoneInfo();

				classzone.setClassZoneId(item.getId());
				classzone.setClassZoneClassId(classList.get(currentClassIndex).getClassId());
				classzone.setClassZoneLogo(user.getHead());
				classzone.setClassZoneSubmiterId(user.getId());
				classzone.setClassZoneSubmiterSex(user.getSex());
				classzone.setClassZoneSubmiterNick(user.getNick());
				classzone.setClassZoneContent(item.getWords()); // 文字
				classzone.setClassZoneTime(item.getTime());
				classzone.setClasszone_time_str(item.getTime_str());
				// The is_add marker makes buildItems read this post's pictures from pictureMap
				// instead of parsing database ids.
				classzone.setClassZoneImage("is_add");
				classzone.setCan_edit(item.getCan_edit());

				// Posts without voice get an empty VoiceInfo so voiceList keeps one entry per
				// post.
				if (voice != null) {
					classzone.setClasszone_void_id(voice.getId());

					feedVoice.setVoice_id(voice.getId());
					feedVoice.setVoice_second(voice.getSecond());
					feedVoice.setVoice_url(voice.getUrl());
					feedVoice.setVoice_time(voice.getTime());
				} else {
					classzone.setClasszone_void_id(0);

					feedVoice.setVoice_id(0);
					feedVoice.setVoice_second(0);
					feedVoice.setVoice_url("");
					feedVoice.setVoice_time("");
				}

				voiceList.add(feedVoice);
				pictureMap.put(item.getId(), (ArrayList<PictureData>) item.getPictures());

				classZoneList.add(classzone);
			}
		}
	}

	/**
	 * Requests 20 of the newest posts for the current class; does nothing while another request is
	 * pending.
	 */
	private void requestNewPage() {
		if (!loadingPage) {
			loadingPage = true;
			scrollDirection = 0;
			CommunicationFacade.putCallback(1016, this);
			// Both -1 arguments ask for the newest page rather than a page relative to a known
			// post.
			CommunicationFacade.requestClassZoneFeeds(this.userId,
					EdugateApplication.getActionTargetValue(),
					classList.get(currentClassIndex).getClassId(),
					"new",
					-1,
					-1,
					20);
		}
	}

	/**
	 * Requests 20 posts older than the last entry in classZoneList; with no posts there is no
	 * reference id, so nothing is requested.
	 */
	private void requestOldPage() {
		if (classZoneList.size() <= 0) {
			scrollDirection = 0;
		} else {
			loadingPage = true;
			scrollDirection = 0;
			CommunicationFacade.putCallback(1016, this);
			// The last post's id is the reference point for the older page, and the reply arrives
			// in onSpaceLoaded through callback key 1016.
			CommunicationFacade.requestClassZoneFeeds(this.userId,
					EdugateApplication.getActionTargetValue(),
					classList.get(currentClassIndex).getClassId(),
					"old",
					-1,
					classZoneList.get(classZoneList.size() - 1).getClassZoneId(),
					20);
		}
	}

	private void showHelpOverlay() {
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("edugate", Context.MODE_PRIVATE);
		// The overlay is shown only once per user; the flag is stored under classzone_ followed by
		// the user id in the edugate preferences.
		if (!sharedPreferences.getBoolean("classzone_" + userInfo.getUserId(), false)) {
			if (windowManager == null) {
				windowManager = getActivity().getWindowManager();
			}

			if (helpView == null) {
				// Inflated once and reused; any touch on it removes it and consumes the event.
				helpView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_classzone_container_help, null);
				helpView.findViewById(R.id.edit_blackboard).setVisibility(View.INVISIBLE);
				helpView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						hideHelpOverlay();
						return true;
					}
				});
			}

			if (helpLayoutParams == null) {
				helpLayoutParams = new WindowManager.LayoutParams();
				helpLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
				helpLayoutParams.format = PixelFormat.TRANSPARENT;
				helpLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				helpLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			}

			// Added as an application window covering the whole screen with a transparent pixel
			// format, so the fragment stays visible beneath it.
			windowManager.addView(helpView, helpLayoutParams);

			// only show once
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// commit writes the flag synchronously, so the overlay does not appear again even if
			// the app stops right after.
			editor.putBoolean("classzone_" + userInfo.getUserId(), true);
			editor.commit();
		}
	}

	private void hideHelpOverlay() {
		if (helpView != null) {
			// removeView throws IllegalArgumentException when the view is not attached, for
			// example after it was already dismissed by touch.
			try { // IllegalArgumentException
				windowManager.removeView(helpView);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	private void registerObserver() {
		if (contentObserver == null) {
			contentObserver = new ContentObserver(new Handler()) {
				@Override
				public void onChange(boolean selfChange, Uri uri) {
					// 未发送数据库项更新
					requestNewPage();
				}
			};

			// Any change notified on the unsent-posts URI triggers a newest-page request;
			// descendant URIs are not watched.
			getActivity().getContentResolver().registerContentObserver(
				Uri.parse("content://edugate.family/unsend_classzone"), false, contentObserver);
		}
	}

	private void unregisterObserver() {
		if (contentObserver != null) {
			getActivity().getContentResolver().unregisterContentObserver(contentObserver);
			// Cleared so a later registerObserver can register a new observer.
			contentObserver = null;
		}
	}

	@Override
	public void onBufferReady() {
	}

	@Override
	public void onPlaybackComplete() {
		// The playing mark is cleared so the adapter redraws the row as idle.
		adapter.setPlayingPosition(-1);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// 有班级
		if (hasClass) {
			switch (v.getId()) {
				case R.id.classzone_class_name_container: {
					// With a single class there is nothing to switch to, so only a toast is shown.
					if (classList.size() == 1) {
						showToastRes(R.string.only_one_class);
					} else {
						ArrayList<String> items = new ArrayList<String>();
						for (ClassInfo classItem : classList) {
							items.add(classItem.getClassName());
						}
						// The picker lists class names in classList order, so its returned value
						// extra is a classList index handled under request code 106.
						BottomDialog.launch(
								getActivity(),
								106,
								items,
								currentClassIndex);
					}
				} break;

				case R.id.classzone_class_album: {
					openAlbum();
				} break;

				case R.id.classzone_class_application: { // 班级申请
					Intent intent = new Intent(getActivity(), ClassApplicationActivity.class);
					intent.putExtra("class_id", classList.get(currentClassIndex).getClassId());
					startActivityForResult(intent, 105);
				} break;

				case R.id.classzone_blackboard_edit: {
					// Only a class teacher, flagged by 1, may edit the blackboard.
					if (classList.get(currentClassIndex).getIsClassTeacher() == 1) {
						startEditBlackboard();
					} else {
						showToastRes(R.string.do_not_have_permission);
					}
				} break;

				case R.id.classzone_add_new: {
					// Hidden while the add dialog is open; onActivityResult shows it again for
					// request code 1.
					addNewButton.setVisibility(View.INVISIBLE);
					AddNewContentDialog.launchForResult(getActivity(), 1);
				} break;

				default:
					break;
			}
		}
	}
}
