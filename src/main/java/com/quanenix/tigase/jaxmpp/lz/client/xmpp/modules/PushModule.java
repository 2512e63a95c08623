package com.quanenix.tigase.jaxmpp.lz.client.xmpp.modules;

import com.quanenix.tigase.jaxmpp.core.client.JID;
import com.quanenix.tigase.jaxmpp.core.client.PacketWriter;
import com.quanenix.tigase.jaxmpp.core.client.SessionObject;
import com.quanenix.tigase.jaxmpp.core.client.criteria.Criteria;
import com.quanenix.tigase.jaxmpp.core.client.criteria.ElementCriteria;
import com.quanenix.tigase.jaxmpp.core.client.exceptions.JaxmppException;
import com.quanenix.tigase.jaxmpp.core.client.observer.BaseEvent;
import com.quanenix.tigase.jaxmpp.core.client.observer.EventType;
import com.quanenix.tigase.jaxmpp.core.client.observer.Observable;
import com.quanenix.tigase.jaxmpp.core.client.xml.DefaultElement;
import com.quanenix.tigase.jaxmpp.core.client.xml.Element;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.modules.AbstractStanzaModule;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import com.quanenix.tigase.jaxmpp.lz.client.xmpp.stanzas.Push;

public class PushModule extends AbstractStanzaModule<IQ> {

	public static class PushEvent extends BaseEvent {

		private static final long serialVersionUID = 1L;

		private Push push;

		public PushEvent(EventType type, SessionObject sessionObject) {
			super(type, sessionObject);
		}

		public Push getPush() {
			return this.push;
		}

		public void setPush(Push push) {
			this.push = push;
		}

	}

	public final static EventType PushReceived = new EventType();

	private final Criteria CRIT = ElementCriteria.name("iq").add(
			ElementCriteria.name("broadcast", "http://tigase.org/protocol/broadcast"));

	/**
	 * Returned by getFeatures as the only feature this module advertises.
	 */
	private final String[] FEATURES = {"urn:xmpp:push"};

	public PushModule(Observable observable, SessionObject sessionObject, PacketWriter packetWriter) {
		super(observable, sessionObject, packetWriter);
	}

	@Override
	public Criteria getCriteria() {
		return CRIT;
	}

	@Override
	public String[] getFeatures() {
		return FEATURES;
	}

	@Override
	public void process(IQ element) throws JaxmppException {
		// The acknowledgement is written before the event is fired, so it does not wait on
		// listeners.
		processRequestReceipts(element);

		PushEvent event = new PushEvent(PushReceived, this.sessionObject);
		event.setPush(new Push(element));

		this.observable.fireEvent(event.getType(), event);
	}

	/**
	 * The acknowledgement reuses the push IQ's id and is addressed to a JID built from "amp" and
	 * the domain of the IQ's own to address. It carries a received element with no namespace or
	 * attributes.
	 */
	private void processRequestReceipts(IQ element) throws JaxmppException {

		Push m = Push.create();
		m.setId(element.getId());
		m.setTo(JID.jidInstance("amp", element.getTo().getDomain()));
		Element r = new DefaultElement("received");

		m.addChild(r);
		this.writer.write(m);
	}
}
