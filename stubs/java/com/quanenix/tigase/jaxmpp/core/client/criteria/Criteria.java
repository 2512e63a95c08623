// Replacement for the relocated Tigase JaXMPP client library: decides which module gets a stanza.
package com.quanenix.tigase.jaxmpp.core.client.criteria;

import com.quanenix.tigase.jaxmpp.core.client.xml.Element;

public interface Criteria {
    Criteria add(Criteria criteria);

    boolean match(Element element);
}
