// Replacement for the relocated Tigase JaXMPP client library: matches an element by name and namespace, then a child by the added criteria.
package com.quanenix.tigase.jaxmpp.core.client.criteria;

import com.quanenix.tigase.jaxmpp.core.client.xml.Element;

/**
 * Matches an element by name and namespace, where null matches any. Added criteria form a chain
 * that must match some direct child.
 */
public class ElementCriteria implements Criteria {
    private final String name;
    private final String xmlns;
    private Criteria next;

    protected ElementCriteria(String name, String xmlns) {
        this.name = name;
        this.xmlns = xmlns;
    }

    public static ElementCriteria name(String name) {
        return new ElementCriteria(name, null);
    }

    public static ElementCriteria name(String name, String xmlns) {
        return new ElementCriteria(name, xmlns);
    }

    @Override
    public Criteria add(Criteria criteria) {
        if (next == null) next = criteria;
        else next.add(criteria);
        return this;
    }

    @Override
    public boolean match(Element element) {
        if (name != null && !name.equals(element.getName())) return false;
        if (xmlns != null && !xmlns.equals(element.getXMLNS())) return false;
        if (next == null) return true;
        for (Element child : element.getChildren()) {
            if (next.match(child)) return true;
        }
        return false;
    }
}
