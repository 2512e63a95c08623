// Replacement for the relocated Tigase JaXMPP client library: the presence stanza.
package com.quanenix.tigase.jaxmpp.core.client.xmpp.stanzas;

public class Presence extends Stanza {

    public Presence() {
        super("presence");
    }

    protected Presence(Presence stanza) {
        super(stanza);
    }

    public static Presence create() {
        return new Presence();
    }
}
