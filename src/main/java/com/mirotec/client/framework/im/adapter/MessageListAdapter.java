package com.mirotec.client.framework.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.database.im.Messages;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.framework.im.chat.ExpressionUtils;
import com.mirotec.client.framework.im.chat.ViewHolder;
import com.mirotec.client.framework.im.immanager.ContactRegistry;
import com.mirotec.client.framework.im.immanager.ConversationInfo;
import com.mirotec.client.framework.im.immanager.MessageLoader;
import com.mirotec.client.ui.im.MessageFragment;
import com.mirotec.client.ui.util.DisplayUtil;
import com.mirotec.client.ui.widget.BounceCircle;
import com.mirotec.client.ui.widget.EdugateDialog;
import com.mirotec.client.ui.widget.NotificationEntry;
import com.mirotec.client.ui.widget.RoundNumber;
import com.quanenix.fortysevendeg.swipelistview.listview.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds one list that mixes two row kinds: type 1 items are MessageLoader conversations and all
 * others are NotificationEntry rows. The parent must be a SwipeListView and the context must be an
 * Activity, because getView and the dialogs cast to both.
 */
public class MessageListAdapter extends BaseAdapter {
	private List<ConversationInfo> items;
	protected Context context;
	private DisplayImageOptions displayOptions;
	private BounceCircle bounceCircle;
	private MessageFragment presenter;
	private int contactType;
	private String keyword = "";
	private ItemActionListener actionListener = null;
	private Handler handler = new Handler();

	public MessageListAdapter(Context ctx, List<ConversationInfo> itemList,
			MessageFragment presenterFragment, BounceCircle circle) {
		context = ctx;
		items = itemList;
		presenter = presenterFragment;
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headbg)
				.showImageForEmptyUri(R.drawable.headbg)
				.showImageOnFail(R.drawable.headbg).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(200)).build();
		this.bounceCircle = circle;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getViewTypeCount() {
		return 2 * 8;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		Log.d("lee", "size" + items.size());
		// The platform short animation time plus 100 ms. For example, a 200 ms short animation
		// time gives 300 ms. Mute and delete wait this long after onItemSelected so whatever it
		// starts can play out first.
		final int delay = context.getResources().getInteger(
				android.R.integer.config_shortAnimTime) + 100;

		final ConversationInfo info = items.get(position);
		if (info.getType() == 1) {
			// Conversation rows carry no NotificationViewHolder tag, so a recycled notification
			// row is inflated again rather than reused. Any other recycled view keeps its children
			// and is looked up through findViewCached.
			if (view == null || view.getTag() instanceof NotificationViewHolder) {
				view = LayoutInflater.from(context).inflate(
						R.layout.layout_item_msg, viewGroup, false);
			}
			final MessageLoader loader = (MessageLoader) info;

			ImageView contactIconView = (ImageView) ViewHolder.findViewCached(
					view, R.id.contactitem_avatar_iv);
			TextView userNameTxt = (TextView) ViewHolder.findViewCached(view,
					R.id.txt_name);
			TextView messageContentTxt = (TextView) ViewHolder.findViewCached(
					view, R.id.txt_content);
			TextView messageTimeTxt = (TextView) ViewHolder.findViewCached(
					view, R.id.txt_time);
			final RoundNumber unreadMsgNumberLabel = (RoundNumber) ViewHolder
					.findViewCached(view, R.id.unread_msg_number);
			ImageView imgGroup = (ImageView) ViewHolder.findViewCached(view,
					R.id.img_group);
			TextView conversationLabel = (TextView) ViewHolder.findViewCached(
					view, R.id.notification_list_item_label);
			TextView itemClass = (TextView) ViewHolder.findViewCached(view,
					R.id.item_class);
			final ImageView imgMute = (ImageView) ViewHolder.findViewCached(
					view, R.id.img_mute);
			// The parent must be the SwipeListView. The reused row is passed back to it with its
			// new position.
			SwipeListView contacSLV = (SwipeListView) viewGroup;
			contacSLV.recycle(view, position);

			// This field is overwritten on every bind, so it only describes the row currently
			// being bound.
			contactType = loader.getOppositeId();

			final Button clearBtn = (Button) ViewHolder.findViewCached(view,
					R.id.btn_mute);
			// Listeners are set again on every bind so that a recycled row acts on its current
			// position. setActionListener must be called before any tap, because actionListener
			// starts out null.
			clearBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							actionListener.onItemSelected(position);
							handler.postDelayed(new Runnable() {
										public void run() {
											actionListener
													.onConversationMute(loader);
										}
									}, delay);
						}
					});

			Button deleteBtn = (Button) ViewHolder.findViewCached(view,
					R.id.btn_delete);
			deleteBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							actionListener.onItemSelected(position);
							handler.postDelayed(new Runnable() {
										public void run() {
											confirmClearConversation(position);
										}
									}, delay);
						}
					});

			if (ContactRegistry.isMuted(loader.getConversation().getOpposite_id(),
					loader.getConversation().getConversation_type(), this.context)) {
				imgMute.setVisibility(View.VISIBLE);
				clearBtn.setText(R.string.cancel_dnd);
			} else {
				imgMute.setVisibility(View.GONE);
			}


			if (loader.isGroupChat()) {
				imgGroup.setVisibility(View.VISIBLE);
				userNameTxt.setText(ContactRegistry.getClassOrGroupName(
						contactType, loader.getConversation().getConversation_type()));
				conversationLabel.setText(ContactRegistry.getSchoolName(
						contactType, loader.getConversation().getConversation_type()));

				ImageLoader.getInstance().displayImage(
						ContactRegistry
								.getClassOrGroupLogo(contactType, loader.getConversation()
										.getConversation_type()), contactIconView,
						displayOptions);
			} else {
				// Conversation type 21 takes its name and avatar from the registry's
				// teacher-or-parent lookup. Every other one-to-one conversation shows the
				// conversation's duty text.
				boolean isSpecial = loader.getConversation()
						.getConversation_type() == 21 ?
						true : false;
				imgGroup.setVisibility(View.GONE);
				
				if(isSpecial){
					userNameTxt.setText(ContactRegistry.getTeacherOrParentName(contactType, isSpecial));
				}else{
					userNameTxt.setText(loader.getConversation().getDuty());
				}
				itemClass.setText("");
				conversationLabel.setText("");

				ImageLoader.getInstance().displayImage(
						ContactRegistry.getAvatar(contactType, isSpecial),
						contactIconView, displayOptions);
			}

			// Counts above 99 are capped. For example, 100 shows "99+", while 99 still shows "99".
			// The notification branch below switches to "99+" at 99 instead.
			if (loader.getUnread() > 0) {
				if (loader.getUnread() <= 99) {
					unreadMsgNumberLabel.setMessage(String
							.valueOf(loader.getUnread()));
				} else {
					unreadMsgNumberLabel.setMessage("99+");
				}

				unreadMsgNumberLabel.setVisibility(View.VISIBLE);
				unreadMsgNumberLabel.setPosition(position);
				unreadMsgNumberLabel
						.setClickListener(new RoundNumber.ClickListener() {
							@Override
							public void onClick() {
								// Hands the badge over to bounceCircle at the badge's centre,
								// measured from the top of the content area. For example, a 40 px
								// wide badge at screen (600, 400), with a 50 px status bar and a
								// 96 px action bar, gives r = 20, x = 620 and y = 400 - 50 - 96 +
								// 20 = 274.
								int[] location = new int[2];
								unreadMsgNumberLabel.getLocationOnScreen(location);
								int r = unreadMsgNumberLabel.getWidth() / 2;
								float x = location[0] + r;
								// screen position minus status bar and action bar heights
								float y = location[1] - DisplayUtil.getStatusBarHeight((Activity)context) - context.getResources()
										.getDimension(R.dimen.action_bar_height) + r;
								bounceCircle.configure(r, x, y,
										unreadMsgNumberLabel.getMessage());
								bounceCircle.setVisibility(View.VISIBLE);
								unreadMsgNumberLabel.setVisibility(View.GONE);
								bounceCircle.setOrginView(unreadMsgNumberLabel);
							}

							@Override
							public void onMove(float x, float y) {
								bounceCircle.setTarget(x, y);
							}

							@Override
							public void onRelease() {
								bounceCircle.tap();
							}
						});
			} else {
				unreadMsgNumberLabel.setVisibility(View.GONE);
			}

			// The name is read back from the view after it has been set, so the summary uses
			// exactly what the row displays.
			String messageName = userNameTxt.getText().toString();
			bindConversationSummary(messageContentTxt, messageTimeTxt, loader,
					messageName);
		} else {
			NotificationViewHolder holder =null;
			// Only rows already tagged as notification rows are reused. A recycled conversation
			// row is replaced.
			if (view != null && view.getTag() instanceof NotificationViewHolder) {
				holder = (NotificationViewHolder) view.getTag();
			} else {
				holder = new NotificationViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.notificaton_list_item, viewGroup, false);
				holder.avatarView = (ImageView) view.findViewById(R.id.notificaton_list_item_image);
				holder.ownerView = (TextView) view.findViewById(R.id.notification_list_item_owner);
				holder.briefView = (TextView) view.findViewById(R.id.notification_list_item_brief);
				holder.timeView = (TextView) view.findViewById(R.id.notification_list_item_time);
				holder.muteIconView = (ImageView) view.findViewById(R.id.notificaton_list_item_mute);
				holder.labelView = (TextView) view.findViewById(R.id.notification_list_item_label);
				holder.unreadNumberView = (RoundNumber) view.findViewById(R.id.notificaton_list_item_num);
				holder.muteButton = (Button) view.findViewById(R.id.btn_mute);
				holder.deleteButton = (Button) view.findViewById(R.id.btn_delete);
				view.setTag(holder);
			}


			SwipeListView notificationSLV = (SwipeListView) viewGroup;
			notificationSLV.recycle(view, position);

			final NotificationEntry notification = (NotificationEntry) info;

			ImageLoader.getInstance().displayImage(
					notification.getNotification_logo(), holder.avatarView,
					displayOptions, null);
			holder.ownerView.setText(notification.getNotification_name());
			holder.briefView.setText(notification.getNotification_words());
			holder.timeView.setText(ChatHelper.formatMessageTime(ChatHelper.parseMessageTime(notification.getNotification_time())));

			if (notification.getUnread() > 0) {
				holder.unreadNumberView.setVisibility(View.VISIBLE);
                holder.unreadNumberView.setPosition(position);
                if(notification.getUnread() < 99) {
                    holder.unreadNumberView.setMessage(notification.getUnread() + "");
                } else {
                    holder.unreadNumberView.setMessage("99+");
                }
                final RoundNumber unreadNumberView = holder.unreadNumberView;
                holder.unreadNumberView.setClickListener(new RoundNumber.ClickListener() {
					@Override
					public void onClick() {
						int[] location = new int[2];
						unreadNumberView.getLocationOnScreen(location);
						int r = unreadNumberView.getWidth() / 2;
						float x = location[0] + r;
						float y = location[1] - DisplayUtil.getStatusBarHeight((Activity)context) - context.getResources()
								.getDimension(R.dimen.action_bar_height) + r;
						bounceCircle.configure(r, x, y, unreadNumberView.getMessage());
						bounceCircle.setVisibility(View.VISIBLE);
						unreadNumberView.setVisibility(View.GONE);
						bounceCircle.setOrginView(unreadNumberView);
					}

					@Override
					public void onMove(float x, float y) {
						bounceCircle.setTarget(x, y);
					}

					@Override
					public void onRelease() {
						bounceCircle.tap();
					}
				});
			} else {
				holder.unreadNumberView.setVisibility(View.GONE);
			}


			// "open" means sound is on, so the mute icon is hidden. INVISIBLE keeps its space in
			// the layout. getNotification_sound() must not return null here.
			if (notification.getNotification_sound().equals("open")) {
				holder.muteIconView.setVisibility(View.INVISIBLE);
			} else {
				holder.muteIconView.setVisibility(View.VISIBLE);
				holder.muteButton.setText(R.string.cancel_dnd);
			}
			
			// The label is shown only for a non-null, non-empty value, and is collapsed otherwise.
			if(notification.getNotification_label() != null && !notification.getNotification_label().isEmpty()){
				holder.labelView.setVisibility(View.VISIBLE);
				holder.labelView.setText(notification.getNotification_label());
			}else{
				holder.labelView.setVisibility(View.GONE);
			}
			
			holder.muteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							actionListener.onItemSelected(position);
							handler.postDelayed(new Runnable() {
										public void run() {
											actionListener
													.onNotificationMute(notification);
										}
									}, delay);

						}
					});

			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							actionListener.onItemSelected(position);
							handler.postDelayed(new Runnable() {
										public void run() {
											confirmDeleteNotification(position);
										}
									}, delay);

						}
					});
		}

		return view;
	}

	/**
	 * Holds a notification row's views. Its presence as the tag is also what tells the two row
	 * kinds apart.
	 */
	private class NotificationViewHolder {
		public ImageView avatarView;
		public TextView ownerView;
		public TextView briefView;
		public TextView timeView;
		public ImageView muteIconView;
		public TextView labelView;
		public RoundNumber unreadNumberView;
		public Button muteButton;
		public Button deleteButton;
	}
	
	/**
	 * Sets the summary and time for a conversation row. A saved draft takes precedence and gets a
	 * red prefix. Otherwise the last message is used: type 101 shows its raw content, type 6 shows
	 * a gift sentence that depends on direction, and anything else shows its summary with a status
	 * or sender prefix. With no messages, only the time is cleared. Whenever the message count is
	 * non-zero, getLastMessage() must be non-null.
	 */
	private void bindConversationSummary(TextView sumView, TextView timeView,
			MessageLoader conv, String name) {
		Messages lastMessage = conv.getLastMessage();

		if (conv.getConversation().getDraft() != null
				&& (conv.getConversation().getDraft().length() != 0)) {
			String draft = conv.getConversation().getDraft();

			SpannableString draftSpan = new SpannableString("[草稿]");
			draftSpan
					.setSpan(new ForegroundColorSpan(Color.RED), 0, draftSpan.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sumView.setText(TextUtils.concat(draftSpan,
					ExpressionUtils.getExpressionSpannable(context, draft)),
					TextView.BufferType.SPANNABLE);

			// A draft row shows a time only when a last message exists.
			if (lastMessage != null) {
				timeView.setText(ChatHelper.formatMessageTime(lastMessage
						.getDate()));
			}

		} else if (conv.getMessageCount() != 0) {
			if (lastMessage.getMessage_type() == 101) {
				sumView.setText(lastMessage.getContent());
			} else if (lastMessage.getMessage_type() == 6) {
				sumView.setText(lastMessage.getDirect() == 1 ? "您领取了"
						+ name
						+ "送的"
						+ lastMessage.getContent()
						: "对方已经收下你送的"
								+ (lastMessage.getExt_info() != null ? lastMessage
										.getExt_info() : "礼物") + ",谢谢鼓励！");
			} else {
				String draft = "";
				// Only group chats with unread messages get an extra red prefix. An incoming type
				// 1 message with ext_info supplies it, and the conversation draft is the fallback.
				if (conv.isGroupChat() && conv.getUnread() > 0) {
					if (lastMessage.getDirect() == 0
							&& lastMessage.getMessage_type() == 1
							&& !TextUtils.isEmpty(lastMessage.getExt_info()))
						draft = lastMessage.getExt_info();
					else if (!TextUtils.isEmpty(conv.getDraft()))
						draft = conv.getDraft();
				}
				sumView.setText(buildPrefixedText(
						lastMessage,
						ExpressionUtils.getExpressionSpannable(context, ChatHelper
								.getMessageSummary(lastMessage, context)),
						draft),
						TextView.BufferType.SPANNABLE);
			}
			timeView.setText(ChatHelper.formatMessageTime(lastMessage.getDate()));
		} else if (conv.getMessageCount() <= 0) {
			timeView.setText("");
		}
	}

	/**
	 * Outgoing messages (direct 1) get a red status prefix: status 1 gives none, 0 gives the
	 * failed text, and 2 or any unknown status gives the sending text. Incoming group messages
	 * (direct 0, chat_type 2) get "sender:" in front, preceded by any red draft text. All other
	 * messages are returned unchanged.
	 */
	private CharSequence buildPrefixedText(Messages message,
			Spannable messageSpan, CharSequence draft) {
		CharSequence result = messageSpan;
		if (message.getDirect() == 1) {
			String messagePrefixText = "[发送中]";
			switch (message.getStatus()) {
			case 1:
				messagePrefixText = "";
				break;
			case 2:
				messagePrefixText = "[发送中]";
				break;
			case 0:
				messagePrefixText = "[发送失败]";
				break;
			default:
				break;
			}

			SpannableString span = new SpannableString(messagePrefixText);
			if (messagePrefixText.length() > 0)
				span.setSpan(
						new ForegroundColorSpan(Color.RED), 0, span.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			result = TextUtils.concat(span, messageSpan);
		} else if (message.getDirect() == 0
				&& message.getChat_type() == 2) {
			String displayName = "";
			// Registered teachers use the teacher name. Anyone else is resolved as a child within
			// this conversation's opposite id.
			if (ContactRegistry.hasTeacher(message.getFrom_contact_id())) {
				displayName = ContactRegistry.getTeacherOrParentName(message.getFrom_contact_id(), true);
			} else {
				displayName = ContactRegistry.getChildDisplayName(message.getFrom_contact_id(),message.getConversations().getOpposite_id(), false);
			}
							
			
			// A null or empty name falls back to the chat_admin string. "".equals(null) is false,
			// so the order of these checks does not matter.
			if ("".equals(displayName) || displayName == null) {
				displayName = context.getResources().getString(
						R.string.chat_admin);
			}

			if (!TextUtils.isEmpty(draft)) {
				SpannableString span = new SpannableString(draft);
				span.setSpan(
						new ForegroundColorSpan(Color.RED), 0, draft.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				result = TextUtils.concat(span, displayName + ":"
						+ messageSpan);
			} else {
				result = displayName + ":" + messageSpan;
			}

		}
		return result;
	}

	public void setActionListener(ItemActionListener listener) {
		this.actionListener = listener;
	}

	/**
	 * Index 0 of delete_cancel_dialog confirms the delete. The entry is looked up at position only
	 * when confirmed, so it comes from the list as it is then. The local items shadows the field,
	 * hence MessageListAdapter.this.items.
	 */
	private void confirmDeleteNotification(final int position) {
		String title = context.getResources().getString(
				R.string.delete_notification_type);
		String[] array = context.getResources().getStringArray(
				R.array.delete_cancel_dialog);
		final ArrayList<String> items = new ArrayList<String>();
		for (String str : array) {
			items.add(str);
		}
		EdugateDialog confirmDeleteDialog = new EdugateDialog(
				context, 0);
		confirmDeleteDialog.setTitle(title);
		confirmDeleteDialog.setListItems(items);
		confirmDeleteDialog
				.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
					@Override
					public void onItemSelected(int index) {
						if (index == 0) {
							NotificationEntry notification = (NotificationEntry) MessageListAdapter.this.items
									.get(position);
							actionListener.onNotificationDelete(notification);
						}
					}
				});
		confirmDeleteDialog.showIn((Activity) context);
	}

	/**
	 * The loader is taken from the field before the local items below shadows it. It is captured
	 * when the dialog opens, not when the delete is confirmed.
	 */
	private void confirmClearConversation(final int position) {
		final MessageLoader loader = (MessageLoader) items.get(position);
		String title = context.getResources().getString(
				R.string.delete_notification_all_clear);
		String[] array = context.getResources().getStringArray(
				R.array.delete_cancel_dialog);
		final ArrayList<String> items = new ArrayList<String>();
		for (String str : array) {
			items.add(str);
		}
		EdugateDialog confirmDeleteDialog = new EdugateDialog(
				context, 0);
		confirmDeleteDialog.setTitle(title);
		confirmDeleteDialog.setListItems(items);
		confirmDeleteDialog
				.setItemSelectListener(new EdugateDialog.OnItemSelectListener() {
					@Override
					public void onItemSelected(int index) {
						if (index == 0) {
							actionListener.onConversationDelete(loader);
						}
					}
				});
		confirmDeleteDialog.showIn((Activity) context);
	}

	/**
	 * onItemSelected fires immediately on a tap. The mute callbacks and the delete dialogs follow
	 * after the delay computed in getView.
	 */
	public interface ItemActionListener {
		public void onConversationMute(MessageLoader conv);

		public void onNotificationMute(NotificationEntry conv);

		public void onConversationDelete(MessageLoader conv);

		public void onNotificationDelete(NotificationEntry conv);

		public void onItemSelected(int i);
	}
}
