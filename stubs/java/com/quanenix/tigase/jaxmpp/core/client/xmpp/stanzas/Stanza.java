// Replacement for the relocated Tigase JaXMPP client library: a top-level stanza with its addressing attributes.
package com.quanenix.tigase.jaxmpp.core.client.xmpp.stanzas;

import com.quanenix.tigase.jaxmpp.core.client.JID;
import com.quanenix.tigase.jaxmpp.core.client.xml.DefaultElement;

/**
 * Adds typed access to the addressing attributes. getType gives null when the type is missing or
 * is not a StanzaType name.
 */
public class Stanza extends DefaultElement {

    public Stanza(String name) {
        super(name);
    }

    protected Stanza(Stanza stanza) {
        super(stanza);
    }

    /** The stanza class for an element name read from the stream. */
    public static Stanza create(String name) {
        if (name.equals("message")) return new Message();
        if (name.equals("iq")) return new IQ();
        if (name.equals("presence")) return new Presence();
        return new Stanza(name);
    }

    public JID getFrom() {
        String from = getAttribute("from");
        return from == null ? null : JID.jidInstance(from);
    }

    public JID getTo() {
        String to = getAttribute("to");
        return to == null ? null : JID.jidInstance(to);
    }

    public void setTo(JID to) {
        setAttribute("to", to == null ? null : to.toString());
    }

    public String getId() {
        return getAttribute("id");
    }

    public void setId(String id) {
        setAttribute("id", id);
    }

    public StanzaType getType() {
        String type = getAttribute("type");
        try {
            return type == null ? null : StanzaType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void setType(StanzaType type) {
        setAttribute("type", type == null ? null : type.name());
    }
}
