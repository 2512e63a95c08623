// Replacement for the relocated Tigase JaXMPP client library: an event kind, compared by identity.
package com.quanenix.tigase.jaxmpp.core.client.observer;

import java.io.Serializable;

public class EventType implements Serializable {
    private static final long serialVersionUID = 1L;
}
