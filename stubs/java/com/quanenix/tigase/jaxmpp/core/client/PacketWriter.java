// Replacement for the relocated Tigase JaXMPP client library: writes a stanza to the stream.
package com.quanenix.tigase.jaxmpp.core.client;

import com.quanenix.tigase.jaxmpp.core.client.exceptions.JaxmppException;
import com.quanenix.tigase.jaxmpp.core.client.xml.Element;

public interface PacketWriter {
    void write(Element stanza) throws JaxmppException;
}
