// Replacement for the relocated Tigase JaXMPP client library: a group chat room.
package com.quanenix.tigase.jaxmpp.core.client.xmpp.modules.muc;

import com.quanenix.tigase.jaxmpp.core.client.BareJID;

public class Room {
    private final BareJID roomJid;

    public Room(BareJID roomJid) {
        this.roomJid = roomJid;
    }

    public BareJID getRoomJid() {
        return roomJid;
    }
}
