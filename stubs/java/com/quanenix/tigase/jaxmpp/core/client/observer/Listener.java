// Replacement for the relocated Tigase JaXMPP client library: receives the events of the types it was added for.
package com.quanenix.tigase.jaxmpp.core.client.observer;

import com.quanenix.tigase.jaxmpp.core.client.exceptions.JaxmppException;

public interface Listener<E extends BaseEvent> {
    void handleEvent(E be) throws JaxmppException;
}
