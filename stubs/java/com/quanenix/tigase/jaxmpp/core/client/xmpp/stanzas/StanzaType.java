// Replacement for the relocated Tigase JaXMPP client library: the stanza types, with the server's group chat type gchatv2.
package com.quanenix.tigase.jaxmpp.core.client.xmpp.stanzas;

public enum StanzaType {
    chat, error, gchatv2, groupchat, headline, normal, get, set, result, unavailable
}
