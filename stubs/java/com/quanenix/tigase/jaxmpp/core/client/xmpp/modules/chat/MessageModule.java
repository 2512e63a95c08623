// Replacement for the relocated Tigase JaXMPP client library: processes message stanzas and fires MessageReceived.
package com.quanenix.tigase.jaxmpp.core.client.xmpp.modules.chat;

import com.quanenix.tigase.jaxmpp.core.client.PacketWriter;
import com.quanenix.tigase.jaxmpp.core.client.SessionObject;
import com.quanenix.tigase.jaxmpp.core.client.criteria.Criteria;
import com.quanenix.tigase.jaxmpp.core.client.criteria.ElementCriteria;
import com.quanenix.tigase.jaxmpp.core.client.exceptions.JaxmppException;
import com.quanenix.tigase.jaxmpp.core.client.observer.BaseEvent;
import com.quanenix.tigase.jaxmpp.core.client.observer.EventType;
import com.quanenix.tigase.jaxmpp.core.client.observer.Observable;
import com.quanenix.tigase.jaxmpp.core.client.observer.ObservableFactory;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.modules.AbstractStanzaModule;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.stanzas.Message;

/**
 * Takes every element named message, whatever its type, so a groupchat message reaches both this
 * module and MucModule. Each message is wrapped in a MessageEvent with the chat for its sender's
 * bare address. The event is fired on a child observable, whose parent also receives it.
 */
public class MessageModule extends AbstractStanzaModule<Message> {

    public static abstract class AbstractMessageEvent extends BaseEvent {
        private static final long serialVersionUID = 1L;
        private Message message;

        public AbstractMessageEvent(EventType type, SessionObject sessionObject) {
            super(type, sessionObject);
        }

        public Message getMessage() {
            return message;
        }

        public void setMessage(Message message) {
            this.message = message;
        }
    }

    public static class MessageEvent extends AbstractMessageEvent {
        private static final long serialVersionUID = 1L;
        private Chat chat;
        private String id;

        public MessageEvent(EventType type, SessionObject sessionObject) {
            super(type, sessionObject);
        }

        public Chat getChat() {
            return chat;
        }

        public void setChat(Chat chat) {
            this.chat = chat;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    public static final EventType MessageReceived = new EventType();
    public static final EventType ReceiptReceivedMessage = new EventType();

    private final Criteria crit = ElementCriteria.name("message");
    private final ChatManager chatManager = new ChatManager();

    public MessageModule(Observable observable, SessionObject sessionObject, PacketWriter writer) {
        super(ObservableFactory.instance(observable), sessionObject, writer);
    }

    public ChatManager getChatManager() {
        return chatManager;
    }

    @Override
    public Criteria getCriteria() {
        return crit;
    }

    @Override
    public String[] getFeatures() {
        return null;
    }

    @Override
    public void process(Message message) throws JaxmppException {
        MessageEvent event = new MessageEvent(MessageReceived, sessionObject);
        event.setMessage(message);
        event.setChat(chatManager.process(message, observable));
        observable.fireEvent(event);
    }
}
