/*
 * Handles incoming chat messages in three steps. Chat-type messages are first acknowledged with a
 * delivery receipt. The chat manager then attaches the message to a Chat, and MessageReceived is
 * fired. Finally, ReceiptReceivedMessage is fired when the message itself carries a receipt, so
 * listeners see the message event before its receipt event.
 */
package com.quanenix.tigase.jaxmpp.lz.client.xmpp.modules;

import com.quanenix.tigase.jaxmpp.core.client.PacketWriter;
import com.quanenix.tigase.jaxmpp.core.client.SessionObject;
import com.quanenix.tigase.jaxmpp.core.client.UIDGenerator;
import com.quanenix.tigase.jaxmpp.core.client.exceptions.JaxmppException;
import com.quanenix.tigase.jaxmpp.core.client.observer.Observable;
import com.quanenix.tigase.jaxmpp.core.client.xml.DefaultElement;
import com.quanenix.tigase.jaxmpp.core.client.xml.Element;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.modules.chat.Chat;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class MyMessageModule extends MessageModule {

	public MyMessageModule(Observable observable, SessionObject sessionObject, PacketWriter writer) {
		super(observable, sessionObject, writer);
	}

	@Override
	public void process(Message element) throws JaxmppException {
		processRequestReceipts(element);
		final MessageEvent event = new MessageEvent(MessageModule.MessageReceived, sessionObject);
		event.setMessage(element);
		// The chat manager may return null, in which case the event is fired without a chat.
		final Chat chat = this.getChatManager().process(element, this.observable);

		if (chat != null) {
			event.setChat(chat);
		}

		this.observable.fireEvent(event.getType(), event);
		processReceivedReceipts(element,chat);


	}

	/**
	 * The receipt id is taken from the id attribute of the urn:xmpp:receipts received child and
	 * may be null when the sender left it out.
	 */
	private void processReceivedReceipts(Message element, Chat chat) throws JaxmppException {
		Element a = element.getChildrenNS("received", "urn:xmpp:receipts");

		if (a != null) {
			MessageModule.MessageEvent event = new MessageModule.MessageEvent(MessageModule.ReceiptReceivedMessage, this.sessionObject);
			event.setChat(chat);
			event.setMessage(element);
			event.setId(a.getAttribute("id"));
			this.observable.fireEvent(event.getType(), event);

		}
	}

	/**
	 * Only chat-type messages get a receipt; it goes to the full sender JID, resource included,
	 * with no stanza type set, and echoes the original id only when present.
	 */
	private void processRequestReceipts(Message packet) throws JaxmppException {

		if (packet.getType() == StanzaType.chat) {
			Message m = Message.create();
			m.setId(UIDGenerator.next());
			m.setTo(packet.getFrom());
			Element r = new DefaultElement("received", null, "urn:xmpp:receipts");

			if (packet.getId() != null) {
				r.setAttribute("id", packet.getId());
			}
			m.addChild(r);
			this.writer.write(m);
		}
	}
}
