// Replacement for the relocated Tigase JaXMPP client library: the iq stanza.
package com.quanenix.tigase.jaxmpp.core.client.xmpp.stanzas;

public class IQ extends Stanza {

    public IQ() {
        super("iq");
    }

    protected IQ(IQ stanza) {
        super(stanza);
    }

    public static IQ create() {
        return new IQ();
    }
}
