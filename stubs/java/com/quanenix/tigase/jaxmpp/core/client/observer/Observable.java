// Replacement for the relocated Tigase JaXMPP client library: keeps listeners per event type and hands each fired event to them, then to the parent.
package com.quanenix.tigase.jaxmpp.core.client.observer;

import com.quanenix.tigase.jaxmpp.core.client.exceptions.JaxmppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps listeners per event type. Firing copies the list under the lock, calls each listener
 * outside it, then hands the event to the parent.
 */
public class Observable {
    private final Observable parent;
    private final Map<EventType, List<Listener>> listeners = new HashMap<EventType, List<Listener>>();

    public Observable(Observable parent) {
        this.parent = parent;
    }

    public synchronized void addListener(EventType type, Listener<? extends BaseEvent> listener) {
        List<Listener> l = listeners.get(type);
        if (l == null) listeners.put(type, l = new ArrayList<Listener>());
        l.add(listener);
    }

    public synchronized void removeListener(EventType type, Listener<? extends BaseEvent> listener) {
        List<Listener> l = listeners.get(type);
        if (l != null) l.remove(listener);
    }

    public void fireEvent(BaseEvent event) throws JaxmppException {
        fireEvent(event.getType(), event);
    }

    @SuppressWarnings("unchecked")
    public void fireEvent(EventType type, BaseEvent event) throws JaxmppException {
        List<Listener> l;
        synchronized (this) {
            l = listeners.containsKey(type) ? new ArrayList<Listener>(listeners.get(type)) : new ArrayList<Listener>();
        }
        for (Listener listener : l) listener.handleEvent(event);
        if (parent != null) parent.fireEvent(type, event);
    }
}
