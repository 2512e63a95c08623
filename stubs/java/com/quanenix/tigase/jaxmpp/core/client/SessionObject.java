// Replacement for the relocated Tigase JaXMPP client library: the properties of one session (user address, password, resource, connector state).
package com.quanenix.tigase.jaxmpp.core.client;

import java.util.HashMap;
import java.util.Map;

public class SessionObject {
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public synchronized void setUserProperty(String key, Object value) {
        properties.put(key, value);
    }

    public synchronized void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    public synchronized Object getProperty(String key) {
        return properties.get(key);
    }
}
