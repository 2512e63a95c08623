// Replacement for the relocated Tigase JaXMPP client library: the message stanza.
package com.quanenix.tigase.jaxmpp.core.client.xmpp.stanzas;

public class Message extends Stanza {

    public Message() {
        super("message");
    }

    protected Message(Message stanza) {
        super(stanza);
    }

    public static Message create() {
        return new Message();
    }
}
