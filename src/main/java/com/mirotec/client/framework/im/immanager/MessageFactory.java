/*
 * Builds Messages records with fixed default status and direction and the current time. It also
 * posts local system notices into a conversation through its MessageLoader, which both lists and
 * stores them.
 */
package com.mirotec.client.framework.im.immanager;

import com.mirotec.client.database.im.Messages;

import java.util.Date;

public class MessageFactory {
	/**
	 * 生成一个新消息的默认值
	 */
	public static Messages createMessage(int type) {
		Messages message = new Messages();
		message.setMessage_type(type);
		message.setStatus(2);
		message.setDirect(1);
		message.setDate(new Date());
		return message;
	}

	public static void sendSystemMessage(String msg, MessageLoader conversation) {
		Messages message = MessageFactory.createMessage(101);
		message.setChat_type(-1);
		message.setContent(msg);
		message.setConversation_ID(conversation.getConversationId());
		message.setOpposite_id(conversation.getOppositeId());
		conversation.addMessage(message);
	}
}
