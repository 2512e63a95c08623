// Replacement for the relocated Tigase JaXMPP client library: the base of all events.
package com.quanenix.tigase.jaxmpp.core.client.observer;

import com.quanenix.tigase.jaxmpp.core.client.SessionObject;

import java.io.Serializable;

public class BaseEvent implements Serializable {
    private static final long serialVersionUID = 1L;
    private final EventType type;
    private final transient SessionObject sessionObject;

    public BaseEvent(EventType type, SessionObject sessionObject) {
        this.type = type;
        this.sessionObject = sessionObject;
    }

    public EventType getType() {
        return type;
    }

    public SessionObject getSessionObject() {
        return sessionObject;
    }
}
