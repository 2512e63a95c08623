// Replacement for the relocated Tigase JaXMPP client library: processes groupchat messages and fires MucMessageReceived.
package com.quanenix.tigase.jaxmpp.core.client.xmpp.modules.muc;

import com.quanenix.tigase.jaxmpp.core.client.PacketWriter;
import com.quanenix.tigase.jaxmpp.core.client.SessionObject;
import com.quanenix.tigase.jaxmpp.core.client.criteria.Criteria;
import com.quanenix.tigase.jaxmpp.core.client.exceptions.JaxmppException;
import com.quanenix.tigase.jaxmpp.core.client.observer.EventType;
import com.quanenix.tigase.jaxmpp.core.client.observer.Observable;
import com.quanenix.tigase.jaxmpp.core.client.observer.ObservableFactory;
import com.quanenix.tigase.jaxmpp.core.client.xml.Element;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.modules.AbstractStanzaModule;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.stanzas.Message;

/**
 * Takes only message elements of type groupchat that carry a from attribute, and fires
 * MucMessageReceived with a Room built from the sender's bare address. The event goes to a child
 * observable chained to the given one. The criteria ignore add.
 */
public class MucModule extends AbstractStanzaModule<Message> {

    public static class MucEvent extends MessageModule.AbstractMessageEvent {
        private static final long serialVersionUID = 1L;
        private Room room;

        public MucEvent(EventType type, SessionObject sessionObject) {
            super(type, sessionObject);
        }

        public Room getRoom() {
            return room;
        }

        public void setRoom(Room room) {
            this.room = room;
        }
    }

    public static final EventType MucMessageReceived = new EventType();

    private final Criteria crit = new Criteria() {
        public Criteria add(Criteria criteria) {
            return this;
        }

        public boolean match(Element element) {
            return element.getName().equals("message") && "groupchat".equals(element.getAttribute("type"))
                    && element.getAttribute("from") != null;
        }
    };

    public MucModule(Observable observable, SessionObject sessionObject, PacketWriter writer) {
        super(ObservableFactory.instance(observable), sessionObject, writer);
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
        MucEvent event = new MucEvent(MucMessageReceived, sessionObject);
        event.setMessage(message);
        event.setRoom(new Room(message.getFrom().getBareJid()));
        observable.fireEvent(event);
    }
}
