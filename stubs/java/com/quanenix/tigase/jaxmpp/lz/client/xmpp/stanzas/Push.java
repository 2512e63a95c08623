// Replacement for the relocated Tigase JaXMPP client library: the server's push, an iq with a broadcast child carrying a body.
package com.quanenix.tigase.jaxmpp.lz.client.xmpp.stanzas;

import com.quanenix.tigase.jaxmpp.core.client.xml.Element;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.stanzas.IQ;

public class Push extends IQ {

    public Push(IQ iq) {
        super(iq);
    }

    public static Push create() {
        return new Push(IQ.create());
    }

    /** The text of broadcast/body. */
    public String getBody() {
        Element b = getChildrenNS("broadcast", "http://tigase.org/protocol/broadcast");
        Element body = b == null ? null : b.getFirstChild("body");
        return body == null ? null : body.getValue();
    }
}
