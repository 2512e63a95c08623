/*
 * Runs the chat screen for one conversation. It builds a message list backed by the MessageLoader
 * session and an input bar for text, push-to-talk voice, emoticons, gifts, camera, gallery and
 * video. Every outgoing message takes the same path: MessageFactory creates it, its fields are
 * filled, session.addMessage stores it, the adapter refreshes, IMManager.sendMessage sends it and
 * the list scrolls to the end. IM events arrive through TimedTask listeners that onResume
 * registers and onPause removes. They are turned into numbered Message codes for MessageHandler,
 * which updates the list, send status, recall results and the recording timer on the main thread.
 * Video compression runs on a worker thread and reports back through videoHandler, which drives a
 * confirm dialog and then the send.
 */
package com.mirotec.client.ui.im;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.database.dao.VideoTable;
import com.mirotec.client.database.im.DBHelper;
import com.mirotec.client.database.im.Messages;
import com.mirotec.client.framework.im.adapter.DynamicExpressionAdapter;
import com.mirotec.client.framework.im.adapter.ExpressionAdapter;
import com.mirotec.client.framework.im.adapter.ExpressionPagerAdapter;
import com.mirotec.client.framework.im.adapter.MessageAdapter;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.framework.im.chat.ExpressionUtils;
import com.mirotec.client.framework.im.chat.ImageUtils;
import com.mirotec.client.framework.im.chat.VoicePlayer;
import com.mirotec.client.framework.im.chat.VoiceRecorder;
import com.mirotec.client.framework.im.chat.ViewHolder;
import com.mirotec.client.framework.im.data.AtData;
import com.mirotec.client.framework.im.immanager.ContactRegistry;
import com.mirotec.client.framework.im.immanager.ConversationManager;
import com.mirotec.client.framework.im.immanager.GiftItem;
import com.mirotec.client.framework.im.immanager.GiftManager;
import com.mirotec.client.framework.im.immanager.IMManager;
import com.mirotec.client.framework.im.immanager.MessageFactory;
import com.mirotec.client.framework.im.immanager.MessageLoader;
import com.mirotec.client.framework.im.immanager.TimedTask;
import com.mirotec.client.framework.object.VideoInfo;
import com.mirotec.client.framework.video.RecordVideoActivity;
import com.mirotec.client.framework.video.VideoRecordListener;
import com.mirotec.client.framework.video.VideoUtil;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.home.ContactsActivity;
import com.mirotec.client.ui.home.EdugateHomeActivity;
import com.mirotec.client.ui.operation.PictureSelectorActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.EdugateDialog;
import com.mirotec.client.ui.widget.EdugateDialog.OnDialogButtonListener;
import com.mirotec.client.ui.widget.GiftView;
import com.mirotec.client.ui.widget.NetworkImageView;
import com.mirotec.client.ui.widget.PasteEditText;
import com.alibaba.fastjson.JSON;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The UseSparseArrays suppression covers the HashMap<Integer, ...> fields giftViews and atUsers,
 * which lint would otherwise flag as candidates for SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class ChatActivity extends NetworkCallbackActivity implements
		OnClickListener
{
	/**
	 * Holds the activity through a WeakReference, so a queued or delayed message does not keep a
	 * finished screen in memory. Messages that arrive after the activity has been collected are
	 * dropped by the null check. The what codes used are 708 (send picked images), 709 (prompt for
	 * another conversation), 701 (list changed), 702 (send status or upload progress), 703 (recall
	 * result), 704 (recording tick) and 707 (hide the recording overlay).
	 */
	private static class MessageHandler extends Handler
	{
		private final WeakReference<ChatActivity> activityRef;

		public MessageHandler(ChatActivity activity)
		{
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			final ChatActivity activity = activityRef.get();
			if (activity != null)
				switch (msg.what) {
				case 708:
					// obj is the "picture_list" extra posted by onActivityResult for request 5.
					// Paths whose file no longer exists are skipped, so an empty or fully stale
					// list sends nothing.
					ArrayList<String> listData = (ArrayList<String>) msg.obj;
					for (String path : listData) {
						if (new File(path).exists())
							activity.sendImageMessage(path);
					}
					break;
				case 709:
					activity.showTopPrompt((Messages) msg.obj);
					break;
				case 701:
					// The last visible position is read before notifyDataSetChanged, and the
					// decision is posted so that it runs after the list has laid out the new rows.
					// If the user was at the end (oldLast greater than count - 2), the list
					// follows the new message. Otherwise the message counts as unread. Example: 20
					// rows after refresh gives a threshold of 18, so oldLast 19 scrolls to row 19,
					// while oldLast 15 raises unreadCount and the badge.
					final int oldLast = activity.listView.getRefreshableView()
							.getLastVisiblePosition();
					activity.messageAdapter.notifyDataSetChanged();
					activity.listView.getRefreshableView().post(new Runnable()
					{
						@Override
						public void run()
						{
							if (oldLast > activity.messageAdapter.getCount() - 2)
							{
								activity.listView.getRefreshableView()
										.setSelection(
												activity.messageAdapter
														.getCount() - 1);
							} else
							{
								activity.unreadCount++;
								activity.showUnreadBadge(activity.unreadCount);
							}
						}
					});
					break;
				case 702:
					// obj is the message id that keys the adapter's view-holder map. No holder
					// means the row is not bound, so nothing is drawn. arg1 == -1 marks a
					// progress-only update (listener 22) whose percent is in arg2; arg2 == -1
					// marks a status update without progress (listener 2).
					long id = (long) msg.obj;
					ViewHolder holder = activity.messageAdapter
							.getViewHolders().get(id);
					if (holder == null || msg.arg1 == -1) {
						if (holder != null && msg.arg2 != -1) {
							// Progress is ignored when 0 or negative and clamped at 100. It is
							// applied only if it moves the bar forward and the bar is showing, so
							// late or out-of-order updates never move it backwards.
							int progress = msg.arg2;
							if (holder.uploadProgress != null && progress > 0)
							{
								if (progress >= 100) {
									progress = 100;
								}
								if (progress > holder.uploadProgress
										.getProgress()
										&& holder.uploadProgress.getVisibility() == View.VISIBLE)
									holder.uploadProgress.setProgress(progress);
							}
						}
						return;
					}
					// arg1 == 1 hides both the spinner and the failed-status icon. Any other status hides
					// the spinner and shows the failed-status icon.
					if (msg.arg1 == 1) {
						if (holder.progressBar != null)
							holder.progressBar.setVisibility(View.GONE);
						if (holder.statusIcon != null)
							holder.statusIcon.setVisibility(View.GONE);
					} else {
						if (holder.progressBar != null)
							holder.progressBar.setVisibility(View.GONE);
						if (holder.statusIcon != null)
							holder.statusIcon.setVisibility(View.VISIBLE);
					}
					// A final status also hides the upload bar, so later progress-only messages
					// for the same row fail the visibility check and are ignored.
					if (holder.uploadProgress != null
							&& holder.uploadProgress.getVisibility() == View.VISIBLE)
					{
						holder.uploadProgress.setVisibility(View.GONE);
					}
					break;
				case 703:
					// obj is the Boolean passed by listener 3 in params[1]. True shows a toast and
					// redraws the list with the recalled message. False shows a one-button dialog
					// with a fixed escaped text, and each of its three callbacks only dismisses
					// it.
					if ((Boolean) msg.obj) {
						Toast.makeText(activity.getApplicationContext(),
								R.string.recall_success, Toast.LENGTH_SHORT)
								.show();
						activity.messageAdapter.notifyDataSetChanged();
					} else {
						final EdugateDialog errorDialog = new EdugateDialog(
								activity, 1);
						errorDialog.setContent("\u53d1\u9001\u65f6\u95f4\u8d85\u8fc730\u79d2\u7684\u6d88\u606f\u4e0d\u80fd\u88ab\u64a4\u9500");
						errorDialog.setSingleLeftButton("\u786e\u5b9a");
						errorDialog
								.setButtonListener(new OnDialogButtonListener()
								{
									@Override
									public void onLeftClick()
									{
										errorDialog.dismiss();
									}

									@Override
									public void onMiddleClick()
									{
										errorDialog.dismiss();
									}

									@Override
									public void onRightClick()
									{
										errorDialog.dismiss();
									}
								});
						errorDialog.showIn(activity);
					}
					break;
				case 704:
					// Each tick schedules a fresh 704 after VoiceRecorder.defaultDelay, but only
					// while the recorder state is 706. Any other state ends the chain, and so does
					// the early return at the time limit.
					Message msg2 = Message.obtain();
					msg2.what = 704;
					int sec = activity.voiceRecorder.getElapsedSeconds();
					if (activity.voiceRecorder != null
							&& activity.voiceRecorder.state == 706)
					{
						// While the finger is in the cancel zone the volume icon is left alone, so
						// the cancel icon set by VoiceTouchListener stays visible.
						if (!activity.cancelRecording) {
							activity.voiceRecorder
									.updateVolumeIcon(activity.micImage);
						}
						// At 119 seconds recording stops and the clip is sent automatically; the
						// overlay is hidden 100 ms later through code 707. From 110 seconds on,
						// the hint shows the seconds left, for example 112 elapsed gives 119 - 112
						// = 7.
						if (sec >= 119) {
							int duration = activity.voiceRecorder
									.stopAndGetDuration();
							Toast.makeText(activity,
									R.string.record_overtime,
									Toast.LENGTH_SHORT).show();
							activity.sendVoiceMessage(
									activity.voiceRecorder.getRecordPath(),
									activity.voiceRecorder.getRecordFileName(),
									Integer.toString(duration), false);
							activity.handler.sendEmptyMessageDelayed(
									707,
									100);
							return;
						}
						if (sec >= 110) {
							activity.recordingHintText
									.setText(activity
											.getResources()
											.getString(
													R.string.record_time_warn,
													119 - sec));
						}
						activity.handler.sendMessageDelayed(msg2,
								VoiceRecorder.defaultDelay);
					}
					break;
				case 707:
					activity.recordingView.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
				}
		}
	}

	private InputMethodManager inputMethodManager;
	private PullToRefreshListView listView;
	private PasteEditText inputEditText;
	private View keyboardModeButton;
	private View voiceModeButton;
	// 发送消息按钮
	private View sendButton;
	private View morePanel;
	private ViewPager facePager;
	private View pressToSpeakButton;
	// 按住说话
	private TextView pressSpeakText;
	// 录音提示界面
	private View recordingView;
	private ImageView micImage;
	// 表情摁钮
	private ImageView emoticonsButton;
	private ImageView emoticonsCheckedButton;
	private ViewPager dynamicFacePager;
	private LinearLayout faceContainer;
	private LinearLayout buttonContainer;
	private View chatTool;
	private View giftTool;
	// 录音提示文字
	private TextView recordingHintText;

	private RelativeLayout editTextLayout;
	// 更多摁钮
	private Button moreButton;

	// 表情图片摁钮
	private ImageButton defaultImgButton;
	// 动态表情摁钮
	private ImageButton dynamicImgButton;

	private ImageView muteIcon;
	private ImageView earIcon;

	// PowerManager.WakeLock
	private WakeLock wakeLock;
	private TextView titleText;
	private ImageView rightImage;
	private int chatType;
	/**
	 * Conversation state and message pages for conversationId, taken from ConversationManager in
	 * initChatList; almost every method reads or changes it.
	 */
	private MessageLoader session;
	private int targetUserId;
	private int childId;
	/**
	 * Cast to int when building the per-conversation picture, audio and video directories through
	 * CommonUtils.
	 */
	private long conversationId;

	// 显示聊天对象
	public String contactName;

	private VoiceRecorder voiceRecorder;
	private MessageAdapter messageAdapter;
	private File cameraFile;
	// 录音图标取消录音显示
	private boolean cancelRecording = false;

	public long lastReadId = 0L;

	/**
	 * loadingMore stops a second load from overlapping a running one, and canLoadMore turns
	 * loading off when onCreate finds that everything fits in one page.
	 */
	private boolean loadingMore = false;
	private boolean canLoadMore = true;

	/**
	 * Maps gift id to the GiftView built for it. showGiftPanel rebuilds it on each opening, and
	 * selectGift and updateGiftAffordability look views up by id.
	 */
	private HashMap<Integer, GiftView> giftViews = new HashMap<>();
	/**
	 * Id of the gift chosen in the gift panel, or -1 for none; setMorePanelVisible resets it every
	 * time it runs.
	 */
	private int selectedGiftId = -1;

	/**
	 * User id to nickname for each @ mention inserted through insertAtUser. sendTextMessage reads
	 * it to build ext_info and then empties it.
	 */
	private HashMap<Integer,String> atUsers = new HashMap<>();

	/**
	 * Count of messages that arrived while the user was scrolled up. The 701 handler raises it,
	 * and onScroll sets it back to 0 once the end is in view.
	 */
	public int unreadCount = 0;
	/**
	 * Set when the screen was opened on one message (FOCUSED_MSG_ID). Leaving or tapping the input
	 * then reloads the latest page first, so the conversation is not left positioned around the
	 * old message.
	 */
	private boolean focusedMode = false;
	private long focusedMessageId = -1;
	private int scrollToPosition = -1;
	/**
	 * True only while this screen itself has locked the input. enableChatInput runs only to undo a
	 * lock, not on every status update.
	 */
	private boolean groupChatDisabled = false;

	private TextView rightBottomPromptText;
	private TextView topPromptText;
	/**
	 * Created on the main thread during construction. It is also handed to VoiceRecorder and
	 * receives every message that the IM listeners post.
	 */
	private final Handler handler = new MessageHandler(this);

	/**
	 * Slides the badge in from 2.5 of its own height below when it first appears and slides it out
	 * when the count drops to 0. Counts above 99 show as "99+", so 150 shows "99+". A click jumps
	 * to the last list position and, through onScroll, clears the count.
	 */
	public void showUnreadBadge(int unreadNumber) {
		Animation aniOnScreen = new TranslateAnimation(Animation.RELATIVE_TO_SELF
				, 0.0f
				, Animation.RELATIVE_TO_SELF
				, 0.0f
				, Animation.RELATIVE_TO_SELF,
				2.5f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		aniOnScreen.setDuration(600);
		aniOnScreen.setInterpolator(this.decelerateInterpolator);
		Animation aniOffScreen = new TranslateAnimation(Animation.RELATIVE_TO_SELF
				, 0.0f
				, Animation.RELATIVE_TO_SELF
				, 0.0f
				, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 2.5f);
		aniOffScreen.setDuration(600);
		aniOffScreen.setInterpolator(this.accelerateInterpolator);
		if (unreadNumber <= 99)
			this.rightBottomPromptText.setText(unreadNumber + "");
		else {
			this.rightBottomPromptText.setText("99+");
		}
		if (unreadNumber > 0) {
			if (this.rightBottomPromptText.getVisibility() != View.VISIBLE) {
				this.rightBottomPromptText.setAnimation(aniOnScreen);
				this.rightBottomPromptText.setVisibility(View.VISIBLE);
			}
			this.rightBottomPromptText.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) {
					ChatActivity.this.listView.getRefreshableView().setSelection(
							ChatActivity.this.listView.getRefreshableView().getCount());
				}
			});
		} else {
			this.rightBottomPromptText.setAnimation(aniOffScreen);
			this.rightBottomPromptText.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a two-second banner for a message that belongs to another conversation. Removing the
	 * pending hide first means that each new message restarts the two-second timer instead of
	 * being cut short.
	 */
	private void showTopPrompt(final Messages message) {
		this.handler.removeCallbacks(hidePromptRunnable);

		String messageSummary = ChatHelper.getMessageSummary(message, this);
		final MessageLoader fullSession = ConversationManager.getInstance(this)
				.getConversationById(message.getConversation_ID());
		int currentActionTarget = EdugateApplication.getActionTargetValue();
		// The message is dropped and only logged when its conversation's opposite id does not
		// belong to the current action target. Conversations with chat type 2 are checked with
		// isChildInClass and all others with isChildInGroup.
		if (fullSession.getChatType() != 2) {
			if (!ContactRegistry.isChildInGroup(fullSession.getOppositeId(),
					currentActionTarget)) {
				Logger.getInstance().warn(
						"checkContactChildId : " + messageSummary);
				return;
			}
		} else if (!ContactRegistry.isChildInClass(fullSession.getOppositeId(),
				currentActionTarget)) {
			Logger.getInstance().warn("checkGroupChildId : " + messageSummary);
			return;
		}
		CharSequence contactName;
		// A message with chat type 2 is labelled with the class or group name. Any other message
		// is labelled with a teacher or parent name, where conversation type 21 selects the
		// teacher lookup.
		if (message.getChat_type() == 2) {
			contactName = ContactRegistry.getClassOrGroupName(
					fullSession.getOppositeId(), fullSession.getConversation()
							.getConversation_type());
		} else {
			boolean isTeacher = fullSession.getConversation()
					.getConversation_type() == 21;
			contactName = ContactRegistry.getTeacherOrParentName(
					fullSession.getOppositeId(), isTeacher);
		}
		this.topPromptText.setText(contactName + ":" + messageSummary);
		if (this.topPromptText.getVisibility() != View.VISIBLE) {
			AlphaAnimation aniOnScreen = new AlphaAnimation(0.1f, 1.0f);
			aniOnScreen.setDuration(250);
			this.topPromptText.setAnimation(aniOnScreen);
			this.topPromptText.setVisibility(View.VISIBLE);
		}
		// Tapping the banner opens the other conversation through ChatHelper, looking it up again
		// by id at click time.
		this.topPromptText.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) {
				MessageLoader params = ConversationManager.getInstance(ChatActivity.this)
						.getConversationById(message.getConversation_ID());
				ChatHelper.openConversation(ChatActivity.this, params);
			}
		});
		this.handler.postDelayed(this.hidePromptRunnable, 2000L);
	}

	private Runnable hidePromptRunnable = new Runnable()
	{
		public void run() {
			AlphaAnimation aniOnScreen = new AlphaAnimation(1.0f, 0.1f);
			aniOnScreen.setDuration(250L);
			ChatActivity.this.topPromptText.setAnimation(aniOnScreen);
			ChatActivity.this.topPromptText.setVisibility(View.GONE);
		}
	};
	private TextView rightTopPromptText;
	private View rightTopPromptView;
	private NetworkImageView atUserHeader;

	/**
	 * Order matters. readIntentExtras must run before setupInputListeners (audio dir from
	 * conversationId) and before initChatList (type, focus id). initChatList creates session,
	 * which onLoadData and the check below read. setupClickListeners needs the emoticon buttons made in
	 * initEmoticonPanel.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		getTitleBarView().setVisibility(View.GONE);
		onInitData();
		initEmoticonPanel();
		readIntentExtras();
		setupInputListeners();
		initChatList();
		onLoadData();
		setupClickListeners();
		// When the whole history fits in one page, pulling is disabled and canLoadMore is cleared,
		// so LoadMessagesTask never asks the session for more. This also overrides the BOTH mode
		// that initChatList sets in focused mode.
		if (session.getTotalMessageCount() <= MessageLoader.PAGE_SIZE) {
			this.canLoadMore = false;
			this.listView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		IMManager.fetchCoinTotal();
	}

	private void readIntentExtras() {
		// Missing extras default to type 1, id 0 and no focus (-1). Type 2 is the case that the @
		// filter and the group-status listener act on.
		chatType = getIntent().getIntExtra("TYPE", 1);
		targetUserId = getIntent().getIntExtra("User_ID", 0);
		contactName = getIntent().getStringExtra("NAME");
		conversationId = getIntent().getLongExtra("CONVERSATION_ID", 0L);
		childId = getIntent().getIntExtra("child_id", 0);
		focusedMessageId = getIntent().getLongExtra("FOCUSED_MSG_ID", -1L);
		if (focusedMessageId != -1L) {
			focusedMode = true;
		}
	}

	@Override
	public void onInitData()
	{
		recordingView = findViewById(R.id.view_talk);
		titleText = (TextView) findViewById(R.id.txt_title);
		rightImage = (ImageView) findViewById(R.id.img_right);
		micImage = (ImageView) findViewById(R.id.mic_image);
		recordingHintText = (TextView) findViewById(R.id.recording_hint);

		// The pull-to-refresh labels are replaced with app strings because the list is pulled to
		// load more messages, not to refresh.
		listView = (PullToRefreshListView) findViewById(R.id.list);
		listView.getLoadingLayoutProxy().setPullLabel(
				getResources().getString(R.string.load_more));
		listView.getLoadingLayoutProxy().setRefreshingLabel(
				getResources().getString(R.string.loading));
		listView.getLoadingLayoutProxy().setReleaseLabel(
				getResources().getString(R.string.release_load));
		inputEditText = (PasteEditText) findViewById(R.id.et_sendmessage);
		keyboardModeButton = findViewById(R.id.btn_set_mode_keyboard);
		editTextLayout = (RelativeLayout) findViewById(R.id.edittext_layout);
		voiceModeButton = findViewById(R.id.btn_set_mode_voice);
		sendButton = findViewById(R.id.btn_send);
		pressToSpeakButton = findViewById(R.id.btn_press_to_speak);
		pressSpeakText = (TextView) findViewById(R.id.btn_press_speak);
		buttonContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
		chatTool = findViewById(R.id.chat_tool);
		initGiftTool();
		moreButton = (Button) findViewById(R.id.btn_more);
		morePanel = findViewById(R.id.more);
		giftView = findViewById(R.id.view_gift);
		this.userCoinText = ((TextView) findViewById(R.id.user_coin));

		this.topPromptText = ((TextView) findViewById(R.id.top_prompt_view));

		this.rightTopPromptView = findViewById(R.id.right_top_prompt_view);
		this.rightTopPromptText = ((TextView) findViewById(R.id.right_top_prompt_text));

		this.atUserHeader = ((NetworkImageView)findViewById(R.id.at_user_header));

		this.rightBottomPromptText = ((TextView) findViewById(R.id.right_bottom_prompt_view));
	}

	/**
	 * If no gifts are cached yet, a fetch is started. The panel itself reads
	 * GiftManager.getBasicGifts only when it opens, so gifts that arrive later still show up.
	 */
	private void initGiftTool() {
		List<GiftItem> gifts = GiftManager.getBasicGifts();
		if (gifts.size() == 0) {
			IMManager.fetchGifts();
		}
		giftTool = findViewById(R.id.gift_tool);
	}

	/**
	 * Also called from enableChatInput to restore what disableChatInput removed. That is why it
	 * adds textWatcher again, which disableChatInput had taken off. Each call also creates a new
	 * VoiceRecorder for the conversation's audio directory.
	 */
	private void setupInputListeners() {
		editTextLayout.setBackgroundResource(R.drawable.input_bar_bg_normal);

		inputEditText.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					ChatActivity.this.editTextLayout
							.setBackgroundResource(R.drawable.input_bar_bg_active);
				else
					ChatActivity.this.editTextLayout
							.setBackgroundResource(R.drawable.input_bar_bg_normal);
			}
		});
		// Tapping the field closes every panel. In focused mode it first reloads the latest page.
		// Transcript mode ALWAYS_SCROLL then keeps the list pinned to the end while the keyboard
		// opens; hideKeyboard switches it off again.
		inputEditText.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) {
				ChatActivity.this.editTextLayout
						.setBackgroundResource(R.drawable.input_bar_bg_active);
				ChatActivity.this.setMorePanelVisible(false);
				ChatActivity.this.emoticonsButton.setVisibility(View.VISIBLE);
				ChatActivity.this.emoticonsCheckedButton
						.setVisibility(View.INVISIBLE);
				ChatActivity.this.faceContainer.setVisibility(View.GONE);
				ChatActivity.this.buttonContainer.setVisibility(View.GONE);

				if(focusedMode) {
					ChatActivity.this.session.loadLatest();
					ChatActivity.this.messageAdapter.notifyDataSetChanged();
				}

				ChatActivity.this.listView.getRefreshableView()
						.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				ChatActivity.this.listView.getRefreshableView()
						.setSelection(ChatActivity.this.messageAdapter
								.getCount() - 1);
			}
		});

		inputEditText.addTextChangedListener(this.textWatcher);

		//@功能
		inputEditText.setFilters(new InputFilter[]{new AtSymbolFilter()});

		inputEditText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_UP) {
					if(keyCode == KeyEvent.KEYCODE_DEL) {
					}
				}
				return false;
			}
		});
		editTextLayout.requestFocus();
		voiceRecorder = new VoiceRecorder(this.handler,
				CommonUtils.getImAudioDir((int) conversationId));
		pressToSpeakButton.setOnTouchListener(new VoiceTouchListener());
	}

	private void initEmoticonPanel() {
		facePager = (ViewPager) findViewById(R.id.vPager);
		dynamicFacePager = (ViewPager) findViewById(R.id.vPager_dynamic);
		faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		emoticonsButton = (ImageView) findViewById(R.id.iv_emoticons_normal);
		emoticonsCheckedButton = (ImageView) findViewById(R.id.iv_emoticons_checked);

		defaultImgButton = (ImageButton) findViewById(R.id.defautImg);
		dynamicImgButton = (ImageButton) findViewById(R.id.dynamicImg);

		emoticonsButton.setVisibility(View.VISIBLE);
		emoticonsCheckedButton.setVisibility(View.INVISIBLE);

		// The animated emoticons are split into pages of 8 shown in 4 columns. For example, 20 ids
		// give pages starting at 0, 8 and 16, holding 8, 8 and 4 items.
		List dynamicGridViewList = new ArrayList();
		for (int j = 0; j < ExpressionUtils.expressionIds.size(); j += 8) {
			dynamicGridViewList.add(createEmoticonPage(
					j, 8, ExpressionUtils.expressionIds, 4, true));
		}

		dynamicFacePager
				.setAdapter(new ExpressionPagerAdapter(dynamicGridViewList));

		final View page0 = findViewById(R.id.page_0);
		final View page1 = findViewById(R.id.page_1);
		final View page2 = findViewById(R.id.page_2);
		// Only three indicator dots exist, so a page position of 3 or more leaves all three dots
		// light.
		dynamicFacePager.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(int position) {
				boolean isChecked0 = position == 0;
				boolean isChecked1 = position == 1;
				boolean isChecked2 = position == 2;
				if (isChecked0)
					page0.setBackgroundResource(R.drawable.point_dark_grey);
				else {
					page0.setBackgroundResource(R.drawable.point_light_grey);
				}

				if (isChecked1)
					page1.setBackgroundResource(R.drawable.point_dark_grey);
				else {
					page1.setBackgroundResource(R.drawable.point_light_grey);
				}

				if (isChecked2)
					page2.setBackgroundResource(R.drawable.point_dark_grey);
				else
					page2.setBackgroundResource(R.drawable.point_light_grey);
			}

			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
		this.defaultImgButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) {
				ChatActivity.this.facePager.setVisibility(View.VISIBLE);
				ChatActivity.this.dynamicFacePager.setVisibility(View.GONE);
			}
		});
		this.dynamicImgButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) {
				ChatActivity.this.facePager.setVisibility(View.GONE);
				ChatActivity.this.dynamicFacePager.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * startRow is the index of the first id on the page, and the end index is clamped to the list
	 * size. Example: 20 ids, startRow 16 and count 8 give an end of 24, clamped to 20, so the page
	 * shows 4 ids.
	 */
	private View createEmoticonPage(int startRow, int expressionCount, Collection<Integer> expressionIds, int columns, boolean bigExpression)
	{
		View dynamicGridViewPager = View.inflate(this,
				R.layout.expression_gridview, null);
		GridView gridview = (GridView) dynamicGridViewPager
				.findViewById(R.id.gridview);
		gridview.setNumColumns(columns);
		List idList = new ArrayList(expressionIds);
		int index = startRow + expressionCount;
		if (startRow + expressionCount > idList.size()) {
			index = idList.size();
		}
		List list_show = new ArrayList();
		list_show.addAll(idList.subList(startRow, index));
		// Animated (big) expressions are sent at once as emoticon messages. Small ones are
		// appended to the text field as rendered expression text instead.
		if (bigExpression) {
			final DynamicExpressionAdapter dynamicExpressionAdapter = new DynamicExpressionAdapter(
					this, 1, list_show);
			gridview.setAdapter(dynamicExpressionAdapter);
			gridview.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					int ExpressionId = dynamicExpressionAdapter
							.getItem(position).intValue();
					ChatActivity.this.sendEmoticon(ExpressionId);
				}
			});
		} else {
			ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,
					1, list_show);
			final ExpressionAdapter finalExpressionAdapter = expressionAdapter;
			gridview.setAdapter(expressionAdapter);
			gridview.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					int ExpressionId = finalExpressionAdapter.getItem(position).intValue();
					// 0 is View.VISIBLE. Text is appended only while the keyboard-mode button is
					// hidden, which means the text field and not push-to-talk is showing.
					if (ChatActivity.this.keyboardModeButton.getVisibility() != 0)
						ChatActivity.this.inputEditText
								.append(ExpressionUtils
										.buildExpression(
												ChatActivity.this,
												ExpressionUtils
														.getExpressionText(ExpressionId)));
				}
			});
		}
		return dynamicGridViewPager;
	}

	/**
	 * Service names "input_method" and "power" are the Context service constants. Soft input mode
	 * keeps the keyboard hidden when the screen opens.
	 */
	private void initChatList() {
		inputMethodManager = ((InputMethodManager)getSystemService("input_method"));
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The screen-dim wake lock keeps the screen on while push-to-talk is held.
		wakeLock = ((PowerManager) getSystemService("power")).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"demo");
		// The session is looked up by conversationId, so readIntentExtras must already have run;
		// the adapter and every send method use this object.
		session = ConversationManager.getInstance(getApplicationContext())
				.getConversationById(conversationId);

		// loadAroundMessage loads the page around the focused message and returns the list
		// position to show. Mode BOTH lets the user pull in both directions from there.
		if (this.focusedMessageId > 0L) {
			this.scrollToPosition = session.loadAroundMessage(this.focusedMessageId);
			this.listView.setMode(PullToRefreshBase.Mode.BOTH);
		}

		// A saved draft is restored with expressions rendered; the text watcher then switches the
		// more button to send.
		String draft = session.getConversation().getDraft();

		if ((draft != null) && (draft.length() > 0)) {
			inputEditText.setText(ExpressionUtils.buildExpression(this, draft));
		}
		
		// Only chat type 1 keeps the gift entry point visible. Every other type gets the
		// group-info icon and an invisible gift button.
		if (chatType == 1) {
			rightImage.setVisibility(View.VISIBLE);
		} else {
			rightImage.setVisibility(View.VISIBLE);
			rightImage.setImageResource(R.drawable.icon_group_chat_info);
			this.giftView.setVisibility(View.INVISIBLE);
		}

		messageAdapter = new MessageAdapter(this, session,
				listView);
		listView.setAdapter(messageAdapter);

		// The first scroll is posted so that it runs after the list has laid out. scrollToPosition
		// is used once and then reset to -1, so later layouts do not jump back to the focused
		// message.
		final int initialCount = messageAdapter.getCount();
		if (initialCount > 0) {
			listView.getRefreshableView().post(new Runnable() {
				@Override
				public void run() {
					if (scrollToPosition != -1) {
						listView.getRefreshableView().setSelection(scrollToPosition);
						scrollToPosition = -1;
					} else {
						listView.getRefreshableView()
								.setSelection(initialCount - 1);
					}
				}
			});
		}

		// Pull-down passes true and pull-up passes false to session.loadMessages through
		// LoadMessagesTask.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new LoadMessagesTask(true).execute(new Void[0]);
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new LoadMessagesTask(false).execute(new Void[0]);
			}
		});
		// Any touch on the list hides the keyboard and closes the panels. It returns false so that
		// the list still scrolls and handles clicks.
		listView.getRefreshableView().setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event) {
				ChatActivity.this.hideKeyboard();
				ChatActivity.this.setMorePanelVisible(false);
				ChatActivity.this.emoticonsButton.setVisibility(View.VISIBLE);
				ChatActivity.this.emoticonsCheckedButton
						.setVisibility(View.INVISIBLE);
				ChatActivity.this.faceContainer.setVisibility(View.GONE);
				ChatActivity.this.buttonContainer.setVisibility(View.GONE);
				return false;
			}
		});
		listView.getRefreshableView().setOnScrollListener(new OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			// The badge clears once the last visible position is within unreadCount of the end.
			// Example: 30 rows and 3 unread clear it when position 27 or later is visible.
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int count = ChatActivity.this.listView.getRefreshableView().getCount();
				if (ChatActivity.this.listView.getRefreshableView().getLastVisiblePosition() >= count
						- ChatActivity.this.unreadCount) {
					ChatActivity.this.unreadCount = 0;
					ChatActivity.this.showUnreadBadge(ChatActivity.this.unreadCount);
				}
			}
		});
	}

	// 异步加载更多聊天信息的Task
	private class LoadMessagesTask extends
			AsyncTask<Void, Void, Integer>
	{
		boolean pullDown = true;

		public LoadMessagesTask(boolean pullDown) {
			this.pullDown = pullDown;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return loadInBackground(params);
		}

		@Override
		protected void onPostExecute(Integer integer) {
			onLoadFinished(integer);
		}

		protected Integer loadInBackground(Void... args) {
			return Integer.valueOf(0);
		}

		protected void onLoadFinished(Integer addedCount) {
			int size = 0;
			// If a load is already running or loading is off, size stays 0, so the pull indicator
			// just closes and nothing is redrawn. A failing load also closes the indicator and
			// releases the guard.
			if ((!ChatActivity.this.loadingMore) && (ChatActivity.this.canLoadMore)) {
				ChatActivity.this.loadingMore = true;
				try {
					size = ChatActivity.this.session.loadMessages(this.pullDown);
				} catch (Exception ex) {
					ChatActivity.this.loadingMore = false;
					ChatActivity.this.listView.onRefreshComplete();
					return;
				}
			}

			ChatActivity.this.listView.onRefreshComplete();
			if (size != 0) {
				ChatActivity.this.messageAdapter.notifyDataSetChanged();
				// After a pull-down, list position size + 1 is placed at the top. For example, 20
				// newly loaded rows put position 21 at the top, so the view stays near the rows
				// that were showing before instead of jumping to the start.
				if (this.pullDown) {
					final int selectPosition = size + 1;
					ChatActivity.this.listView.getRefreshableView().post(new Runnable()
					{
						public void run() {
							ChatActivity.this.listView.getRefreshableView()
									.setSelectionFromTop(selectPosition, 0);
						}
					});
				}
			}
			ChatActivity.this.loadingMore = false;
		} 
	}

	// 按住说话录音的触摸监听
	class VoiceTouchListener implements OnTouchListener
	{
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				try {
					v.setPressed(true);
					wakeLock.acquire();
					if (VoicePlayer.isPlaying)
						VoicePlayer.currentPlayer.stopPlayback();
					recordingView.setVisibility(View.VISIBLE);
					recordingHintText
							.setText(getString(R.string.move_up_to_cancel));
					recordingHintText.setBackgroundColor(0);
					voiceRecorder.startRecording(getApplicationContext());
					pressSpeakText.setText(getString(R.string.button_stoptalk));
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();
					if (voiceRecorder != null)
						voiceRecorder.stopRecording();
					recordingView.setVisibility(View.INVISIBLE);
					Toast.makeText(ChatActivity.this,
							R.string.recoding_fail, Toast.LENGTH_SHORT)
							.show();
					return false;
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (voiceRecorder.isRecording()) {
					// After 110 seconds the hint text is left alone in both branches, because the
					// 704 tick is showing the countdown there.
					if (event.getY() < 0.0F) {
						int sec = voiceRecorder.getElapsedSeconds();
						if (sec < 110) {
							recordingHintText
									.setText(getString(R.string.release_to_cancel));
							micImage.setImageResource(R.drawable.cx);
							cancelRecording = true;
						}
						recordingHintText
								.setBackgroundResource(R.drawable.recording_text_hint_bg);
						pressSpeakText
								.setText(getString(R.string.release_to_cancel));
					} else {
						int sec = voiceRecorder.getElapsedSeconds();
						if (sec < 110) {
							recordingHintText
									.setText(getString(R.string.move_up_to_cancel));
						}
						cancelRecording = false;
						recordingHintText.setBackgroundColor(0);
						pressSpeakText
								.setText(getString(R.string.button_stoptalk));
					}
				} else {
					v.setPressed(false);
					pressSpeakText
							.setText(getString(R.string.button_pushtotalk));
					recordingView.setVisibility(View.INVISIBLE);
					if (wakeLock.isHeld())
						wakeLock.release();
				}
				return true;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				pressSpeakText.setText(getString(R.string.button_pushtotalk));
				cancelRecording = false;
				if (wakeLock.isHeld()) {
					wakeLock.release();
				}
				if ((voiceRecorder.isRecording())) {
					// Releasing inside the cancel zone stops and drops the clip. Otherwise
					// stopAndGetDuration decides: a positive duration is sent, and 0 or less
					// counts as too short, shows a warning and hides the overlay 777 ms later
					// through code 707.
					if (event.getY() < 0.0F) {
						voiceRecorder.stopRecording();
						recordingView.setVisibility(View.INVISIBLE);
					} else {
						getResources().getString(
								R.string.Recording_without_permission);
						String st3 = getResources()
								.getString(
										R.string.The_recording_time_is_too_short);
						String st4 = getResources()
								.getString(
										R.string.send_failure_please);
						try {
							int duration = voiceRecorder.stopAndGetDuration();
							if (duration > 0) {
								sendVoiceMessage(
										voiceRecorder.getRecordPath(),
										voiceRecorder.getRecordFileName(),
										Integer.toString(duration), false);
								recordingView.setVisibility(View.INVISIBLE);
							} else {
								micImage.setImageResource(R.drawable.th);
								pressSpeakText.setText(st3);
								Toast.makeText(getApplicationContext(), st3,
										Toast.LENGTH_SHORT).show();
								handler
										.sendEmptyMessageDelayed(
												707,
												777L);
							}
						} catch (Exception e) {
							Logger.getInstance().error(
									"\u53d1\u9001\u5f55\u97f3\u5931\u8d25" + e.getLocalizedMessage());
							Toast.makeText(ChatActivity.this, st4,
									Toast.LENGTH_SHORT).show();
							recordingView.setVisibility(View.INVISIBLE);
						}
					}
				}
				return true;
			// Any other action, such as a cancelled gesture, hides the overlay and stops recording
			// without sending.
			default:
				recordingView.setVisibility(View.INVISIBLE);
				if (voiceRecorder != null) {
					voiceRecorder.stopRecording();
				}
				return false;
			}
		}
	};
	private View giftView;
	private TextView userCoinText;
	private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
	private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

	/**
	 * The activity is the shared click listener for these views, and onClick dispatches on the
	 * view id. enableChatInput reattaches it to the buttons that disableChatInput cleared.
	 */
	protected void setupClickListeners()
	{

		this.emoticonsButton.setOnClickListener(this);
		this.emoticonsCheckedButton.setOnClickListener(this);

		findViewById(R.id.view_camera).setOnClickListener(this);
		findViewById(R.id.view_photo).setOnClickListener(this);
		findViewById(R.id.view_gift).setOnClickListener(this);
		findViewById(R.id.view_video).setOnClickListener(this);
		findViewById(R.id.view_call).setOnClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);
		moreButton.setOnClickListener(this);

		this.rightImage.setOnClickListener(this);
		this.voiceModeButton.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// On every result, including a cancel, the panel buttons are hidden and the list is
		// scrolled to its end after the next layout.
		this.buttonContainer.setVisibility(View.GONE);
		this.listView.getRefreshableView()
				.post(new Runnable()
				{
					public void run() {
						ChatActivity.this.listView.getRefreshableView()
								.setSelection(ChatActivity.this.messageAdapter
										.getCount() - 1);
					}
				});

		// Request codes: 2 camera, 3 gallery, 5 local picture/video confirm, 6 @
		// contact picker, 7 video recorder.
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
				if ((this.cameraFile != null)
						&& (this.cameraFile.exists()))
					sendImageMessage(this.cameraFile.getAbsolutePath());
			} else if (requestCode == 3) {
				// A gallery pick is resolved to a file path and then passed to
				// SelectImageActivity, which returns under code 5 like the picture selector.
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						String selectedImagePath = getPathFromUri(selectedImage);
						if (selectedImagePath == null)
							return;

						Intent intent1 = new Intent(ChatActivity.this,
								SelectImageActivity.class);
						intent1.putExtra("picture_take_uri",
								selectedImagePath);
						startActivityForResult(intent1, 5);
					}
				}
			} else if (requestCode == 5) {
				Log.e("lee", "REQUEST_CODE_LOCAL_CONFIRM");
				//发送本地图片
				if (data.getStringArrayListExtra("picture_list") != null
						&& !data.getStringArrayListExtra("picture_list")
								.isEmpty()) {
					Message msg = new Message();
					msg.what = 708;
					msg.obj = data.getStringArrayListExtra("picture_list");
					handler.sendMessage(msg);
				}
				//发送本地视频
				String videoPath = data.getStringExtra("video_path");
				if (videoPath != null) {
					compressVideo(videoPath);
				}
			} else if(requestCode==6) {
				// 0 means no contact was picked. insertAtUser is called with fromEditText false
				// because the typed @ that opened the picker is already in the field.
				int userId = data.getIntExtra("group_at_id",0);
				Log.d("STMC", "USERID:"+userId);
				if(userId!=0) {
					insertAtUser(userId, false);
				}
			} else if (requestCode == 7) {
				int videoLocalId = data.getIntExtra("video_locale_id", -1);
				String coverPath = data.getStringExtra("video_cover_path");
				sendRecordedVideo(videoLocalId, coverPath);
			}
		}
	}


	/**
	 * Shared between the compression thread, videoHandler and the size dialog. Cancelling the
	 * dialog clears all three.
	 */
	private String compressedVideoPath = null;
	private String videoCoverPath = null;
	private int videoTime = 0;

	private void deleteVideoFile(String videoPath) {
		if (!TextUtils.isEmpty(videoPath)) {
			File tempPath = new File(videoPath);
			if (tempPath.exists()) {
				tempPath.delete();
			}
		}
	}

	/**
	 * Shows the compressed file's size, formatted by android.text.format.Formatter, and waits for
	 * the user: the right button saves and sends, the left button only forgets the result.
	 */
	private void showVideoSizeDialog() {
		String videoSize = Formatter.formatFileSize(this, new File(this.compressedVideoPath).length());
		EdugateDialog alert = new EdugateDialog(this, 1);
		alert.setContent(getString(R.string.video_size_alert, videoSize));
		alert.setLeftButtonTextRes(R.string.button_cancel);
		alert.setRightButtonTextRes(R.string.ok);
		alert.setButtonListener(new OnDialogButtonListener() {
			@Override
			public void onLeftClick() {
				compressedVideoPath = null;
				videoCoverPath = null;
				videoTime = 0;
			}

			@Override
			public void onMiddleClick() {
			}

			@Override
			public void onRightClick() {
				//点击了发送
				saveVideoAndSend();
			}
		});
		alert.showIn(this);
	}

	/**
	 * Stores the compressed video as a VideoTable row with video id -1. The row id parsed from the
	 * returned Uri becomes the local id that sendVideoMessage puts in ext_info, the same kind of
	 * id the recorder returns for request 7.
	 */
	private void saveVideoAndSend() {
		VideoTable videoDetail = new VideoTable(this);
		VideoInfo videoInfo = new VideoInfo();
		videoInfo.setVideoCoverPath(videoCoverPath);
		videoInfo.setVideoPath(compressedVideoPath);
		videoInfo.setVideoSecond(videoTime);

		videoInfo.setVideoId(-1);
		Uri uri = videoDetail.insertVideo(videoInfo);
		sendRecordedVideo((int) ContentUris.parseId(uri), videoCoverPath);
	}


	/**
	 * 压缩视频的Handler
	 */
	private Handler videoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					videoTime = msg.arg1;
					videoCoverPath = (String) msg.obj;
					Log.d("STMC", "mVideoCoverPath:" + videoCoverPath + " mVideoTime:" + videoTime);
					dismissProgress();
					// 视频大小弹窗
					showVideoSizeDialog();
					break;
				case 2:
					deleteVideoFile(compressedVideoPath);
					dismissProgress();
					Toast.makeText(getApplicationContext(), R.string.compress_failed, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * Two compression paths. When the API level is above 22 (LOLLIPOP_MR1) and the file is at
	 * least 1 MiB (1,048,576 bytes), an external compressor is used, its output path comes from
	 * the result, and the cover is a frame taken at 100 microseconds. Otherwise VideoUtil writes a
	 * millisecond-named .mp4 into the conversation's video directory. Both run on a new thread and
	 * report to videoHandler.
	 */
	private void compressVideo(final String path) {
		Logger.getInstance().debug(" handleCompressVideo path=" + path);
		showProgress(getString(R.string.compressing), false);
		long length = CommonUtils.getFileSize(path);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && length >= 1 * 1024 * 1024) {
			compressedVideoPath = CommonUtils.getImVideoDir((int) conversationId);
			Logger.getInstance().debug(" handleCompressVideo path=" + path + " mVideoPath=" + compressedVideoPath);
			com.mabeijianxi.smallvideorecord2.d.a(compressedVideoPath);
			final com.mabeijianxi.smallvideorecord2.a.a_2 listener = new com.mabeijianxi.smallvideorecord2.a.a_2();
			final com.mabeijianxi.smallvideorecord2.a.c compressor = new com.mabeijianxi.smallvideorecord2.a.c.a_2().a(path).a(-1).a(listener).b(30).a(0.0F).a();
			final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			mmr.setDataSource(path);
			final String coverPath = ImageUtils.saveToCacheDir(mmr.getFrameAtTime(100));
			try {
				mmr.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
			new Thread() {
				@Override
				public void run() {
					// The compression runs on this worker thread. On success the real duration is
					// read with MediaPlayer in whole seconds, for example 12,345 ms gives 12; if
					// reading fails, arg1 stays 0.
					final com.mabeijianxi.smallvideorecord2.a.e result = new com.mabeijianxi.smallvideorecord2.e(compressor).b();
					if (result.a()) {
						android.os.Message msg = videoHandler.obtainMessage(1);
						compressedVideoPath = result.b();
						msg.obj = coverPath;
						try {
							//使用MediaPlayer获取视频的真实时长
							MediaPlayer mediaPlayer = new MediaPlayer();
							mediaPlayer.setDataSource(compressedVideoPath);
							mediaPlayer.prepare();
							msg.arg1 = mediaPlayer.getDuration() / 1000;
							mediaPlayer.release();
						} catch (IOException e) {
							e.printStackTrace();
						}

						videoHandler.sendMessage(msg);
					} else {
						videoHandler.sendEmptyMessage(2);
					}
				}
			}.start();
		} else {
			compressedVideoPath = CommonUtils.getImVideoDir((int) conversationId) + "/"
					+ System.currentTimeMillis() + ".mp4";
			Logger.getInstance().debug(" handleCompressVideo path=" + path + " mVideoPath=" + compressedVideoPath);
			new Thread() {
				@Override
				public void run() {
					VideoUtil.compressVideo(ChatActivity.this, path, compressedVideoPath, new VideoRecordListener() {
						@Override
						public void onFinished(String coverPath, int totalTime) {
							android.os.Message msg = videoHandler.obtainMessage(1);
							msg.obj = coverPath;
							// A totalTime of -1 means VideoUtil gave no duration, so it is
							// measured from the output file in the same way as in the other
							// branch.
							if (totalTime == -1) {
								try {
									//使用MediaPlayer获取视频的真实时长
									MediaPlayer mediaPlayer = new MediaPlayer();
									mediaPlayer.setDataSource(compressedVideoPath);
									mediaPlayer.prepare();
									msg.arg1 = mediaPlayer.getDuration() / 1000;
									mediaPlayer.release();
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else {
								msg.arg1 = totalTime;
							}
							videoHandler.sendMessage(msg);
						}

						@Override
						public void onProgress(int percent) {
							videoHandler.sendEmptyMessage(2);
						}
					});
				}
			}.start();
		}
	}



	@Override
	public void onClick(View v) {
		int id = v.getId();
		boolean useKeybord;
		// Every click except send hides the keyboard and records whether hideKeyboard acted.
		// Panels opened by the more and emoticon buttons are then shown 100 ms later, after the
		// hide request, instead of straight away.
		if (id != R.id.btn_send) {
			useKeybord = hideKeyboard();
		} else {
			useKeybord = false;
		}
		switch (id) {
		case R.id.btn_send:
			// While the panel is open and a gift is selected, the send button sends that gift
			// instead of the typed text.
			if ((morePanel.getVisibility() == View.VISIBLE)
					&& (selectedGiftId != -1)) {
				sendGift(GiftManager.getGiftsById().get(selectedGiftId));
				break;
			}
			sendTextMessage(inputEditText.getText().toString());
			break;
		case R.id.btn_set_mode_voice:
			setModeVoice(v);
			break;
		case R.id.img_back:
			// Focused mode reloads the latest page and just finishes. Otherwise the draft is saved
			// and the home screen opens on tabs 0 and 1 before this screen slides out.
			if(focusedMode){
				session.loadLatest();
				ChatHelper.finishWithSlide(this);
			}else {
				this.saveDraft();
				Intent homeIntent = new Intent();
				homeIntent.putExtra("default_home_tab",0);
				homeIntent.putExtra("default_action_bar_tab",1);
				homeIntent.setClass(this, EdugateHomeActivity.class);
				startActivity(homeIntent);
				ChatHelper.finishWithSlide(this);
			}
			break;
		case R.id.btn_more:
			// The more button has three behaviours: open the panel with the tool buttons, switch
			// the panel from emoticons back to the tools, or close the panel.
			if (morePanel.getVisibility() != View.VISIBLE) {
				if (useKeybord) {
					videoHandler.postDelayed(new Runnable()
					{
						public void run() {
							ChatActivity.this.showMorePanel();
						}
					}
					, 100);
				} else {
					showMorePanel();
				}
			} else if (faceContainer.getVisibility() == View.VISIBLE) {
				faceContainer.setVisibility(View.GONE);
				buttonContainer.setVisibility(View.VISIBLE);

				this.chatTool.setVisibility(View.VISIBLE);
				this.giftTool.setVisibility(View.GONE);

				emoticonsButton.setVisibility(View.VISIBLE);
				emoticonsCheckedButton.setVisibility(View.INVISIBLE);
			} else {
				setMorePanelVisible(false);
			}
			break;
		case R.id.iv_emoticons_normal:
			Log.d("STMC", "keyboardShowing:" + useKeybord);
			if (useKeybord) {
					videoHandler.postDelayed(new Runnable()
					{
						public void run() {
							ChatActivity.this.showEmoticonPanel();
						}
					}
					, 100);
			} else {
				showEmoticonPanel();
			}
			break;
		case R.id.iv_emoticons_checked:
				emoticonsButton.setVisibility(View.VISIBLE);
				emoticonsCheckedButton.setVisibility(View.INVISIBLE);

				buttonContainer.setVisibility(View.VISIBLE);
				this.chatTool.setVisibility(View.VISIBLE);
				this.giftTool.setVisibility(View.GONE);
				faceContainer.setVisibility(View.GONE);
				setMorePanelVisible(false);
			break;
		case R.id.view_gift:
			chatTool.setVisibility(View.GONE);
			showGiftPanel();
			this.giftTool.setVisibility(View.VISIBLE);
			break;
		case R.id.view_photo:
			openPictureSelector();
			setMorePanelVisible(false);
			break;
		case R.id.view_camera:
			openCamera();
			setMorePanelVisible(false);
			break;
		case R.id.view_video:
			setMorePanelVisible(false);
			openVideoRecorder();
			break;
		case R.id.view_call:
			callContact();
			break;
		case R.id.img_right:
			Intent intent = new Intent(this, ChatInfoActivity.class);
			intent.putExtra("target_id", targetUserId);
			intent.putExtra("contacts_type", 4);
			// Conversation type 23 is passed as group_type 1 and type 24 as group_type 2; any
			// other type sends no group_type.
			if (session.getConversation()
					.getConversation_type() == 23) {
				intent.putExtra("group_type", 1);
			} else if (session.getConversation()
					.getConversation_type() == 24) {
				intent.putExtra("group_type", 2);
			}
			intent.putExtra("CONVERSATION_ID",
					conversationId);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * morePanel is the shared bottom area. Which child is visible decides whether it shows the
	 * tool buttons here or the emoticons in showEmoticonPanel.
	 */
	private void showMorePanel() {
		setMorePanelVisible(true);
		buttonContainer.setVisibility(View.VISIBLE);
		this.chatTool.setVisibility(View.VISIBLE);
		this.giftTool.setVisibility(View.GONE);
		faceContainer.setVisibility(View.GONE);
	}

	private void showEmoticonPanel() {
		setMorePanelVisible(true);
		emoticonsButton.setVisibility(View.INVISIBLE);
		emoticonsCheckedButton.setVisibility(View.VISIBLE);
		buttonContainer.setVisibility(View.GONE);
		faceContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilt from scratch on every opening, using the coin total cached in GiftManager. Only
	 * gifts the user can afford get a click listener; the rest are shown disabled.
	 */
	private void showGiftPanel() {
		LinearLayout giftBottons = (LinearLayout) findViewById(R.id.gift_bottons);
		giftBottons.removeAllViews();

		int userCoin = GiftManager.getCoinTotal();
		showCoinBalance(userCoin);

		this.giftViews.clear();

		List<GiftItem> basicGifts = GiftManager.getBasicGifts();
		for (final GiftItem gift : basicGifts) {
			GiftView giftView = new GiftView(this);
			giftView.setData(gift);
			if (userCoin >= gift.getCoin()) {
				giftView.setClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ChatActivity.this.selectGift(gift);
					}
				});
			} else {
				giftView.setGiftEnabled(false);
			}
			this.giftViews.put(Integer.valueOf(gift.getId()), giftView);
			giftBottons.addView(giftView);
		}
	}

	/**
	 * Toggles the choice. Picking a different gift moves the highlight, and picking the selected
	 * gift again clears it. Example: with 3 selected, tapping 5 selects 5, and tapping 5 again
	 * gives -1. The send button replaces the more button while any gift is selected.
	 */
	private void selectGift(final GiftItem gift) {
		if (selectedGiftId != -1) {
			this.giftViews.get(selectedGiftId).setSelected(false);
		}
		if (selectedGiftId != gift.getId()) {
			selectedGiftId = gift.getId();
			this.giftViews.get(selectedGiftId).setSelected(true);
		} else {
			selectedGiftId = -1;
		}
		if (selectedGiftId == -1) {
			moreButton.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
		} else {
			moreButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs when listener 16 reports a new coin total. Each built gift view is enabled with a
	 * select listener, or disabled, by comparing its price with the total.
	 */
	private void updateGiftAffordability(int userCoin) {
		for (Integer giftId : this.giftViews.keySet()) {
			int price = GiftManager.getGiftCoinById(giftId.intValue());
			if (price <= userCoin) {
				this.giftViews.get(giftId).setGiftEnabled(true);
				final GiftItem gift = GiftManager.getGiftsById().get(giftId);
				this.giftViews.get(giftId).setClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								ChatActivity.this.selectGift(gift);
							}
						});
			} else {
				this.giftViews.get(giftId).setGiftEnabled(false);
				this.giftViews.get(giftId).setOnClickListener(null);
			}
		}
	}

	private void showCoinBalance(int userCoin) {
		this.userCoinText.setText(getString(R.string.gift_yue, new Object[] {
				Integer.valueOf(userCoin) }));
	}

	/**
	 * The photo goes to a file named IM plus the current milliseconds in the conversation's
	 * picture directory; "output" is the standard extra for the capture target. The result returns
	 * as request 2, which sends this file if it exists.
	 */
	public void openCamera() {
		cameraFile = new File(
				CommonUtils.getImPicturesDir((int) conversationId),
				"IM" + System.currentTimeMillis()
						+ ".jpg");
		startActivityForResult(
				new Intent("android.media.action.IMAGE_CAPTURE").putExtra(
						"output", Uri.fromFile(cameraFile)), 2);
	}

	public void openPictureSelector() {
		Intent intent = new Intent(this, PictureSelectorActivity.class);
		intent.putExtra("from_type",1);
		intent.putExtra("select_type",2);
		startActivityForResult(intent, 5);
	}

	private void callContact() {
		CommonUtils.dialPhone(this, ContactRegistry.getNickname(targetUserId, session.getConversation().getConversation_type() == 21));
	}

	public void openVideoRecorder() {
		final Intent intent = new Intent(this, RecordVideoActivity.class);
		intent.putExtra("CONVERSATION_ID", conversationId);
		startActivityForResult(intent, 7);
	}

	private void sendRecordedVideo(int videoLocalId, String coverPath) {
		sendVideoMessage(videoLocalId, coverPath);
	}

	private void sendTextMessage(String message) {
		if (message.length() > 0) {
			Messages textMessage = MessageFactory.createMessage(1);
			textMessage.setChat_type(chatType);
			textMessage.setContent(message);
			textMessage.setConversation_ID(conversationId);
			textMessage.setOpposite_id(targetUserId);

			// 内容中包含已选择的@名称时，将其写入ExtInfo
			if(this.atUsers.size()>0){
				List<AtData> ats = new ArrayList<>();
				for (int atID : this.atUsers.keySet()) {
					String atName = this.atUsers.get(atID);
					if(message.contains("@"+atName)){
						String userType;
						if (ContactRegistry.hasTeacher(atID)) {
							userType = "t";
						} else {
							userType = "p";
						}
						ats.add(new AtData(userType, atID));
					}
				}
				textMessage.setExt_info(JSON.toJSONString(ats));
				this.atUsers.clear();
			}

			session.addMessage(textMessage);
			messageAdapter.refresh();
			IMManager.sendMessage(textMessage, session.getConversation());
			inputEditText.setText("");
			listView.getRefreshableView().setSelection(
					messageAdapter.getCount() - 1);

			// RESULT_OK tells the screen that opened this one that something was sent.
			setResult(RESULT_OK);
		}
	}

	private void sendVoiceMessage(String filePath, String fileName,
			String length, boolean isResend) {
		// Nothing is sent when the recorded file is missing. The content is the file path and
		// ext_info is the duration in seconds as text.
		if (new File(filePath).exists()) {
			try {
				Messages voiceMessage = MessageFactory.createMessage(2);
				voiceMessage.setChat_type(chatType);
				voiceMessage.setContent(filePath);
				voiceMessage.setConversation_ID(conversationId);
				voiceMessage.setExt_info(length);
				voiceMessage.setOpposite_id(targetUserId);
				session.addMessage(voiceMessage);
				messageAdapter.refresh();
				IMManager.sendMessage(voiceMessage, session.getConversation());
				listView.getRefreshableView().setSelection(
						messageAdapter.getCount() - 1);

				setResult(RESULT_OK);
			} catch (Exception e) {
				Logger.getInstance().error(
						"\u53d1\u9001\u8bed\u97f3\u9519\u8bef" + e.getLocalizedMessage());
			}
		}
	}

	private void sendImageMessage(String filePath) {
		Messages imageMessage = MessageFactory.createMessage(3);
		imageMessage.setChat_type(chatType);
		int degree = ImageUtils.getExifRotation(filePath);
		// The content is a thumbnail, rotated by the EXIF angle and saved in the picture
		// directory, while ext_info keeps the original path. The scroll is delayed 500 ms instead
		// of being immediate.
		imageMessage.setContent(ImageUtils.saveRotatedThumbnail(filePath,
				degree, CommonUtils.getImPicturesDir((int) conversationId)));
		imageMessage.setExt_info(filePath);
		imageMessage.setOpposite_id(targetUserId);
		imageMessage.setConversation_ID(conversationId);
		session.addMessage(imageMessage);
		messageAdapter.refresh();

		IMManager.sendMessage(imageMessage, session.getConversation());
		listView.getRefreshableView().postDelayed(
				new Runnable()
				{
					public void run() {
						listView.getRefreshableView().setSelection(messageAdapter
								.getCount() - 1);
					}
				}
				, 500);
	}

	private void sendVideoMessage(int videoId, String coverPath) {
		Messages imageMessage = MessageFactory.createMessage(7);
		imageMessage.setChat_type(chatType);

		// ext_info holds the local video row id as text, and the content is the cover image path.
		imageMessage.setExt_info(""+videoId);

		imageMessage.setContent(coverPath);
		imageMessage.setOpposite_id(targetUserId);
		imageMessage.setConversation_ID(conversationId);
		session.addMessage(imageMessage);
		messageAdapter.refresh();

		IMManager.sendMessage(imageMessage, session.getConversation());
		listView.getRefreshableView().postDelayed(
				new Runnable()
				{
					public void run() {
						listView.getRefreshableView().setSelection(messageAdapter
								.getCount() - 1);
					}
				}
				, 500);
	}

	protected void sendEmoticon(int ExpressionId) {
		Messages emoticonMessage = MessageFactory.createMessage(4);
		emoticonMessage.setChat_type(chatType);
		emoticonMessage.setOpposite_id(targetUserId);
		emoticonMessage.setContent(ExpressionUtils.getExpressionText(
				ExpressionId).toString());
		emoticonMessage.setConversation_ID(conversationId);
		session.addMessage(emoticonMessage);
		messageAdapter.refresh();

		IMManager.sendMessage(emoticonMessage, session.getConversation());
		listView.getRefreshableView().setSelection(
				messageAdapter.getCount() - 1);
		setResult(RESULT_OK);
	}

	protected void sendGift(GiftItem gift) {
		Log.e("IM", "sendGift");
		// The gift passed in is the selected one, so this call toggles the selection off, which
		// puts the more button back in place of send.
		selectGift(gift);

		Messages giftMessage = MessageFactory.createMessage(5);
		giftMessage.setChat_type(chatType);
		giftMessage.setOpposite_id(targetUserId);
		giftMessage.setContent(this.contactName);
		giftMessage.setExt_info("" + gift.getId());
		giftMessage.setConversation_ID(conversationId);
		session.addMessage(giftMessage);
		messageAdapter.refresh();

		IMManager.sendMessage(giftMessage, session.getConversation());
		listView.getRefreshableView().setSelection(
				messageAdapter.getCount() - 1);
		setResult(RESULT_OK);
	}

	/**
	 * Sends a type 6 notice whose ext_info is the id of the original gift message. Listener 17
	 * reads that id back to load the gift message. The notice is added to the session but the
	 * adapter is not refreshed here.
	 */
	public void sendGiftNotice(Messages giftMessage) {
		Messages forwardMessage = MessageFactory.createMessage(6);
		forwardMessage.setChat_type(chatType);
		forwardMessage.setOpposite_id(targetUserId);
		forwardMessage.setContent(GiftManager.getGiftName(giftMessage));
		forwardMessage.setConversation_ID(conversationId);
		forwardMessage.setExt_info("" + giftMessage.getId());
		session.addMessage(forwardMessage);

		IMManager.sendGiftNotice(forwardMessage,
				session.getConversation());
		setResult(RESULT_OK);
	}

	public void receiveGift(Messages giftMessage) {
		IMManager.receiveGift(giftMessage);
		setResult(RESULT_OK);
	}

	/**
	 * A content Uri is resolved through its DATA column. A missing value or the literal text
	 * "null" shows a centred toast and returns null. When no cursor comes back, the Uri path is
	 * used as a file path if that file exists.
	 */
	private String getPathFromUri(Uri uri) {
		String imagePath = null;
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		String file_not_found = getResources().getString(
				R.string.cant_find_pictures);
		Toast toast;
		if (cursor != null) {
			int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
			if (cursor.moveToFirst() && dataIndex >= 0)
				imagePath = cursor.getString(dataIndex);
			cursor.close();
			if ((imagePath == null) || (imagePath.equals("null"))) {
				toast = Toast.makeText(this, file_not_found,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return null;
			}
		} else {
			File file = new File(uri.getPath());
			if (!file.exists())
			{
				toast = Toast.makeText(this, file_not_found,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return null;
			}
			imagePath = file.getAbsolutePath();
		}
		return imagePath;
	}

	/**
	 * Status 2 and the current date are stored before sending again. The row shows its spinner and
	 * hides the failed icon until a 702 status message for this id arrives.
	 */
	public void resendMessage(Messages message) {
		message.setStatus(2);
		message.setDate(new Date());
		DBHelper.getInstance().updateMsg(message);

		messageAdapter.refresh();
		IMManager.sendMessage(message, session.getConversation());
		ViewHolder holder = messageAdapter
				.getViewHolders().get(message.getId());
		if (holder != null) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.statusIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Switches to push-to-talk: the keyboard and text field are hidden, the button becomes the
	 * keyboard toggle, and the panel is reset to the tool buttons.
	 */
	public void setModeVoice(View view) {
		this.hideKeyboard();
		this.editTextLayout.setVisibility(View.GONE);
		setMorePanelVisible(false);
		view.setVisibility(View.GONE);
		keyboardModeButton.setVisibility(View.VISIBLE);
		this.sendButton.setVisibility(View.GONE);
		this.moreButton.setVisibility(View.VISIBLE);
		pressToSpeakButton.setVisibility(View.VISIBLE);
		emoticonsButton.setVisibility(View.VISIBLE);
		emoticonsCheckedButton.setVisibility(View.INVISIBLE);

		buttonContainer.setVisibility(View.VISIBLE);

		this.chatTool.setVisibility(View.VISIBLE);
		this.giftTool.setVisibility(View.GONE);
		faceContainer.setVisibility(View.GONE);
	}

	/**
	 * Shows the text field again. Whether more or send is visible depends on whether the field
	 * already holds text, matching textWatcher.
	 */
	public void setModeKeyboard(View view) {
		this.editTextLayout.setVisibility(View.VISIBLE);
		setMorePanelVisible(false);
		view.setVisibility(View.GONE);
		this.voiceModeButton.setVisibility(View.VISIBLE);
		this.inputEditText.requestFocus();

		this.pressToSpeakButton.setVisibility(View.GONE);
		if (TextUtils.isEmpty(this.inputEditText.getText())) {
			this.moreButton.setVisibility(View.VISIBLE);
			this.sendButton.setVisibility(View.GONE);
		} else {
			this.moreButton.setVisibility(View.GONE);
			this.sendButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The history is cleared only after the right-hand button of the confirm dialog is pressed;
	 * the other buttons do nothing.
	 */
	public void emptyHistory(View view) {
		String st = getResources().getString(
				R.string.Whether_to_empty_all_chats);

		EdugateDialog alert = new EdugateDialog(this, 1);
		alert.setContent(st);
		alert.setLeftButtonTextRes(R.string.button_cancel);
		alert.setRightButtonTextRes(R.string.ok);
		alert.setButtonListener(new OnDialogButtonListener() {
			@Override
			public void onLeftClick() {
			}

			@Override
			public void onMiddleClick() {
			}

			@Override
			public void onRightClick() {
				ConversationManager.getInstance(ChatActivity.this).clearHistory(session);
				messageAdapter.refresh();
			}
		});
		alert.showIn(this);
	}

	public void editClick(View view) {
		listView.getRefreshableView().setSelection(
				messageAdapter.getCount() - 1);
		if (this.morePanel.getVisibility() == View.VISIBLE) {
			setMorePanelVisible(false);
			emoticonsButton.setVisibility(View.VISIBLE);
			emoticonsCheckedButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Listeners are registered here and removed in onPause, so events reach this screen only while
	 * it is in the foreground.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		setNetworkTipVisible(false);
		this.messageAdapter.refresh();

		registerImListeners();
		scheduleNewMessageHint();

		onLoadData();

		// A disabled group chat locks the input. A group that was locked earlier and no
		// longer is gets unlocked.
		if (session.isGroupChat()) {
			if (session.isGroupChatDisabled())
				disableChatInput();
			else if (groupChatDisabled) {
				enableChatInput();
			}
			IMManager.requestImStatus(session);
		}

	}

	@Override
	public void onLoadData()
	{
		titleText.setText(this.contactName);
        this.muteIcon = ((ImageView) findViewById(R.id.img_mute));
		this.earIcon = ((ImageView) findViewById(R.id.img_ear));

		// The ear icon shows when ChatHelper reports notifications as enabled, and the mute icon
		// follows ContactRegistry's setting for this conversation's opposite id and type.
		if (!ChatHelper.isNotifyEnabled(this)) {
			setEarMode(false);
		} else {
			setEarMode(true);
		}

		int targetId = session.getConversation().getOpposite_id();
		int type = session.getConversation().getConversation_type();
		if (ContactRegistry
				.isMuted(targetId, type, this))
			this.muteIcon.setVisibility(View.VISIBLE);
		else
			this.muteIcon.setVisibility(View.GONE);

	}

	public void setEarMode(boolean earMode) {
		if (earMode)
			this.earIcon.setVisibility(View.VISIBLE);
		else
			this.earIcon.setVisibility(View.GONE);
	}

	/**
	 * Removes listeners by the same type numbers used in registerImListeners; 19 is removed only
	 * for chat type 2, matching its conditional registration.
	 */
	private void removeImListeners()
	{
		IMManager.removeListener(1);
		IMManager.removeListener(2);
		IMManager.removeListener(3);
		IMManager.removeListener(16);
		IMManager.removeListener(17);
		IMManager.removeListener(18);
		if (chatType == 2) {
			IMManager.removeListener(19);
		}
	}

	/**
	 * The new-message count is read before session.markAsRead runs, and the prompt shows that
	 * saved count 100 ms later.
	 */
	private void scheduleNewMessageHint() {
		final int newMessageCount = session.getConversation()
				.getNew_message_count();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showNewMessagesPrompt(newMessageCount);
			}
		}, 100);
		session.markAsRead(this);
	}

	private void showNewMessagesPrompt(int newMessageCount) {
		Animation aniOnScreen = new TranslateAnimation(Animation.RELATIVE_TO_SELF
				, 1.0f
				, Animation.RELATIVE_TO_SELF
				, 0.0f
				, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		aniOnScreen.setDuration(800);
		aniOnScreen.setInterpolator(this.decelerateInterpolator);
		final Animation aniOffScreen = new TranslateAnimation(Animation.RELATIVE_TO_SELF
				, 0.0f
				, Animation.RELATIVE_TO_SELF
				, 1.0f
				, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		aniOffScreen.setDuration(800);
		aniOffScreen.setInterpolator(this.accelerateInterpolator);

		// The prompt appears only when there is more than one new message and more of them than
		// the visible rows. Example: positions 5 to 14 visible give 9 rows, so 12 new messages
		// show it.
		int listViewDisplayedCount = this.listView.getRefreshableView()
				.getLastVisiblePosition()
				- this.listView.getRefreshableView()
						.getFirstVisiblePosition();
		int tailPosition = this.listView.getRefreshableView()
				.getCount() - 1;
		if ((newMessageCount > 1) && (listViewDisplayedCount < newMessageCount)) {
			int promptPosition = -1;
			// In a group, the first message among the new ones that mentions the user takes
			// priority: the sender's avatar is shown and tapping jumps to atIndex + 1. Otherwise
			// tapping jumps to count - new - 1, for example 50 - 12 - 1 = 37.
			if (session.isGroupChat()) {
				int atIndex = session.findAtMeMessageIndex(this, newMessageCount);
				if(atIndex!=-1){
					Messages session1 = session.getMessage(atIndex);
					int fromUserId = session1.getFrom_contact_id();
					boolean orJiaZhang = ContactRegistry.hasTeacher(fromUserId);
					String path = ContactRegistry.getAvatar(fromUserId, orJiaZhang);
					this.atUserHeader.setImagePath(path);
					this.atUserHeader.setVisibility(View.VISIBLE);
					rightTopPromptText.setText("@\u4e86\u6211");
					promptPosition = atIndex + 1;
				}
			}
			if (promptPosition == -1) {
				rightTopPromptText.setText(getResources().getString(
						R.string.more_new_message, newMessageCount));
				promptPosition = this.listView.getRefreshableView()
						.getCount() - newMessageCount - 1;
			}
			this.rightTopPromptView.setAnimation(aniOnScreen);
			this.rightTopPromptView.setVisibility(View.VISIBLE);
			final int finalPromptPosition = promptPosition;
			this.rightTopPromptView
					.setOnClickListener(new OnClickListener()
					{
						public void onClick(View v) {
							ChatActivity.this.listView.getRefreshableView()
									.setSelection(finalPromptPosition);
							ChatActivity.this.rightTopPromptView
									.setAnimation(aniOffScreen);
							ChatActivity.this.rightTopPromptView
									.setVisibility(View.GONE);
						}
					});
			}
	}

	/**
	 * Callbacks turn IM events into handler messages or posted Runnables, so views are only
	 * touched on the main thread. Type 1 compares params[1] with this conversation: a match
	 * refreshes the list (701), and any other conversation raises the banner (709).
	 */
	private void registerImListeners() {
		IMManager
				.registerListener(new TimedTask(
						1,
						conversationId) {
					@Override
					public void execute(Object... params) {
						if ((Long) params[1] == conversationId) {
							handler
									.sendEmptyMessage(701);
						} else {
							Message msg = new Message();
							msg.what = 709;
							msg.obj = params[0];
							handler.sendMessage(msg);
						}
					}
				});
		IMManager
				.registerListener(new TimedTask(
						0,
						conversationId) {
					@Override
					public void execute(Object... params) {
						handler
								.sendEmptyMessage(701);
					} 
				});
		IMManager.registerListener(new TimedTask(
				2, conversationId) {
			@Override
			public void execute(Object... params) {
				// params[0] is the message id and params[1], if present, the final status, which
				// defaults to 1. arg2 -1 tells the 702 case that no progress value is attached.
				Message msg = new Message();
				msg.what = 702;
				msg.obj = params[0];
				if (params.length > 1)
					msg.arg1 = ((Integer) params[1]).intValue();
				else {
					msg.arg1 = 1;
				}
				msg.arg2 = -1;
				handler.sendMessage(msg);
			}
		});
		IMManager.registerListener(new TimedTask(
				3,
				conversationId) {
			@Override
			public void execute(Object... params) {
				// With a second parameter this is a recall result for the 703 dialog or toast;
				// without one it only refreshes the list.
				if (params.length > 1) {
					Message msg = new Message();
					msg.what = 703;
					msg.obj = params[1];
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(701);
				}
			}
		});
		IMManager.registerListener(new TimedTask(
				16,
				conversationId) {
			@Override
			public void execute(Object... params) {
				final int coin = ((Integer) params[0]).intValue();
				Logger.getInstance().info("UPDATE_COIN Coin : " + coin);
				GiftManager.setCoinTotal(coin);
				handler.post(new Runnable()
				{
					public void run() {
						ChatActivity.this.showCoinBalance(coin);
						ChatActivity.this.updateGiftAffordability(coin);
					}
				});
			}
		});
		IMManager.registerListener(new TimedTask(
				18,
				conversationId) {
			@Override
			public void execute(Object... params) {
				// Marks the gift message as read in the database and then, on the main thread,
				// refreshes the list and scrolls to the end.
				long msgId = ((Long) params[0]).longValue();
				Messages message = DBHelper.getInstance()
						.getMessagesDao().load(Long.valueOf(msgId));
				String giftName = GiftManager.getGiftName(message);
				message.setReaded(true);
				DBHelper.getInstance().getMessagesDao().update(message);
				Logger.getInstance().info(giftName + " \u9886\u53d6\u6210\u529f");
				handler.post(new Runnable()
				{
					public void run() {
						messageAdapter.refresh();
						listView.getRefreshableView().setSelection(messageAdapter
								.getCount() - 1);
					}
				});
			}
		});
		IMManager.registerListener(new TimedTask(
				17,
				conversationId) {
			@Override
			public void execute(Object... params) {
				long msgId = ((Long) params[0]).longValue();
				Messages noticeMessage = DBHelper.getInstance()
						.getMessagesDao().load(msgId);
				// The notice's ext_info holds the gift message id that sendGiftNotice wrote; an
				// empty value gives id 0.
				long giftMessageId = !TextUtils.isEmpty(noticeMessage.getExt_info())
						? Long.valueOf(noticeMessage.getExt_info()).longValue()
						: 0L;
				Messages msg = DBHelper
						.getInstance()
						.getMessagesDao()
						.load(giftMessageId);
				String giftName = GiftManager.getGiftName(msg);
				receiveGift(msg);
				Logger.getInstance().info(giftName + " \u9886\u53d6\u901a\u77e5\u53d1\u9001\u6210\u529f");
			}
		});
		IMManager.registerListener(new TimedTask(22,
				conversationId) {
			@Override
			public void execute(Object... params) {
				long id = ((Long) params[0]).longValue();
				int status = ((Integer) params[1]).intValue();
				Message msg = new Message();
				msg.what = 702;
				msg.obj = params[0];
				// arg1 -1 marks a progress-only update, and arg2 carries the percent that the 702
				// case clamps and applies.
				msg.arg1 = -1;
				if (params.length > 1)
					msg.arg2 = ((Integer) params[1]).intValue();
				handler.sendMessage(msg);
			}

		});
		// Registered only for chat type 2. A disable always locks the input, and an enable unlocks
		// it only when this screen had locked it.
		if (this.chatType == 2)
			IMManager.registerListener(new TimedTask(19,
					conversationId) {
				@Override
				public void execute(Object... params) {
					final boolean disable = ((Boolean) params[0])
							.booleanValue();
					Logger.getInstance().info("GET_GROUP_CHAT_STATUS disable : " + disable);
					handler.post(new Runnable()
					{
						public void run() {
							session.setGroupChatDisabled(disable);
							if (disable)
								disableChatInput();
							else if (ChatActivity.this.groupChatDisabled) {
								enableChatInput();
							}
						}
					});
				}
			});
	}

	@SuppressLint("ResourceAsColor")
	private void disableChatInput() {
		this.groupChatDisabled = true;
		setModeKeyboard(this.keyboardModeButton);
		this.inputEditText.removeTextChangedListener(this.textWatcher);
		// Gravity.CENTER centres the hint. enableChatInput goes back to 19, vertical centre on the
		// left.
		this.inputEditText.setGravity(Gravity.CENTER);
		this.inputEditText
				.setHint(R.string.class_chat_disabled);
		this.inputEditText
				.setHintTextColor(getResources()
						.getColor(
								R.color.app_primary_color));
		this.inputEditText.setEnabled(false);
		this.inputEditText.setOnClickListener(null);
		this.inputEditText.setOnFocusChangeListener(null);

		this.voiceModeButton.setClickable(false);
		this.voiceModeButton.setEnabled(false);
		this.voiceModeButton.setOnClickListener(null);

		this.moreButton.setClickable(false);
		this.moreButton.setEnabled(false);
		this.moreButton.setOnClickListener(null);

		this.emoticonsButton.setClickable(false);
		this.emoticonsButton.setEnabled(false);
		this.emoticonsButton.setOnClickListener(null);
	}

	/**
	 * Clears the lock flag and reattaches the shared click listener to the three buttons.
	 * setupInputListeners restores the field's listeners and watcher that disableChatInput
	 * removed.
	 */
	private void enableChatInput() {
		this.groupChatDisabled = false;
		this.inputEditText.setGravity(19);
		this.inputEditText.setHint("");
		this.inputEditText.setEnabled(true);

		this.voiceModeButton.setClickable(true);
		this.voiceModeButton.setEnabled(true);
		this.voiceModeButton.setOnClickListener(this);

		this.moreButton.setClickable(true);
		this.moreButton.setEnabled(true);
		this.moreButton.setOnClickListener(this);

		this.emoticonsButton.setClickable(true);
		this.emoticonsButton.setEnabled(true);
		this.emoticonsButton.setOnClickListener(this);

		setupInputListeners();
		this.inputEditText.requestFocus();
	}

	/**
	 * Every call clears the gift selection. When the field is empty the more button comes back in
	 * place of send. Opening also scrolls to the end 100 ms later, after the panel has taken its
	 * space.
	 */
	private void setMorePanelVisible(boolean visible) {
		if (visible) {
			morePanel.setVisibility(View.VISIBLE);
			(this.listView.getRefreshableView()).postDelayed(new Runnable()
			{
				public void run() {
					ChatActivity.this.listView.getRefreshableView()
							.setSelection(ChatActivity.this.messageAdapter
									.getCount() - 1);
				}
			}, 100);
		} else {
			morePanel.setVisibility(View.GONE);
		}
		selectedGiftId = -1;
		if (TextUtils.isEmpty(this.inputEditText.getText())) {
			this.moreButton.setVisibility(View.VISIBLE);
			this.sendButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The whole softInputMode value is compared with SOFT_INPUT_STATE_HIDDEN. When they differ,
	 * the soft keyboard is hidden for the focused view, transcript scrolling is turned off and the
	 * method returns true, which onClick uses to delay its panels.
	 */
	private boolean hideKeyboard() {
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (this.getCurrentFocus() != null) {
				this.inputMethodManager.hideSoftInputFromWindow(this
						.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			listView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			return true;
		}
		return false;
	}

	/**
	 * Undoes what onResume and push-to-talk started: it removes listeners, releases the wake lock,
	 * stops playback and stops an active recording. Errors from the recorder are ignored.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		removeImListeners();

		if (wakeLock.isHeld()) {
			wakeLock.release();
		}

		if ((VoicePlayer.isPlaying)
				&& (VoicePlayer.currentPlayer != null)) {
			VoicePlayer.currentPlayer.stopPlayback();
		}
		try {
			if (voiceRecorder.isRecording()) {
				voiceRecorder.stopRecording();
				recordingView.setVisibility(View.INVISIBLE);
			}
		} catch (Exception localException) {
		}
	}

	private void saveDraft() {
		// Not saved while the group chat is disabled, since the field then shows only the
		// disabled hint.
		if(!this.session.isGroupChatDisabled()){
			String draft = this.inputEditText.getText().toString().trim();
			this.session.getConversation().setDraft(draft);
			Logger.getInstance().info("draft is " + draft);
			DBHelper.getInstance().updateConversation(this.session.getConversation());
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes an open panel, then behaves like the back arrow in onClick: focused
		// mode reloads the latest page and finishes, and otherwise the draft is saved and the home
		// screen opens.
		if (morePanel.getVisibility() == View.VISIBLE) {
			setMorePanelVisible(false);
			emoticonsButton.setVisibility(View.VISIBLE);
			emoticonsCheckedButton.setVisibility(View.INVISIBLE);
		}else if (this.focusedMode) {
			session.loadLatest();
			ChatHelper.finishWithSlide(this);
		}else {
			saveDraft();
			Intent homeIntent = new Intent();
			homeIntent.putExtra("default_home_tab",0);
			homeIntent.putExtra("default_action_bar_tab",1);
			homeIntent.setClass(ChatActivity.this, EdugateHomeActivity.class);
			ChatActivity.this.startActivity(homeIntent);
			ChatHelper.finishWithSlide(this);
		}
	}

	private TextWatcher textWatcher = new TextWatcher()
	{
		// Non-empty text shows send in place of more. disableChatInput removes this watcher so the
		// toggle does not react while the field is locked.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!TextUtils.isEmpty(s)) {
				moreButton.setVisibility(View.GONE);
				sendButton.setVisibility(View.VISIBLE);
			} else {
				moreButton.setVisibility(View.VISIBLE);
				sendButton.setVisibility(View.GONE);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * The conversation extras are read only in onCreate, so a new intent finishes this instance
	 * and starts a fresh one with the new extras.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		finish();
		startActivity(intent);
	}

	/**
	 * fromEditText true inserts "@" plus the nickname. The picker path passes false because the
	 * typed @ is already in the field. A user added twice keeps the first nickname in atUsers.
	 */
	public void insertAtUser(int userId,boolean fromEditText){
		String nickname=ContactRegistry.getTeacherOrParentName(userId,
				ContactRegistry.hasTeacher(userId));
		if(fromEditText){
			insertText("@"+nickname);
		}else{
			insertText(nickname);
		}
		if(!atUsers.containsKey(userId)){
			atUsers.put(userId,nickname);
		}
	}

	//@了输入框
	private class AtSymbolFilter implements InputFilter {

		/**
		 * In chat type 2, input made of exactly one of the two compared at-sign characters opens
		 * the contact picker. The source is always returned unchanged, so the typed character
		 * stays in the field.
		 */
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			//打开AT联系人选择列表
			if(chatType == 2 && (source.toString().equalsIgnoreCase("@") || source.toString().equalsIgnoreCase("\uff20"))) {
				openAtContactPicker();
			}
			return source;
		}
	}

	private void openAtContactPicker() {
		// The activity's own intent is reused with its class changed to ContactsActivity. Type 23
		// also asks the picker to show parents directly, and the result returns as request 6.
		final Intent intent = getIntent();
		intent.setClassName(this.getPackageName(), ContactsActivity.class
				.getName());
		intent.putExtra("target_id", targetUserId);
		intent.putExtra("contacts_type", 4);
		if (session.getConversation()
				.getConversation_type() == 23) {
			intent.putExtra("group_type", 1);
			intent.putExtra("show_parent_directly", true);
		} else if (session.getConversation()
				.getConversation_type() == 24) {
			intent.putExtra("group_type", 2);
		}
		intent.putExtra("action_type", 96);
		startActivityForResult(intent, 6);
	}


	/**
	 * Inserts at the cursor start and adds a trailing space, so the next typed text is separate
	 * from the mention that sendTextMessage looks for.
	 */
	private void insertText(String name){
		int selectionStart=inputEditText.getSelectionStart();
		inputEditText.getText().insert(selectionStart,name+" ");
	}

}
