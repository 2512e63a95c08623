// Replacement for the relocated Tigase JaXMPP client library: the registered modules, and which of them an incoming stanza goes to.
package com.quanenix.tigase.jaxmpp.core.client;

import com.quanenix.tigase.jaxmpp.core.client.xml.Element;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.modules.AbstractStanzaModule;

import java.util.ArrayList;
import java.util.List;

public class XmppModulesManager {
    private final List<AbstractStanzaModule<?>> modules = new ArrayList<AbstractStanzaModule<?>>();

    public synchronized <T extends AbstractStanzaModule<?>> T register(T module) {
        modules.add(module);
        return module;
    }

    /** Every module whose criteria match the stanza. */
    public synchronized List<AbstractStanzaModule<?>> findModules(Element stanza) {
        List<AbstractStanzaModule<?>> found = new ArrayList<AbstractStanzaModule<?>>();
        for (AbstractStanzaModule<?> m : modules) if (m.getCriteria().match(stanza)) found.add(m);
        return found;
    }
}
