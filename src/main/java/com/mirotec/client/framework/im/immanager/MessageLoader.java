/*
 * Pages one conversation's messages from DBHelper into an in-memory list and tracks how far into
 * the stored rows it has read. Offset loading, jumping to an anchor message and keyword search
 * each keep their own offset, so further pages continue where the previous query stopped. Added,
 * deleted and read-state changes go to both the list and the database. Deleting a message that has
 * a server id is also sent through IMManager.
 */
package com.mirotec.client.framework.im.immanager;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mirotec.client.database.im.Conversations;
import com.mirotec.client.database.im.DBHelper;
import com.mirotec.client.database.im.Messages;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.ui.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class MessageLoader implements ConversationInfo {
	private Conversations conversation;
	public static int SEARCH_PAGE_SIZE = 20;
	public static int PAGE_SIZE = 40;
	// 已加载消息列表中最早一条消息的偏移量
	private int allMessageOffset = 0;
	// 当前搜索词的偏移量
	private int searchOffset = 0;
	private String searchKeyword = "";
	/**
	 * Rows at higher database offsets sit before rows at lower ones, so the row at offset 0 ends
	 * up last and is what getLastMessage returns.
	 */
	List<Messages> allMessages;
	List<Messages> searchResults;
	private boolean groupChatDisabled = false;
	private String draft = ""; // 群组会话中未读文本消息的扩展信息,用于@我提示

	public boolean isGroupChatDisabled() {
		return groupChatDisabled;
	}

	public void setGroupChatDisabled(boolean groupChatDisabled) {
		this.groupChatDisabled = groupChatDisabled;
	}

	public MessageLoader(Conversations conversation) {
		this.conversation = conversation;
		allMessageOffset = 0;
		searchOffset = 0;
		allMessages = new ArrayList<Messages>();
		searchResults = new ArrayList<Messages>();
		loadLatest();
	}

	/**
	 * With refresh, reads the next PAGE_SIZE rows past allMessageOffset and puts them at the
	 * front. Otherwise it fills the rows between the loaded window and offset 0, a gap left by
	 * loadAroundMessage. Returns the rows added, or 0 when there is no gap.
	 */
	public int loadMessages(boolean refresh) {
		List<Messages> loaded = null;
		if (refresh) {
			loaded = DBHelper.getInstance().getMessageByConversationID(conversation.getId(), PAGE_SIZE, allMessageOffset);
			allMessageOffset += loaded.size();
			for (Messages message : loaded) {
				allMessages.add(0, message);
			}
		} else {
			int toloadOffset = allMessageOffset - allMessages.size();
			int len = PAGE_SIZE;
			Log.d("STMC", "Load : "+toloadOffset+" allMessages.size():"+allMessages.size());
			if(toloadOffset <= 0){
				return 0;
			}
			// Example: offset 60 with 40 rows held leaves a gap of 20. Then 20 - 40 = -20, so len
			// becomes 20 and the read starts at offset 0.
			toloadOffset -= PAGE_SIZE;
			if (toloadOffset < 0) {
				len += toloadOffset;
				toloadOffset = 0;
			}
			loaded = DBHelper.getInstance().getMessageByConversationID(conversation.getId(), len, toloadOffset);
			Log.d("STMC", "Loaded : "+loaded.size());
			// Added in reverse so the lower-offset rows come last, keeping the list's order.
			for (int i = loaded.size() - 1; i >= 0; i--) {
				allMessages.add(loaded.get(i));
			}
		}
		return loaded.size();
	}

	public void loadLatest() {
		int len = 0;
		allMessageOffset = 0;
		allMessages.clear();
		int unread = getUnread();
		len = PAGE_SIZE;
		// With 50 unread, len becomes 70, so every unread row plus 20 more is read. Below 40
		// unread, a plain page is used.
		if (len <= unread) {
			len = unread + PAGE_SIZE / 2;
		}
		List<Messages> loaded = DBHelper.getInstance().getMessageByConversationID(conversation.getId(), len, allMessageOffset);
		allMessageOffset += loaded.size();
		for (Messages message : loaded) {
			// In a group chat, only the first unread rows read are checked for incoming type-1
			// messages with ext info. Each match overwrites the draft, so the match with the
			// highest offset among them wins.
			if (unread > 0 && this.isGroupChat()) {
				if (message.getDirect() == 0 && message.getMessage_type() == 1) {
					if (!TextUtils.isEmpty(message.getExt_info())) {
						setDraft(message.getExt_info());
					}
				}
					unread--;
			}
			allMessages.add(0, message);
		}
	}

	public List<Messages> getAllMessages() {
		return allMessages;
	}

	public Messages getLastMessage() {
		if (allMessages.size() > 0) {
			return allMessages.get(allMessages.size() - 1);
		}
		return null;
	}

	public boolean isGroupChat() {
		return conversation.getChat_type() == 2;
	}

	public Conversations getConversation() {
		return this.conversation;
	}

	public long getConversationId() {
		return conversation.getId();
	}

	@Override
	public int getUnread() {
		return conversation.getNew_message_count();
	}

	public void setUnreadCount(int count) {
		conversation.setNew_message_count(count);
	}

	public int getMessageCount() {
		return allMessages.size();
	}

	public Messages getMessage(int position) {
		return allMessages.get(position);
	}

	public void addMessage(Messages message) {
		allMessages.add(message);
		DBHelper.getInstance().insertMessage(message);
	}

	public int getOppositeId() {
		return conversation.getOpposite_id();
	}

	public void deleteMessage(Messages message, MessageLoader conversation) {
		allMessages.remove(message);
		Logger.getInstance().info("删除消息:" + message.getContent());
		DBHelper.getInstance().deleteMsg(message.getId());
		// Only messages with a positive server id are also deleted remotely; the others stop at
		// the local database.
		if (message.getRemote_id() != null && message.getRemote_id() > 0) {
			IMManager.requestMessageDelete(message, conversation);
		}
	}

	public int getChatType() {
		return conversation.getChat_type();
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public String getNotification_sound() {
		return "open";
	}

	@Override
	public long getLastUpdateTime() {
		if (getMessageCount() <= 0) {
			return 0;
		}
		return getLastMessage().getDate().getTime();
	}

	public void clearMessages() {
		allMessages.clear();
		allMessageOffset = 0;
	}

	public int getTotalMessageCount() {
		return DBHelper.getInstance().getAllMessageNumByConversationID(conversation.getId());
	}

	public void markAsRead(Context context) {
		setDraft("");
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The conversation id narrowed to int identifies the notification to cancel. The read
		// marker is then set to the newest remote id and saved with the zeroed unread count.
		nm.cancel(conversation.getId().intValue());
		conversation.setNew_message_count(0);
		long lastReadMsgID = ChatHelper.getLatestRemoteId(conversation.getId().intValue());
		conversation.setLastReadMsg(lastReadMsgID);
		DBHelper.getInstance().updateConversation(conversation);
	}


	public List<Messages> search(String keyword) {
		List<Messages> ret;
		// Repeating the current keyword fetches the next SEARCH_PAGE_SIZE matches and appends
		// them. Any other keyword restarts the search from offset 0.
		if (searchKeyword.equals(keyword)) {
			List<Messages> LoadMoreResult = DBHelper.getInstance().getMessageByConversationIDAndKeyword(conversation.getId(), keyword, SEARCH_PAGE_SIZE, searchOffset);
			Log.d("STMC", "LoadMoreResult:" + LoadMoreResult.size() + " mSearchResultOffset:" + searchOffset);
			searchOffset += LoadMoreResult.size();
			for (Messages item : LoadMoreResult) {
				searchResults.add(item);
			}
			ret = searchResults;
		} else {
			ret = startSearch(keyword);
		}
		return ret;
	}

	public List<Messages> startSearch(String key) {
		searchOffset = 0;
		searchResults.clear();
		searchKeyword = key;
		List<Messages> LoadMoreResult = DBHelper.getInstance().getMessageByConversationIDAndKeyword(conversation.getId(), key, SEARCH_PAGE_SIZE, searchOffset);
		searchOffset += LoadMoreResult.size();
		for (Messages item : LoadMoreResult) {
			searchResults.add(item);
		}
		return searchResults;
	}

	public int loadAroundMessage(long anchor) {
		int ret = PAGE_SIZE / 2;
		allMessageOffset = 0;
		allMessages.clear();
		int offset = DBHelper.getInstance().getMessageOffsetById(conversation.getId(), anchor);
		// Centres a PAGE_SIZE window on the anchor's offset, clamped at 0, and replaces whatever
		// was loaded. allMessageOffset ends one past the last row read.
		allMessageOffset = offset - PAGE_SIZE / 2;
		if (allMessageOffset < 0) {
			allMessageOffset = 0;
		}
		allMessages.clear();
		List<Messages> loaded = DBHelper.getInstance().getMessageByConversationID(conversation.getId(), PAGE_SIZE, allMessageOffset);
		allMessageOffset += loaded.size();
		Log.d("STMC", "loadMsgById:" + loaded.size() + " mAllMessageOffset:" + allMessageOffset);
		for (Messages message : loaded) {
			allMessages.add(0, message);
		}
		int size = allMessages.size();
		// Example: an anchor at offset 50 reads rows 30 to 69 and returns 20. At offset 10 the
		// window starts at 0 and returns 40 - 10 = 30. With only 30 rows and the anchor at 25, 25
		// rows load and it returns 20 - 15 = 5.
		if (offset < PAGE_SIZE / 2) {
			ret = allMessages.size() - offset;
		} else if (size < PAGE_SIZE) {
			ret = ret - (PAGE_SIZE - allMessages.size());
		}
		return ret;
	}

	public String getDraft() {
		return draft;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}

	public int findAtMeMessageIndex(Context context,int atMeCount) {
		String atWord = context.getString(R.string.someone_at_me);
		int ret = -1;
		int n = getMessageCount();
		// Scans only the last atMeCount entries, oldest first. The first incoming type-1 message
		// whose ext info equals the localized at-me string gives the index, and -1 means none
		// matched.
		for (int i = n - atMeCount; i < n; i++) {
			Messages msg = allMessages.get(i);
			if (msg.getDirect() == 0 && msg.getMessage_type() == 1) {
				if (atWord.equals(msg.getExt_info())) {
					ret = i;
					break;
				}
			}
		}
		return ret;
	}
}
