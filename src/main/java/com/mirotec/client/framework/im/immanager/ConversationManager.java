/*
 * Keeps the signed-in user's conversations in memory as a single shared list of MessageLoader
 * objects loaded from the database. init or the first getInstance call builds it. The per-child
 * queries filter conversations that have messages through ContactRegistry, so that registry must
 * be loaded first for the results to be correct. The delete and clear methods remove database rows
 * and media folders, and deleteConversation also drops the conversation from the list and cancels
 * its notification.
 */
package com.mirotec.client.framework.im.immanager;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.im.Conversations;
import com.mirotec.client.database.im.DBHelper;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存会话
 */
public class ConversationManager {

	/**
	 * Shared by init and getInstance; init replaces it unconditionally.
	 */
	private static ConversationManager instance = null;
	private ArrayList<MessageLoader> conversations;
	private Context context;

	/**
	 * user_id is not read. Conversations are loaded for EdugateApplication.getUserId(context),
	 * after DBHelper is initialised if needed.
	 */
	private ConversationManager(int user_id, Context context) {
		this.context = context;
		// DBHelper has to be initialised before the conversation query that follows.
		if (DBHelper.getInstance() == null) {
			DBHelper.init(context);
		}
		com.mirotec.client.ui.util.Logger.getInstance().debug("EdugateApplication.getUserID(context)"+EdugateApplication.getUserId(context));
		List<Conversations> convers = DBHelper.getInstance().getConversationByUserID(EdugateApplication.getUserId(context));
		
		conversations = new ArrayList<MessageLoader>();
		for (Conversations c : convers) {
			conversations.add(new MessageLoader(c));
		}
	}

	public static void init(int user_id, Context context) {
		instance = new ConversationManager(user_id, context);
	}

	 /**
	  * Returns null if no instance exists yet and context is null.
	  */
	 public static ConversationManager getInstance(Context context) {
			 if (instance == null) {
				if (context != null) {
					instance = new ConversationManager(EdugateApplication.getUserId(context), context);
				}
			}
	 return instance;
	 }
	
	/**
	 * 得到多个对话
	 * */
	public List<MessageLoader> getConversationsForChild(int childId) {
		Log.d("lee", "childId " + childId);
		List<MessageLoader> ret = new ArrayList<MessageLoader>();

		for (MessageLoader mLoader : getConversations()) {
			if (mLoader.getMessageCount() > 0) {
				if (mLoader.getChatType() == 2) {
					if (ContactRegistry.isChildInClass(mLoader.getOppositeId(),
							childId)) {
						ret.add(mLoader);
					}
				} else {
					if (ContactRegistry.isChildInGroup(mLoader.getOppositeId(),
							childId)) {
						ret.add(mLoader);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 删除对话
	 * */
	public void deleteConversation(MessageLoader l) {
		Logger.getInstance().info("删除会话");
		DBHelper.getInstance().deleteConversationById(l.getConversationId());
		conversations.remove(l);
		l.clearMessages();
		IMManager.openConversation(l);
		l.setUnreadCount(0);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int conversationId = (int) l.getConversationId();
		nm.cancel(conversationId);

		CommonUtils.deleteRecursively(CommonUtils
				.getImAudioDir((int) l.getConversationId()));
		CommonUtils.deleteRecursively(CommonUtils
				.getImPicturesDir((int) l.getConversationId()));
		CommonUtils.deleteRecursively(CommonUtils
				.getImVideoDir((int) l.getConversationId()));
	}

	/**
	 * 按Id移除会话
	 * */
	public void removeConversationById(long conversationId) {
		for (MessageLoader mLoader : getConversations()) {
			if (mLoader.getConversationId() == conversationId) {
				conversations.remove(mLoader);
				Log.d("STMC", "removeConversationById:" + conversationId);
				return;
			}
		}

	}

	/**
	 * 清除历史
	 * */
	public void clearHistory(MessageLoader l) {
		Logger.getInstance().info("删除会话历史");
		DBHelper.getInstance().deleteMessagesByConversationId(l.getConversationId());
		l.clearMessages();
		CommonUtils.deleteRecursively(CommonUtils.getImAudioDir((int) l.getConversationId()));
		CommonUtils.deleteRecursively(CommonUtils.getImPicturesDir((int) l.getConversationId()));
		CommonUtils.deleteRecursively(CommonUtils.getImVideoDir((int) l.getConversationId()));
	}

	/**
	 * 根据Id 获取会话
	 * */
	public MessageLoader getConversationById(long conversationId) {
		for (MessageLoader mLoader : this.getConversations()) {
			if (mLoader.getConversationId() == conversationId) {
				return mLoader;
			}
		}
		return null;
	}

	/**
	 * 获取所有会话
	 * */
	public ArrayList<MessageLoader> getConversations() {
		return conversations;
	}

	/**
	 * 获取未读消息数量
	 * */
	public int getUnreadCount(int childId) {
		int ret = 0;
		for (MessageLoader mLoader : getConversations()) {
			if (mLoader.getMessageCount() > 0) {
				if (mLoader.getChatType() == 1) {
					if (ContactRegistry.isChildInGroup(mLoader.getOppositeId(),
							childId)) {
						ret += mLoader.getUnread();						 
					}
				} else if (mLoader.getChatType() == 2) {
					if (ContactRegistry.isChildInClass(mLoader.getOppositeId(),
							childId)) {			
						ret += mLoader.getUnread();						 
					} 
				}
			}
		}
		return ret;
	}

}
