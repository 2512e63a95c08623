// Replacement for the relocated Tigase JaXMPP client library: the client: the connector, the modules that get the incoming stanzas, and the listeners.
package com.quanenix.tigase.jaxmpp.android;

import com.quanenix.tigase.jaxmpp.core.client.Connector;
import com.quanenix.tigase.jaxmpp.core.client.PacketWriter;
import com.quanenix.tigase.jaxmpp.core.client.SessionObject;
import com.quanenix.tigase.jaxmpp.core.client.exceptions.JaxmppException;
import com.quanenix.tigase.jaxmpp.core.client.observer.BaseEvent;
import com.quanenix.tigase.jaxmpp.core.client.observer.EventType;
import com.quanenix.tigase.jaxmpp.core.client.observer.Listener;
import com.quanenix.tigase.jaxmpp.core.client.observer.Observable;
import com.quanenix.tigase.jaxmpp.core.client.observer.ObservableFactory;
import com.quanenix.tigase.jaxmpp.core.client.xml.Element;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.modules.AbstractStanzaModule;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import com.quanenix.tigase.jaxmpp.lz.client.xmpp.modules.MucModuleV2;
import com.quanenix.tigase.jaxmpp.lz.client.xmpp.modules.MyMessageModule;
import com.quanenix.tigase.jaxmpp.lz.client.xmpp.modules.PushModule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Jaxmpp {
    private static final Logger LOG = Logger.getLogger(Jaxmpp.class.getName());
    private final Observable observable = ObservableFactory.instance(null);
    private final SessionObject sessionObject;
    private final Connector connector;
    private final List<AbstractStanzaModule<?>> modules = new ArrayList<AbstractStanzaModule<?>>();
    private Executor executor;

    public Jaxmpp(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
        this.connector = new Connector(observable, sessionObject) {
            @Override
            protected void onStanza(Element stanza) {
                process(stanza);
            }
        };
        PacketWriter writer = new PacketWriter() {
            public void write(Element stanza) throws JaxmppException {
                connector.send(stanza);
            }
        };
        modules.add(new PushModule(observable, sessionObject, writer));
        modules.add(new MyMessageModule(observable, sessionObject, writer));
        modules.add(new MucModuleV2(observable, sessionObject, writer));
        modules.add(new MucModule(observable, sessionObject, writer));
    }

    public void addListener(EventType type, Listener<? extends BaseEvent> listener) {
        observable.addListener(type, listener);
    }

    public Connector getConnector() {
        return connector;
    }

    public SessionObject getSessionObject() {
        return sessionObject;
    }

    /** Incoming stanzas are processed on this executor (on the reading thread without one). */
    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    /** Connects, authenticates and binds the resource; returns once the session is up. */
    public void login(boolean sync) throws JaxmppException {
        connector.start();
    }

    public void disconnect() throws JaxmppException {
        connector.stop();
    }

    /** Every module whose criteria match gets the stanza. */
    private void process(final Element stanza) {
        for (final AbstractStanzaModule<?> module : modules) {
            if (!module.getCriteria().match(stanza)) continue;
            Runnable r = new Runnable() {
                public void run() {
                    try {
                        module.processElement(stanza);
                    } catch (Exception e) {
                        LOG.log(Level.WARNING, "module failed on " + stanza.getAsString(), e);
                    }
                }
            };
            if (executor != null) executor.execute(r);
            else r.run();
        }
    }
}
