// Replacement for the relocated Tigase JaXMPP client library: finds or opens the chat a message belongs to.
package com.quanenix.tigase.jaxmpp.core.client.xmpp.modules.chat;

import com.quanenix.tigase.jaxmpp.core.client.JID;
import com.quanenix.tigase.jaxmpp.core.client.observer.Observable;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.stanzas.Message;

import java.util.ArrayList;
import java.util.List;

public class ChatManager {
    private final List<Chat> chats = new ArrayList<Chat>();

    /** The chat with the sender's bare address; null for a message without a sender. */
    public synchronized Chat process(Message message, Observable observable) {
        JID from = message.getFrom();
        if (from == null) return null;
        for (Chat c : chats) if (c.getJid().getBareJid().equals(from.getBareJid())) return c;
        Chat chat = new Chat(from);
        chats.add(chat);
        return chat;
    }
}
