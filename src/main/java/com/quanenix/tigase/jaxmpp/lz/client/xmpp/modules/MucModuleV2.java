/*
 * Handles group-chat messages of type "gchatv2" and presence stanzas for a session. The criteria
 * built in the constructor sends matching stanzas to process, which splits messages from
 * presences. Each message is first acknowledged to the room's bare JID with a receipt, then fired
 * as a MucEvent carrying the room, the sender nickname and a timestamp. The constructor also
 * listens for connector state changes and calls onNetworkDisconnected when the session's stage is
 * missing or shutting down.
 */
package com.quanenix.tigase.jaxmpp.lz.client.xmpp.modules;

import com.quanenix.tigase.jaxmpp.core.client.BareJID;
import com.quanenix.tigase.jaxmpp.core.client.Connector;
import com.quanenix.tigase.jaxmpp.core.client.JID;
import com.quanenix.tigase.jaxmpp.core.client.PacketWriter;
import com.quanenix.tigase.jaxmpp.core.client.SessionObject;
import com.quanenix.tigase.jaxmpp.core.client.UIDGenerator;
import com.quanenix.tigase.jaxmpp.core.client.criteria.Criteria;
import com.quanenix.tigase.jaxmpp.core.client.exceptions.JaxmppException;
import com.quanenix.tigase.jaxmpp.core.client.observer.EventType;
import com.quanenix.tigase.jaxmpp.core.client.observer.Listener;
import com.quanenix.tigase.jaxmpp.core.client.observer.Observable;
import com.quanenix.tigase.jaxmpp.core.client.observer.ObservableFactory;
import com.quanenix.tigase.jaxmpp.core.client.xml.DefaultElement;
import com.quanenix.tigase.jaxmpp.core.client.xml.Element;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.modules.AbstractStanzaModule;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.utils.DateTimeFormat;

import java.util.Date;

public class MucModuleV2 extends AbstractStanzaModule<Stanza> {

	/**
	 * Event fired for group messages: room is the bare JID the message came from, fromJID holds
	 * the sender's nickname wrapped as a bare JID, and date is the delay stamp or the time of
	 * handling.
	 */
	public static class MucEvent extends MessageModule.AbstractMessageEvent {

		private static final long serialVersionUID = 1L;
		private Date date;

		private Presence presence;
		private BareJID room;

		private BareJID fromJID;

		public BareJID getFromJID() {
			return fromJID;
		}

		public void setFromJID(BareJID fromJID) {
			this.fromJID = fromJID;
		}

		public BareJID getRoom() {
			return room;
		}

		public void setRoom(BareJID room) {
			this.room = room;
		}

		public MucEvent(EventType type, SessionObject sessionObject) {
			super(type, sessionObject);
		}

		public Date getDate() {
			return date;
		}

		public Presence getPresence() {
			return presence;
		}

		public void setDate(Date date) {
			this.date = date;
		}

		public void setPresence(Presence presence) {
			this.presence = presence;
		}
	}
	public final static EventType MessageError = new EventType();

	public final static EventType MucMessageReceived = new EventType();

	public static final Integer STATUS_NEW_NICKNAME = 303;
	private final Criteria crit;

	private final DateTimeFormat dtf;

	public MucModuleV2(Observable ob, final SessionObject so, PacketWriter writer) {
		// Events are fired on the observable that ObservableFactory builds from ob, while the
		// connector listener below is added to ob itself.
		super(ObservableFactory.instance(ob), so, writer);

		ob.addListener(Connector.StateChanged, new Listener<Connector.ConnectorEvent>() {
			@Override
			public void handleEvent(Connector.ConnectorEvent be) {
				// The state is read from the session property rather than from the event, so a
				// missing value also counts as disconnected.
				Connector.State st = (Connector.State) so.getProperty("CONNECTOR#STAGE_KEY");
				if (st == null || st == Connector.State.disconnected || st == Connector.State.disconnecting) {
					onNetworkDisconnected();
				}
			}
		});

		crit = new Criteria() {

			@Override
			public Criteria add(Criteria criteria) {
				return null;
			}

			@Override
			public boolean match(Element element) {
				return MucModuleV2.this.checkElement(element);
			}

		};

		this.dtf = new DateTimeFormat();
	}

	/**
	 * Rejects any stanza without a from attribute, accepts a message only when its type attribute
	 * is exactly "gchatv2", and accepts every presence whatever its type; a message of type
	 * "groupchat", for example, is not matched.
	 */
	protected boolean checkElement(Element element) {
		boolean accepted = false;
		String from = element.getAttribute("from");

		if (from == null) {
			return false;
		}
		String type = element.getAttribute("type");

		if (element.getName().equals("message") && type != null && type.equals("gchatv2")) {
			accepted = true;
		} else if (element.getName().equals("presence")) {
			BareJID.bareJIDInstance(from);
			accepted = true;

		}

		return accepted;
	}

	@Override
	public Criteria getCriteria() {
		return crit;
	}

	@Override
	public String[] getFeatures() {
		return null;
	}

	/**
	 * Hook run from the connector listener when the stage is null, disconnected or disconnecting;
	 * it is empty here, so subclasses override it to react.
	 */
	protected void onNetworkDisconnected() {
	}

	@Override
	public void process(Stanza element) throws JaxmppException {

		log.finer("Processing message: " + element.getAsString());
		if (element instanceof Message) {
			log.finer("Processing -- processMessage");
			processMessage((Message) element);
		} else if (element instanceof Presence) {
			log.finer("Processing -- processPresence");
			processPresence((Presence) element);
		} else {

			// A stanza that is neither a Message nor a Presence fails with an unchecked exception
			// rather than a JaxmppException.
			throw new RuntimeException("Stanza not handled");
		}
	}

	/**
	 * Acknowledges with a new gchatv2 message to the bare room JID holding a urn:xmpp:receipts
	 * received element, which echoes the original id only when there is one; processMessage calls
	 * it for every message, error-typed ones included.
	 */
	private void processRequestReceipts(Message packet) throws JaxmppException {
		Message m = Message.create();
		m.setType(StanzaType.gchatv2);
		m.setId(UIDGenerator.next());
		m.setTo(JID.jidInstance(packet.getFrom().getBareJid()));
		Element r = new DefaultElement("received", null, "urn:xmpp:receipts");

		if (packet.getId() != null) {
			r.setAttribute("id", packet.getId());
		}
		m.addChild(r);
		writer.write(m);
	}

	protected void processMessage(Message message) throws JaxmppException {
		processRequestReceipts(message);
		MucEvent event = null;
		JID from       = message.getFrom();
		BareJID roomId = from.getBareJid();
		// The resource of the sender JID is the nickname, for example nick in
		// room@conference/nick.
		String nickname= from.getResource();
		// Error-typed messages are fired as MessageError and all others as MucMessageReceived,
		// with the same fields set on both.
		if (message.getType() == StanzaType.error) {
			event = new MucEvent(MessageError, sessionObject);
		} else {
			event = new MucEvent(MucMessageReceived, sessionObject);
		}
		Element xel    = message.getChildrenNS("delay", "urn:xmpp:delay");
		// The date comes from the stamp attribute of a urn:xmpp:delay child; when the child or its
		// stamp is missing it stays null and the current time is used instead.
		Date   date    = (xel == null || xel.getAttribute("stamp") == null) ? null: dtf.parse(xel.getAttribute("stamp"));

		event.setRoom(roomId);
		event.setMessage(message);
		event.setFromJID(BareJID.bareJIDInstance(nickname));
		event.setDate(date == null ? new Date() : date);
		observable.fireEvent(event);
	}

	protected void processPresence(Presence presence) {

    }
}
