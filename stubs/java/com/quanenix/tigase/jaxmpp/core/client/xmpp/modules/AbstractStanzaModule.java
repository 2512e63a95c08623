// Replacement for the relocated Tigase JaXMPP client library: the base of the modules that process the stanzas their criteria match.
package com.quanenix.tigase.jaxmpp.core.client.xmpp.modules;

import com.quanenix.tigase.jaxmpp.core.client.PacketWriter;
import com.quanenix.tigase.jaxmpp.core.client.SessionObject;
import com.quanenix.tigase.jaxmpp.core.client.criteria.Criteria;
import com.quanenix.tigase.jaxmpp.core.client.exceptions.JaxmppException;
import com.quanenix.tigase.jaxmpp.core.client.observer.Observable;
import com.quanenix.tigase.jaxmpp.core.client.xml.Element;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

import java.util.logging.Logger;

public abstract class AbstractStanzaModule<T extends Stanza> {
    protected final Logger log = Logger.getLogger(getClass().getName());
    protected final Observable observable;
    protected final SessionObject sessionObject;
    protected final PacketWriter writer;

    public AbstractStanzaModule(Observable observable, SessionObject sessionObject, PacketWriter writer) {
        this.observable = observable;
        this.sessionObject = sessionObject;
        this.writer = writer;
    }

    public abstract Criteria getCriteria();

    public abstract String[] getFeatures();

    public abstract void process(T element) throws JaxmppException;

    /** Called by the client with a stanza its criteria matched. */
    @SuppressWarnings("unchecked")
    public void processElement(Element element) throws JaxmppException {
        process((T) element);
    }
}
