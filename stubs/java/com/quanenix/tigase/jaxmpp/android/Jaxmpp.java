// Replacement for the relocated Tigase JaXMPP client library: the client: the connector, the registered modules that get the incoming stanzas, and the listeners.
package com.quanenix.tigase.jaxmpp.android;

import com.quanenix.tigase.jaxmpp.core.client.Connector;
import com.quanenix.tigase.jaxmpp.core.client.PacketWriter;
import com.quanenix.tigase.jaxmpp.core.client.SessionObject;
import com.quanenix.tigase.jaxmpp.core.client.XmppModulesManager;
import com.quanenix.tigase.jaxmpp.core.client.exceptions.JaxmppException;
import com.quanenix.tigase.jaxmpp.core.client.observer.BaseEvent;
import com.quanenix.tigase.jaxmpp.core.client.observer.EventType;
import com.quanenix.tigase.jaxmpp.core.client.observer.Listener;
import com.quanenix.tigase.jaxmpp.core.client.observer.Observable;
import com.quanenix.tigase.jaxmpp.core.client.observer.ObservableFactory;
import com.quanenix.tigase.jaxmpp.core.client.xml.Element;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.modules.AbstractStanzaModule;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;

import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Unlike the JaXMPP client, which registers its standard modules and can choose among connectors,
 * this has one plain TCP connector and registers only MucModule itself.
 */
public class Jaxmpp {
    private static final Logger LOG = Logger.getLogger(Jaxmpp.class.getName());
    private final Observable observable = ObservableFactory.instance(null);
    private final SessionObject sessionObject;
    private final Connector connector;
    private final XmppModulesManager modulesManager = new XmppModulesManager();
    private final PacketWriter writer;
    private Executor executor;

    public Jaxmpp(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
        this.connector = new Connector(observable, sessionObject) {
            @Override
            protected void onStanza(Element stanza) {
                process(stanza);
            }
        };
        writer = new PacketWriter() {
            public void write(Element stanza) throws JaxmppException {
                connector.send(stanza);
            }
        };
        modulesManager.register(new MucModule(observable, sessionObject, writer));
    }

    /** Where the caller registers its modules (the core MucModule is there from the start). */
    public XmppModulesManager getModulesManager() {
        return modulesManager;
    }

    public Observable getObservable() {
        return observable;
    }

    public PacketWriter getWriter() {
        return writer;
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
        for (final AbstractStanzaModule<?> module : modulesManager.findModules(stanza)) {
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
