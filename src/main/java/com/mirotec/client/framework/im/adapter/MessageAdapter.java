/*
 * Turns the chat history held by a MessageLoader into rows for a PullToRefreshListView inside a
 * ChatActivity. For each position, getView fetches the message and either inflates a layout chosen
 * by message type and direction, through createRowView and inflateRowLayout, or reuses a recycled
 * row's ViewHolder. It records that holder in viewHolders by message id and passes the row to a
 * per-type bind method, then fills in the sender name, avatar and timestamp that every row shares.
 * The bind methods attach long-press menus built by showMessageMenu and open preview, image, video
 * and user-info activities. For sent messages they call updateStatus to show progress or failure,
 * and some handlers write downloaded paths back into the message and database.
 */
package com.mirotec.client.framework.im.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotec.client.database.dao.VideoTable;
import com.mirotec.client.database.im.DBHelper;
import com.mirotec.client.database.im.Messages;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.framework.im.chat.ExpressionUtils;
import com.mirotec.client.framework.im.chat.ImageUtils;
import com.mirotec.client.framework.im.chat.ViewHolder;
import com.mirotec.client.framework.im.chat.VoicePlayer;
import com.mirotec.client.framework.im.immanager.ContactRegistry;
import com.mirotec.client.framework.im.immanager.GiftManager;
import com.mirotec.client.framework.im.immanager.IMManager;
import com.mirotec.client.framework.im.immanager.MessageLoader;
import com.mirotec.client.framework.object.VideoInfo;
import com.mirotec.client.framework.video.VideoCacheTask;
import com.mirotec.client.framework.video.VideoPlayerActivity;
import com.mirotec.client.ui.im.ChatActivity;
import com.mirotec.client.ui.im.MessagePreviewActivity;
import com.mirotec.client.ui.im.ShowBigImage;
import com.mirotec.client.ui.im.UserInfoActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.ImageProgressView;
import com.mirotec.client.ui.widget.MessagePopupWindow;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MessageAdapter extends BaseAdapter {
	/**
	 * Avatar URL of the other party in a one-to-one chat. It is looked up on the first received
	 * row that needs it and then reused for every later received row.
	 */
	private String peerAvatarUrl;
	/**
	 * Current user's photo URL, fetched lazily from ContactRegistry on the first sent row and
	 * reused afterwards.
	 */
	private String selfAvatarUrl;
	/**
	 * Holds the holder last bound for each message id. getView only adds or replaces entries, so a
	 * recycled holder can still sit under the id of a message it no longer shows.
	 */
	private Map<Long, ViewHolder> viewHolders = new HashMap<Long, ViewHolder>();
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions thumbOptions;
	private DisplayImageOptions avatarOptions;
	private DisplayImageOptions headerOptions;
	private ChatActivity chatActivity;
	private MessageLoader messageSource;
	private PullToRefreshListView listView;
	/**
	 * True when the conversation type is 21. It is passed to ContactRegistry.getAvatar for the
	 * peer and to UserInfoActivity on avatar taps.
	 */
	boolean isTeacher;

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	/**
	 * The ChatActivity serves both as the Context for inflating and starting activities and as the
	 * target for row callbacks such as resend, gift notice, ear mode and @ insertion. isTeacher is
	 * fixed here from the loader's conversation.
	 */
	public MessageAdapter(ChatActivity context, MessageLoader messageSource,
			PullToRefreshListView listView) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		chatActivity = context;
		this.listView = listView;
		this.messageSource = messageSource;
		// Thumbnail options for pictures and videos: plain shapes while loading or for empty and
		// failed URIs, EXIF orientation applied, corners rounded with radius 30.
		thumbOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.shape_widget_background_white_with_size)
				.showImageForEmptyUri(R.drawable.shape_widget_background_grey_with_size)
				.showImageOnFail(R.drawable.shape_widget_background_grey_with_size)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(30))
				.build();

		// Avatar options cache in memory and on disk, round corners with radius 200, and show
		// headbg for every loading, empty or failed case.
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headbg).showImageForEmptyUri(R.drawable.headbg)
				.showImageOnFail(R.drawable.headbg).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(200)).build();

		// Used only for chatType 2 senders whose avatar URL is null or empty, so header_bg_def
		// shows instead of headbg.
		headerOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.header_bg_def)
				.showImageForEmptyUri(R.drawable.header_bg_def)
				.showImageOnFail(R.drawable.header_bg_def)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(200)).build();

		isTeacher = messageSource.getConversation().getConversation_type()==21 ? true
				: false;

	}

	@Override
	public int getCount() {
		// The count and every position come from the same loader, so positions index straight into
		// its message list.
		return messageSource.getMessageCount();
	}

	/**
	 * Returns the live map, not a copy. Callers can find the holder showing a message id, but an
	 * entry may be stale if the row was since rebound to another message.
	 */
	public Map<Long, ViewHolder> getViewHolders() {
		return viewHolders;
	}

	/**
	 * Redraws the list from the loader's current contents.
	 */
	public void refresh() {
		this.notifyDataSetChanged();
	}

	public Messages getMessage(int position) {
		return messageSource.getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids shift when messages are inserted. Code that tracks a
		// particular row uses message ids through viewHolders.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The declared count must exceed every type getItemViewType returns; the highest one used
		// is 11.
		return 16;
	}

	@Override
	public int getItemViewType(int position) {
		// Maps message type and direction to a recycling bucket. Direction 0 takes one number and
		// any other direction the other; for example, a received voice message (type 2, direct 0)
		// gives 7 and a sent one gives 6. Types without a case, such as 4, 6 and 101, give -1,
		// which Android treats as Adapter.IGNORE_ITEM_VIEW_TYPE, so those rows are never passed
		// back as convertView.
		int type = 1;
		Messages msg = messageSource.getMessage(position);
		if (msg.getMessage_type() == 1) {
			type = msg.getDirect() == 0 ? 0 : 1;

		} else if (msg.getMessage_type() == 3) {
			type = msg.getDirect() == 0 ? 5 : 2;
		} else if (msg.getMessage_type() == 2) {
			type = msg.getDirect() == 0 ? 7 : 6;
		} else if(msg.getMessage_type()==5){
			type=msg.getDirect()==0?9:8;
		}else if(msg.getMessage_type()==7){
			type=msg.getDirect()==0?11:10;
		} else {
			type = -1;
		}
		
		return type;
	}

	/**
	 * 这个函数是生成对应类型消息的View
	 * */
	private View inflateRowLayout(Messages msg, ViewGroup parent, int position) {

		View view = null;

		// Direction 0 selects the received layout and any other value the sent one. Types 6 and
		// 101, and any unknown type, fall to the text-row layouts, whose timestamp and msg_main
		// views the system and receipt binders reuse.
		switch (msg.getMessage_type()) {
		case 1:
			view = msg.getDirect() == 0 ? inflater
					.inflate(R.layout.row_received_message, parent, false)
					: inflater.inflate(R.layout.row_sent_message, parent, false);

			break;
		case 2:
			view = msg.getDirect() == 0 ? inflater
					.inflate(R.layout.row_received_voice, parent, false)
					: inflater.inflate(R.layout.row_sent_voice, parent, false);
			break;
		case 3:
			view = msg.getDirect() == 0 ? inflater
					.inflate(R.layout.row_received_picture, parent, false)
					: inflater.inflate(R.layout.row_sent_picture, parent,
							false);
			break;
		case 4:
			view = msg.getDirect() == 0 ? inflater
					.inflate(R.layout.row_received_expression, parent, false)
					: inflater.inflate(R.layout.row_sent_expression, parent,
							false);
			break;
		case 5:
			view = msg.getDirect() == 0 ? inflater
					.inflate(R.layout.row_received_gift, parent, false)
					: inflater
							.inflate(R.layout.row_sent_gift, parent, false);
			break;
		case 7:
			view = msg.getDirect() == 0 ? inflater
					.inflate(R.layout.row_received_video, parent, false)
					: inflater
							.inflate(R.layout.row_sent_video, parent, false);
			break;

		default:
			view = msg.getDirect() == 0 ? inflater
					.inflate(R.layout.row_received_message, parent, false)
					: inflater.inflate(R.layout.row_sent_message, parent, false);
			break;
		}
		return view;
	}

	/**
	 * 这个函数是控制聊天界面聊天内容显示区域的生成函数。 它根据不同的消息类型生成不一样的View。 View.getTag() 返回的是
	 * ViewHolder，其用Messages 对象的id作为key，ViewHolder 作为value 将ViewHolder 存储到ViewHolders
	 * 中
	 * */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Messages message = getMessage(position);
		int chatType = message.getChat_type();
		ViewHolder holder;
		// A null convertView means no recycled row of this view type is available, so a fresh
		// layout is inflated and its lookups cached in a new holder. Otherwise the tag set by
		// createRowView is reused, relying on getItemViewType to return only rows with the same
		// layout.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createRowView(position, parent, message, holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Re-keys the holder under this message id so that lookups by id find the row as it is now
		// bound.
		if (viewHolders.get(message.getId()) != null) {
			viewHolders.remove(message.getId());
		}
		viewHolders.put(message.getId(), holder);

		// chatType 2 rows show a sender label. For received rows the name comes from
		// ContactRegistry using the sender and the conversation's opposite id, falling back to the
		// chat_admin string when it is null or empty. Sent rows only make the label visible and
		// keep whatever text it already holds.
		if(chatType==2) {
			if (message.getDirect() == 0) {
				holder.userName.setVisibility(View.VISIBLE);
				String name = ContactRegistry.getChildDisplayName(
						message.getFrom_contact_id(),
						message.getConversations().getOpposite_id(),
						ContactRegistry.hasTeacher(message.getFrom_contact_id()));
				if (!"".equals(name) && name != null) {
					holder.userName.setText(name);
				} else {
					holder.userName.setText(R.string.chat_admin);
				}
			} else {
				holder.userName.setVisibility(View.VISIBLE);
			}
		} else {
			// userName is null when the inflated layout has no tv_userid view, since findViewById
			// returns null for a missing id.
			if(holder.userName!=null) {
				holder.userName.setVisibility(View.GONE);
			}
		}


		// Types without a case get no type-specific binding; only the shared name, avatar and
		// timestamp steps below run for them.
		switch (message.getMessage_type()) {
		case 1:
			bindTextMessage(message, holder, position, convertView);
			break;
		case 2:
			bindVoice(message, holder, position, convertView);
			break;
		case 3:
			bindPicture(message, holder, position, convertView);
			break;

		case 4:
			bindExpression(message, holder, position, convertView);
			break;
		case 5:
			bindGift(message, holder, position, convertView);
			break;
		case 101:
			bindSystemMessage(message, holder, position, convertView);
			break;
		case 6:
			bindGiftReceipt(message, holder, position, convertView);
			break;
		case 7:
			bindVideo(message, holder, position, convertView);
			break;
		}
		
		// targetId is the user opened by an avatar tap or mentioned by an avatar long press. It is
		// the current user for sent rows, the opposite id for other received rows, and the sender
		// for chatType 2 received rows.
		final int targetId;
		if (message.getDirect() == 1) {
			// 给view注册消息状态改变的点击事件
			convertView.findViewById(R.id.msg_status).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							chatActivity.resendMessage(message);
						}
					});
			if(selfAvatarUrl==null){
				selfAvatarUrl = ContactRegistry.getMyPhoto();
			}
			ImageLoader.getInstance().displayImage(
					selfAvatarUrl, holder.avatar, avatarOptions);
			targetId = ContactRegistry.getMyUserId();
		} else {

			// peerAvatarUrl is taken from the first received message bound, and every later
			// received row outside chatType 2 shows that same avatar.
			if (chatType != 2) {
				if(peerAvatarUrl==null){
					peerAvatarUrl = ContactRegistry.getAvatar(message.getOpposite_id(),isTeacher);
				}
				ImageLoader.getInstance().displayImage(peerAvatarUrl, holder.avatar,
						avatarOptions);
				targetId = message.getOpposite_id();
			} else{
				// In chatType 2 the avatar is looked up per row, with no caching, because each
				// sender can differ.
				String avatarUrl = ContactRegistry
						.getAvatar(
								message.getFrom_contact_id(),
								ContactRegistry.hasTeacher(message
										.getFrom_contact_id()));
				// Both branches display the same URL and differ only in options, so a null or
				// empty URL shows the header_bg_def placeholder instead of headbg.
				if (avatarUrl != null && !"".equals(avatarUrl)) {
					ImageLoader.getInstance().displayImage(avatarUrl,
							holder.avatar, avatarOptions);
				} else {
					ImageLoader.getInstance().displayImage(avatarUrl, holder.avatar,
							headerOptions);
				}
				targetId = message.getFrom_contact_id();
			}
		}

		// Types 101 and 6 have already written their text into the timestamp view, so the time
		// header is skipped for them.
		if (message.getMessage_type() != 101&&message.getMessage_type() != 6) {
			TextView timestamp = (TextView) convertView
					.findViewById(R.id.timestamp);
			// The first row always shows its time. A later row shows it only when
			// ChatHelper.isIntervalExceeded reports the 300000 ms limit passed since the previous
			// message; for example, messages at 10:00 and 10:07 get a header, while 10:00 and
			// 10:03 do not.
			if (position == 0) {
				timestamp.setText(ChatHelper.formatMessageTime(message
						.getDate()));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				Messages prevMessage = messageSource.getMessage(position - 1);
				// show time stamp if interval with prev message is large 5
				// minutes
				if (ChatHelper.isIntervalExceeded(message.getDate().getTime(),
						prevMessage.getDate().getTime(),
						5 * 60 * 1000)) {
					timestamp.setText(ChatHelper.formatMessageTime(message
							.getDate()));
					timestamp.setVisibility(View.VISIBLE);
				} else {
					timestamp.setVisibility(View.GONE);
				}
			}
		}
		


		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openUserInfo(targetId,isTeacher);
			}
		});
		// Only chatType 2 rows get an avatar long press; it asks ChatActivity to insert a mention
		// of targetId and consumes the event.
		if(chatType==2){
			holder.avatar.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					onAvatarLongClick(targetId);
					return true;
				}
			});
		}
		

		return convertView;
	}

	/**
	 * Starts UserInfoActivity with the user id under User_ID and the adapter-wide isTeacher flag,
	 * not a flag computed for that user.
	 */
	private void openUserInfo(int userId,boolean isTeacher) {
		Intent intent = new Intent(context,UserInfoActivity.class);
		intent.putExtra("User_ID", userId);
		intent.putExtra("is_teacher", isTeacher);
		context.startActivity(intent);
	}

	/**
	 * Always passes true as the second argument of ChatActivity.insertAtUser.
	 */
	private void onAvatarLongClick(int userId){
		chatActivity.insertAtUser(userId,true);
	}

	/**
	 * On every bind this asks IMManager.fetchCoinTotal for a refresh and sets the gift icon from
	 * GiftManager. A tap opens a detail dialog, and status icons are updated only for sent gifts.
	 */
	private void bindGift(final Messages message, ViewHolder holder, int position,
						  View convertView) {
		IMManager.fetchCoinTotal();
		holder.image.setImageResource(GiftManager.getGiftIcon(message));

		holder.giftContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh dialog is built from the gift popup layout on each tap; touching outside
				// it dismisses it.
				View layoutView = chatActivity.getLayoutInflater().inflate(
						R.layout.layout_popupwindow_gift, null);
				final Dialog dialog = new Dialog(chatActivity, R.style.GiftDialogTheme);
				dialog.setContentView(layoutView);
				dialog.setCanceledOnTouchOutside(true);

				ImageView image = (ImageView) layoutView
						.findViewById(R.id.gift_imageView);

				image.setImageResource(GiftManager.getGiftCard(message));

				TextView gift_text = (TextView) layoutView
						.findViewById(R.id.gift_text);
				gift_text.setText(getGiftNoticeText(message));
				gift_text.getPaint().setFakeBoldText(true);

				TextView sub_gift_text = (TextView) layoutView
						.findViewById(R.id.sub_gift_text);

				final TextView rec_gift = (TextView) layoutView
						.findViewById(R.id.rec_gift);
				// For received gifts, the claim button is disabled once getReaded is true, and a
				// null flag counts as not yet claimed. Otherwise tapping the button sends the gift
				// notice through ChatActivity and closes the dialog.
				if (message.getDirect() == 0) {
					sub_gift_text.setText(getGiftPriceText(message));
					sub_gift_text.getPaint().setFakeBoldText(true);
					dialog.show();
					if (message.getReaded() != null && message.getReaded()) {
						rec_gift.setEnabled(false);
					} else {
						rec_gift.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								chatActivity.sendGiftNotice(message);
								dialog.dismiss();
							}
						});
						rec_gift.setEnabled(true);
					}

				} else {
					// Sent gifts show only the notice line; the price text and claim button are
					// hidden.
					gift_text.setText(getGiftNoticeText(message));
					sub_gift_text.setVisibility(View.GONE);
					rec_gift.setVisibility(View.GONE);
					dialog.show();
				}
			}
		});

		if (message.getDirect() == 1) {
			updateStatus(message, holder);
		}
	}

	/**
	 * Returns null for sent messages, so it only has meaning for direction 0. With 50 coins, the
	 * text gives the value 50 with the coin label and a note that claiming moves the coins into
	 * the user's account.
	 */
	protected CharSequence getGiftPriceText(Messages message) {
		int coins = GiftManager.getGiftCoin(message);
		String priceText = coins + "青禾币";
		String desc = null;
		if (message.getDirect() == 0) {
			desc = "价值" + priceText + "，领取后将自动转入青禾账户";
		}
		return desc;
	}

	/**
	 * Builds a received-form or sent-form sentence from chatActivity.contactName and the gift name
	 * returned by GiftManager.
	 */
	private CharSequence getGiftNoticeText(Messages message) {
		String gift_name = GiftManager.getGiftName(message);
		String notice = null;
		if (message.getDirect() == 0) {
			notice = chatActivity.contactName + "给您送了" + gift_name;
		} else {
			notice = "您给" + chatActivity.contactName + "送了" + gift_name;
		}
		return notice;
	}

	/**
	 * Writes the message content into the timestamp view at bottom gravity and hides msg_main, so
	 * a system row shows only that text line.
	 */
	private void bindSystemMessage(Messages msg, ViewHolder holder,
			int position, View convertView) {
		TextView timestamp = (TextView) convertView
				.findViewById(R.id.timestamp);
		timestamp.setText(msg.getContent());
		timestamp.setVisibility(View.VISIBLE);
		timestamp.setGravity(Gravity.BOTTOM);
		if (convertView.findViewById(R.id.msg_main) != null) {
			convertView.findViewById(R.id.msg_main).setVisibility(View.GONE);
		}

	}

	/**
	 * Receipt rows also reuse the timestamp view. For direction 1 the text says the user claimed
	 * the contact's gift, with the content appended. Otherwise the gift name comes from ext_info,
	 * or a generic gift word when it is null, followed by a thank-you ending.
	 */
	private void bindGiftReceipt(Messages msg, ViewHolder holder, int position,
			View convertView) {
		TextView timestamp = (TextView) convertView
				.findViewById(R.id.timestamp);
		if (msg.getDirect() == 1) {
			SpannableString ss = new SpannableString(msg.getContent());

			// The colour span covers the whole gift string, so only the appended part is coloured,
			// not the fixed prefix.
			ss.setSpan(new ForegroundColorSpan(0xfffa9d3b), 0, ss.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			timestamp.setText("您领取了" + chatActivity.contactName + "送的");
			timestamp.append(ss);
		} else {
			String gift = msg.getExt_info();
			if (gift == null) {
				gift = "礼物";
			}
			SpannableString ss = new SpannableString(gift);

			ss.setSpan(new ForegroundColorSpan(0xfffa9d3b), 0, ss.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			timestamp.setText("对方已经收下你送的");
			timestamp.append(ss);
			timestamp.append(",谢谢鼓励！");
		}
		timestamp.setVisibility(View.VISIBLE);
		timestamp.setGravity(Gravity.BOTTOM);
		if (convertView.findViewById(R.id.msg_main) != null) {
			convertView.findViewById(R.id.msg_main).setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the holder with the view references the matching bind method uses, so the fields set
	 * depend on message type; for example, a text holder has no image, and in a picture holder
	 * text is the percentage label. Ids missing from a layout leave fields null.
	 */
	private View createRowView(int position, ViewGroup parent,
			Messages messages, ViewHolder holder) {

		View view = inflateRowLayout(messages, parent, position);
		// get the view
		if (messages.getMessage_type() == 3) {
			try {

				holder.image = (ImageView) view.findViewById(R.id.iv_sendPicture);

				holder.avatar = (ImageView) view.findViewById(R.id.iv_userhead);
				holder.text = (TextView) view.findViewById(R.id.percentage);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
				holder.statusIcon = (ImageView) view.findViewById(R.id.msg_status);
				holder.userName = (TextView) view.findViewById(R.id.tv_userid);
				holder.uploadProgress = (ImageProgressView) view
						.findViewById(R.id.upload_progress);
			} catch (Exception e) {
			}

		} else if (messages.getMessage_type() == 1) {

			try {

				holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_sending);

				holder.statusIcon = (ImageView) view.findViewById(R.id.msg_status);

				holder.avatar = (ImageView) view.findViewById(R.id.iv_userhead);

				holder.text = (TextView) view.findViewById(R.id.tv_chatcontent);
				holder.userName = (TextView) view.findViewById(R.id.tv_userid);
			} catch (Exception e) {
			}

		} else if (messages.getMessage_type() == 2) {

			try {

				holder.image = (ImageView) view.findViewById(R.id.iv_voice);
				holder.avatar = (ImageView) view.findViewById(R.id.iv_userhead);
				holder.text = (TextView) view.findViewById(R.id.tv_length);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_sending);
				holder.statusIcon = (ImageView) view.findViewById(R.id.msg_status);
				holder.userName = (TextView) view.findViewById(R.id.tv_userid);
				holder.unreadVoice = (ImageView) view.findViewById(R.id.iv_unread_voice);
			} catch (Exception e) {
			}
		} else if (messages.getMessage_type() == 4) {
			holder.expression = (ImageView) view.findViewById(R.id.iv_sendExp);
			holder.avatar = (ImageView) view.findViewById(R.id.iv_userhead);
			holder.text = (TextView) view.findViewById(R.id.percentage);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			holder.statusIcon = (ImageView) view.findViewById(R.id.msg_status);
			holder.userName = (TextView) view.findViewById(R.id.tv_userid);
		} else if (messages.getMessage_type() == 101
				|| messages.getMessage_type() == 6) {
			try {

				holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_sending);

				holder.statusIcon = (ImageView) view.findViewById(R.id.msg_status);

				holder.avatar = (ImageView) view.findViewById(R.id.iv_userhead);

				holder.text = (TextView) view.findViewById(R.id.tv_chatcontent);
				holder.userName = (TextView) view.findViewById(R.id.tv_userid);
			} catch (Exception e) {
			}
		}else if (messages.getMessage_type() == 5) {
			try {
				holder.giftContent = (LinearLayout) view.findViewById(R.id.gift_content);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_sending);
				holder.statusIcon = (ImageView) view.findViewById(R.id.msg_status);
				holder.avatar = (ImageView) view.findViewById(R.id.iv_userhead);
				holder.image = (ImageView) view.findViewById(R.id.gift_img);
				holder.userName = (TextView) view.findViewById(R.id.tv_userid);
			} catch (Exception e) {
			}
		} else if (messages.getMessage_type() == 7) {
			try {

				holder.image = (ImageView) view.findViewById(R.id.iv_video_cover);

				holder.avatar = (ImageView) view.findViewById(R.id.iv_userhead);
				holder.text = (TextView) view.findViewById(R.id.video_time);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
				holder.statusIcon = (ImageView) view.findViewById(R.id.msg_status);
				holder.userName = (TextView) view.findViewById(R.id.tv_userid);
				holder.uploadProgress = (ImageProgressView) view
						.findViewById(R.id.upload_progress);
			} catch (Exception e) {
			}

		}
		// The holder is stored as the view's tag, and getView reads it back when this view returns
		// as convertView.
		view.setTag(holder);
		return view;
	}

	private void bindTextMessage(final Messages message, final ViewHolder holder,
			final int position, final View convertView) {

		// 设置消息内容
		Spannable span = ExpressionUtils.buildExpressionText(context, message.getContent());
		// The text is set as a Spannable built by ExpressionUtils from the raw content.
		holder.text.setText(span, TextView.BufferType.SPANNABLE);
		// 设置消息长按事件的监听器
		holder.text.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				MessagePopupWindow pop = new MessagePopupWindow(context);
				showMessageMenu(message,pop,convertView);
				pop.showAboveAnchor(holder.text);
				return true;
			}
		});
		// 消息双击预览
		holder.text.setOnTouchListener(new DoubleTapListener(holder.text.getText()));
		// 显示消息状态图标
		if (message.getDirect() == 1) {
			updateStatus(message, holder);
		}

	}

	/**
	 * 开始预览消息
	 * 
	 * @param text
	 */
	private void openMessagePreview(CharSequence text) {
		// Passes the text to MessagePreviewActivity as a CharSequence extra under PREVIEW.
		Intent intent = new Intent(context, MessagePreviewActivity.class);
		intent.putExtra("PREVIEW", text);
		context.startActivity(intent);

	}

	/**
	 * Detects a double tap from raw ACTION_DOWN events. The first down records the time, and the
	 * second compares against it: downs 300 ms apart open the preview and consume the event, while
	 * downs 800 ms apart reset the counter to 0, so the third down starts a new pair.
	 */
	class DoubleTapListener implements View.OnTouchListener {
		int tapCount = 0;
		int firstTapTime = 0;
		int secondTapTime = 0;

		CharSequence text;

		public DoubleTapListener(CharSequence text) {
			this.text = text;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				tapCount++;

				if (tapCount == 1) {

					firstTapTime = (int) System.currentTimeMillis();
				} else if (tapCount == 2) {
					secondTapTime = (int) System.currentTimeMillis();

					if (secondTapTime - firstTapTime < 500) {
						tapCount = 0;
						firstTapTime = 0;
						secondTapTime = 0;
						openMessagePreview(text);
						return true;
					} else {
						tapCount = 0;
						firstTapTime = 0;
						secondTapTime = 0;
					}
				}
			}
			return false;
		}

	}

	/**
	 * Adds buttons to the popup by message type, direction and status, and the caller shows the
	 * popup afterwards. Several buttons can appear together; for example, a sent text with status
	 * 1 gets delete, recall and copy.
	 */
	private void showMessageMenu(final Messages message,
			final MessagePopupWindow popup, final View convertView) {
		// if message is sent from teacher, it cannot be deleted
		if (!(message.getDirect() == 0 && ContactRegistry
				.hasTeacher(message.getFrom_contact_id()))) {

			popup.addButton(context.getResources().getString(R.string.delete),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Toast.makeText(
									context,
									context.getResources().getString(
											R.string.delete_success_toast),
									Toast.LENGTH_SHORT).show();
							// The toast is shown before the loader deletes the message, then
							// refresh redraws the list and the popup closes.
							messageSource.deleteMessage(message, messageSource);
							refresh();
							popup.dismiss();
						}

					});
		}
		// Recall is offered only for sent messages with status 1, the value updateStatus treats as
		// sent successfully.
		if (message.getDirect() == 1) {
			if (message.getStatus() == 1) {

				popup.addButton(
						context.getResources().getString(R.string.recall),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								IMManager.withdrawMessage(message, messageSource);
								popup.dismiss();
							}
						});
			}
		}

		if (message.getMessage_type() == 1)
			popup.addButton(
					context.getResources().getString(R.string.copy),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT)
									.show();
							ClipboardManager clipboard = (ClipboardManager) context
									.getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setText(message.getContent());
							popup.dismiss();
						}
					});

		// Received pictures can be saved. The download runs on a new thread into a file named with
		// the current millis, so repeated saves do not overwrite each other. Afterwards ext_info
		// takes the returned local path, the media scanner is told about the file, and the message
		// row is updated; the success toast is posted through convertView so it runs on the UI
		// thread.
		if (message.getMessage_type() == 3
				&& message.getDirect() == 0) {
			popup.addButton(
					"保存到本地",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT)
									.show();
							new Thread() {

								@Override
								public void run() {
									super.run();
									final File file = new File(
											ImageUtils.getDownloadDir(),
											"IM" + System.currentTimeMillis()
													+ ".jpg");
									String localUrl = ChatHelper
											.downloadFile(
													message.getRemote_path(),
													file);
									message.setExt_info(localUrl);
									Intent intent = new Intent(
											Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
									Uri uri = Uri.fromFile(file);
									intent.setData(uri);
									context.sendBroadcast(intent);
									DBHelper.getInstance().getMessagesDao()
											.update(message);

									convertView.post(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(
													context,
													context.getString(R.string.download_successfule)
															+ "\n"
															+ "/Pictures/downloads/"
															+ file.getName(),
													Toast.LENGTH_LONG).show();
										}
									});

								};

							}.start();

							popup.dismiss();
						}
					});



		}

		if (message.getMessage_type() == 7
				&& message.getDirect() == 0) {
			popup.addButton(
					"保存到本地",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT)
									.show();
							// ext_info holds the video id as text, and Integer.valueOf throws if
							// it is not numeric. VideoCacheTask saves the video to a millis-named
							// mp4 in the movies directory, and an empty result skips the success
							// toast.
							VideoTable vtbl = new VideoTable(context);
							int videoId = Integer.valueOf(message.getExt_info());
							VideoInfo info = vtbl.queryVideoById(videoId);
							String localUrl = CommonUtils.getMoviesDir()+"/"
										+ "IM" + System.currentTimeMillis()
										+ ".mp4";
							final String displayPath = "/Movies/"+new File(localUrl).getName();

							new VideoCacheTask(context,
									new VideoCacheTask.DownloadCallback() {

										@Override
										public void onResult(String result) {
											if (TextUtils.isEmpty(result)) {
												return;
											}

											Toast.makeText(
													context,
													context.getString(R.string.download_successfule)
															+ "\n"
															+ displayPath,
													Toast.LENGTH_LONG).show();
										}
									}, localUrl).execute(info);

							popup.dismiss();
						}
					});
		}

		// The button offers the mode not currently set. When ChatHelper.isNotifyEnabled is false
		// it switches to earpiece mode, otherwise to speaker mode, storing the flag through
		// ChatHelper and applying it to ChatActivity.
		if (message.getMessage_type() == 2) {
			if (!ChatHelper.isNotifyEnabled(context)) {
				popup.addButton("听筒模式", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ChatHelper.setNotifyEnabled(true, context);
						chatActivity.setEarMode(true);
						Toast.makeText(context, "已切换到听筒模式",
								Toast.LENGTH_SHORT).show();
						popup.dismiss();
					}
				});
			} else {
				popup.addButton("扬声器模式", new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						ChatHelper.setNotifyEnabled(false, context);
						chatActivity.setEarMode(false);
						Toast.makeText(context, "已切换到扬声器模式",
								Toast.LENGTH_SHORT).show();
						popup.dismiss();
					}
				});

			}
		}
	}

	private void bindExpression(final Messages message, final ViewHolder holder,
			int position, final View convertView) {
		// The long press opens the shared message menu anchored above the expression image.
		holder.expression.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				MessagePopupWindow pop = new MessagePopupWindow(context);
				showMessageMenu(message,pop,convertView);
				pop.showAboveAnchor(holder.expression);
				return true;
			}
		});

		// 显示自定义表情
		holder.expression.setImageResource(ExpressionUtils.getExpressionResId(message
				.getContent()));
		// The content is a key that ExpressionUtils resolves to a drawable resource; sent rows
		// then get their status icons.
		if (message.getDirect() == 1)
			updateStatus(message, holder);
	}

	private void bindPicture(final Messages message, final ViewHolder holder,
			final int position, final View convertView) {
		// Tags the progress bar with the row position it now belongs to.
		holder.progressBar.setTag(position);
		holder.image.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				MessagePopupWindow pop = new MessagePopupWindow(context);
				showMessageMenu(message,pop,convertView);
				pop.showAboveAnchor(holder.image);
				return true;
			}
		});
		// The content is the local thumbnail path and ext_info the local full-size path. On a tap,
		// both paths, both remote URLs, the direction and the message id go to ShowBigImage.
		final String smallLocalUrl = message.getContent();
		Log.d("lee", "thumbnaiPath " + smallLocalUrl);
		holder.image.setClickable(true);
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(chatActivity, ShowBigImage.class);

				intent.putExtra("local_big", message.getExt_info());
				intent.putExtra("local_small", smallLocalUrl);
				intent.putExtra("remote_url", message.getRemote_path());
				intent.putExtra("remote_url_small",
						message.getSmall_remote_path());
				intent.putExtra("direction", message.getDirect());
				intent.putExtra("msg_id", message.getId());
				chatActivity.startActivity(intent);

			}
		});

		// 显示图片

		if (smallLocalUrl != null && new File(smallLocalUrl).exists()) {

			ImageLoader.getInstance().displayImage("file://" + smallLocalUrl,
					holder.image, thumbOptions, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							ImageView imageView = (ImageView) view;
							int iw = loadedImage.getWidth();
							int ih = loadedImage.getHeight();
							ViewGroup.LayoutParams paramsImage = imageView
									.getLayoutParams();
							if (iw > ih) {
								paramsImage.width = (int) context
										.getResources().getDimension(
												R.dimen.im_pic_size);
								paramsImage.height = (int) (paramsImage.width
										/ (float) iw * ih);
							} else {
								paramsImage.height = (int) context
										.getResources().getDimension(
												R.dimen.im_pic_size);
								paramsImage.width = (int) (paramsImage.height
										/ (float) ih * iw);
							}

							imageView.setLayoutParams(paramsImage);
							imageView.setImageBitmap(ImageUtils
									.toRoundedCorners(loadedImage));
						}
					});

		} else {
			Logger.getInstance().error("picture not exist");
			// When the local file is missing and the network is available, the small remote
			// thumbnail is loaded and scaled the same way. It is then saved to the cache
			// directory, and that path is stored as the content in the database, so the next bind
			// takes the local branch.
			if (ChatHelper.isNetworkAvailable(context)) {
				ImageLoader.getInstance().displayImage(
						message.getSmall_remote_path(), holder.image, thumbOptions,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								ImageView imageView = (ImageView) view;

								if (loadedImage != null) {
									int iw = loadedImage.getWidth();
									int ih = loadedImage.getHeight();
									ViewGroup.LayoutParams paramsImage = imageView
											.getLayoutParams();
									if (iw > ih) {
										paramsImage.width = (int) context
												.getResources()
												.getDimension(
														R.dimen.im_pic_size);
										paramsImage.height = (int) (paramsImage.width
												/ (float) iw * ih);
									} else {
										paramsImage.height = (int) context
												.getResources()
												.getDimension(
														R.dimen.im_pic_size);
										paramsImage.width = (int) (paramsImage.height
												/ (float) ih * iw);
									}

									imageView.setLayoutParams(paramsImage);
									imageView
											.setImageBitmap(ImageUtils
													.toRoundedCorners(loadedImage));
									String cachePath = ImageUtils
											.saveToCacheDir(loadedImage);
									message.setContent(cachePath);
									DBHelper.getInstance()
											.updateMsg(message);

								}
							}
						});

			} else {
				Logger.getInstance().error(
						"设备无法联网,图片无法下载:" + smallLocalUrl);

				// With no local file and no network, the picture shows as a grey square,
				// im_pic_size on both sides.
				ViewGroup.LayoutParams paramsImage = holder.image.getLayoutParams();
				paramsImage.width = (int) context.getResources().getDimension(
						R.dimen.im_pic_size);
				paramsImage.height = (int) context.getResources().getDimension(
						R.dimen.im_pic_size);
				holder.image.setLayoutParams(paramsImage);

				holder.image.setImageResource(R.drawable.shape_widget_background_grey);
			}

		}
		if (message.getDirect() == 1) {
			updateStatus(message, holder);
		}
	}

	/**
	 * ext_info holds the video id; an empty value logs and returns before any view is touched.
	 * Sent videos are looked up with queryVideoByRowId and received ones with queryVideoById, and
	 * the record supplies the duration, cover URL and file path.
	 */
	private void bindVideo(final Messages message, final ViewHolder holder,
			final int position, final View convertView) {

		if( TextUtils.isEmpty(message.getExt_info())){
			Logger.getInstance().error("Video id is null");
			return;
		}

		VideoTable vtbl = new VideoTable(context);

		final VideoInfo info;

		if (message.getDirect() == 1) {
			int videoId = Integer.valueOf(message.getExt_info());
			info = vtbl.queryVideoByRowId(videoId);
		} else {
			int videoId = Integer.valueOf(message.getExt_info());
			info = vtbl.queryVideoById(videoId);

		}

		Log.e("视频时间", "================" + info.getVideoSecond());
		holder.progressBar.setTag(position);

		// The duration is shown with a trailing double quote; for example, 15 seconds shows as
		// 15".
		holder.text.setText(info.getVideoSecond() + "\"");

		holder.image.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				MessagePopupWindow pop = new MessagePopupWindow(context);
				showMessageMenu(message,pop,convertView);
				pop.showAboveAnchor(holder.image);
				return true;
			}
		});
		final String smallLocalUrl = message.getContent();

		Log.d("lee", "thumbnaiPath " + smallLocalUrl);
		holder.image.setClickable(true);
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sent videos play from the recorded local path with download hidden. Received
				// ones show the progress bar while VideoCacheTask fetches the file, then play the
				// result with download offered. playVideo ignores an empty result, so a failed
				// fetch only hides the bar.
				if (message.getDirect() == 1
						) {
					playVideo(info.getVideoPath(),false);
				} else {
					holder.progressBar.setVisibility(View.VISIBLE);
					new VideoCacheTask(context, new VideoCacheTask.DownloadCallback() {

						@Override
						public void onResult(String result) {
							holder.progressBar.setVisibility(View.GONE);
							playVideo(result,true);
						}
					}).execute(info);
				}

			}
		});

		// 显示图片

		if (smallLocalUrl != null && new File(smallLocalUrl).exists()) {

			// The cover thumbnail is scaled the same way as pictures, with the longer side set to
			// im_pic_size.
			ImageLoader.getInstance().displayImage("file://" + smallLocalUrl,
					holder.image, thumbOptions, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							ImageView imageView = (ImageView) view;
							int iw = loadedImage.getWidth();
							int ih = loadedImage.getHeight();
							ViewGroup.LayoutParams paramsImage = imageView
									.getLayoutParams();
							if (iw > ih) {
								paramsImage.width = (int) context
										.getResources().getDimension(
												R.dimen.im_pic_size);
								paramsImage.height = (int) (paramsImage.width
										/ (float) iw * ih);
							} else {
								paramsImage.height = (int) context
										.getResources().getDimension(
												R.dimen.im_pic_size);
								paramsImage.width = (int) (paramsImage.height
										/ (float) ih * iw);
							}

							imageView.setLayoutParams(paramsImage);
							imageView.setImageBitmap(ImageUtils
									.toRoundedCorners(loadedImage));
						}
					});

		} else {
			Logger.getInstance().error("picture not exist");
			// The remote fallback uses the cover URL from the video record, and the cached copy's
			// path replaces the message content in the database.
			if (ChatHelper.isNetworkAvailable(context)) {
				ImageLoader.getInstance().displayImage(
						info.getVideoCoverUrl(), holder.image, thumbOptions,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								ImageView imageView = (ImageView) view;

								if (loadedImage != null) {
									int iw = loadedImage.getWidth();
									int ih = loadedImage.getHeight();
									ViewGroup.LayoutParams paramsImage = imageView
											.getLayoutParams();
									if (iw > ih) {
										paramsImage.width = (int) context
												.getResources()
												.getDimension(
														R.dimen.im_pic_size);
										paramsImage.height = (int) (paramsImage.width
												/ (float) iw * ih);
									} else {
										paramsImage.height = (int) context
												.getResources()
												.getDimension(
														R.dimen.im_pic_size);
										paramsImage.width = (int) (paramsImage.height
												/ (float) ih * iw);
									}

									imageView.setLayoutParams(paramsImage);
									imageView
											.setImageBitmap(ImageUtils
													.toRoundedCorners(loadedImage));
									String cachePath = ImageUtils
											.saveToCacheDir(loadedImage);
									message.setContent(cachePath);
									DBHelper.getInstance()
											.updateMsg(message);

								}
							}
						});

			} else {
				Logger.getInstance().error(
						"设备无法联网,图片无法下载:" + smallLocalUrl);

				ViewGroup.LayoutParams paramsImage = holder.image.getLayoutParams();
				paramsImage.width = (int) context.getResources().getDimension(
						R.dimen.im_pic_size);
				paramsImage.height = (int) context.getResources().getDimension(
						R.dimen.im_pic_size);
				holder.image.setLayoutParams(paramsImage);

				holder.image.setImageResource(R.drawable.shape_widget_background_grey);
			}

		}
		if (message.getDirect() == 1) {
			updateStatus(message, holder);
		}
	}


	private void playVideo(String filePath,boolean showDownload) {
		// An empty path opens nothing. showDownload is passed as video_show_download so the player
		// can offer saving.
		if (TextUtils.isEmpty(filePath)) {
			return;
		}

		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("video_path",
				filePath);
		intent.putExtra("video_show_download",showDownload);
		context.startActivity(intent);
	}

	/**
	 * 处理音频消息
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 * @param convertView
	 */
	private void bindVoice(final Messages message, final ViewHolder holder,
			final int position, View convertView) {

		// ext_info holds the duration in seconds as text. It is shown with a trailing double quote
		// and parsed with Integer.parseInt to size the bubble, which throws if it is not numeric.
		holder.text.setText(message.getExt_info() + "\"");
		// A new VoicePlayer handles taps for this row and receives the message, the icon, the
		// unread dot, this adapter and the activity.
		holder.image.setOnClickListener(new VoicePlayer(message, holder.image,
				holder.unreadVoice, this, chatActivity));
		holder.image.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				MessagePopupWindow pop = new MessagePopupWindow(context);
				showMessageMenu(message,pop,convertView);
				pop.showAboveAnchor(holder.image);
				return true;
			}
		});

		// The icon reflects whether this message is the one now playing, so a rebound or recycled
		// row keeps its animation.
		updateVoiceIcon(message, holder);
		ChatHelper.adjustImageWidth(holder.image,
				Integer.parseInt(message.getExt_info()), context);

		if (message.getDirect() == 0) {

			// The unread dot stays visible unless readed is true, so null counts as unread;
			// INVISIBLE keeps the dot's layout space.
			if (message.getReaded() != null && message.getReaded()) {
				holder.unreadVoice.setVisibility(View.INVISIBLE);
			} else {
				holder.unreadVoice.setVisibility(View.VISIBLE);
			}
		} else if (message.getDirect() == 1) {

			// Sent voice icons align to the end of their widened bubble.
			holder.image.setScaleType(ImageView.ScaleType.FIT_END);
			updateStatus(message, holder);
		}
	}

	private void updateVoiceIcon(Messages msg, ViewHolder holder) {
		if (msg == null) {
			Logger.getInstance().error("msg is null");
		}
		if (chatActivity == null) {
			Logger.getInstance().error("activity null");
		}
		// The animated icon is used only while this message id equals ChatActivity.lastReadId and
		// VoicePlayer.isPlaying is set; every other case gets the static icon for its direction.
		if (chatActivity.lastReadId == msg.getId() && VoicePlayer.isPlaying) {
			if (msg.getDirect() == 0) {
				holder.image.setImageResource(R.anim.voice_from_icon);
			} else {
				holder.image.setImageResource(R.anim.voice_to_icon);
			}
			// getDrawable returns the AnimationDrawable just loaded from the anim resource, and it
			// does not play until start is called.
			final AnimationDrawable voiceAnima = (AnimationDrawable) holder.image
					.getDrawable();
			voiceAnima.start();
		} else {
			if (msg.getDirect() == 0) {
				holder.image.setImageResource(R.drawable.chatfrom_voice_playing);
			} else {
				holder.image.setImageResource(R.drawable.chatto_voice_playing);
			}

		}

	}

	/**
	 * 设置消息的状态图标
	 * */
	private void updateStatus(Messages msg, ViewHolder holder) {
		// Status 0 shows the failure icon and status 1 hides both the progress bar and the icon.
		// The upload progress view is changed only for type 3. Values without a case change
		// nothing, leaving whatever state the recycled row had.
		switch (msg.getStatus()) {
		case 0:
			// 消息发送失败
			holder.progressBar.setVisibility(View.GONE);
			if(msg.getMessage_type()==3){
				holder.uploadProgress.setVisibility(View.GONE);
			}
			holder.statusIcon.setVisibility(View.VISIBLE);
			break;
		case 1:
			// 消息发送成功
			holder.progressBar.setVisibility(View.GONE);
			if(msg.getMessage_type()==3){
				holder.uploadProgress.setVisibility(View.GONE);
			}
			holder.statusIcon.setVisibility(View.GONE);
			break;
		case 2:
			// 消息正在发送
			if (ChatHelper.isIntervalExceeded(msg.getDate().getTime(),
					new Date().getTime(), 1000 * 30)) {
				holder.progressBar.setVisibility(View.GONE);
				if(msg.getMessage_type()==3){
					holder.uploadProgress.setVisibility(View.GONE);
				}
				holder.statusIcon.setVisibility(View.VISIBLE);
			} else {
				holder.progressBar.setVisibility(View.VISIBLE);
				if(msg.getMessage_type()==3){
					holder.uploadProgress.setVisibility(View.VISIBLE);
				}
				holder.statusIcon.setVisibility(View.GONE);
			}

			break;
		case 4:
			// 消息正在发送
			msg.setStatus(2);
			if(msg.getMessage_type()==3){
				holder.uploadProgress.setVisibility(View.VISIBLE);
			}
			holder.statusIcon.setVisibility(View.GONE);
			break;
		}

	}
}
