package com.mirotec.client.framework.im.immanager;

/**
 * 保存会话信息
 */
public interface ConversationInfo {

	/**
	 * 获取最新的消息更新时间
	 */
	public long getLastUpdateTime();

	/**
	 * 获取会话类型
	 */
	public int getType();

	/**
	 * 获取通知声音
	 */
	public String getNotification_sound();

	/**
	 * 获取未读消息数量
	 */
	public int getUnread();

}
