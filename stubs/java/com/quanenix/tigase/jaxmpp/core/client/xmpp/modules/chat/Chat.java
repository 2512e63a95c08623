// Replacement for the relocated Tigase JaXMPP client library: a one-to-one conversation with a JID.
package com.quanenix.tigase.jaxmpp.core.client.xmpp.modules.chat;

import com.quanenix.tigase.jaxmpp.core.client.JID;

public class Chat {
    private final JID jid;

    public Chat(JID jid) {
        this.jid = jid;
    }

    public JID getJid() {
        return jid;
    }
}
