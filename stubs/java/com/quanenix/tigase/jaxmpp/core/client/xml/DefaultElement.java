// Replacement for the relocated Tigase JaXMPP client library: the element implementation, with its XML text form.
package com.quanenix.tigase.jaxmpp.core.client.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An XML element with attributes in insertion order, children and text; xmlns is stored as an
 * ordinary attribute. The protected constructor shares all state, so a Stanza can wrap an existing
 * element. getAsString escapes text and attribute values and writes the text before the children.
 */
public class DefaultElement implements Element {
    private final String name;
    private final Map<String, String> attributes;
    private final List<Element> children;
    private StringBuilder value;

    public DefaultElement(String name) {
        this(name, null, null);
    }

    public DefaultElement(String name, String value, String xmlns) {
        this.name = name;
        this.attributes = new LinkedHashMap<String, String>();
        this.children = new ArrayList<Element>();
        if (value != null) this.value = new StringBuilder(value);
        if (xmlns != null) attributes.put("xmlns", xmlns);
    }

    /** A view of the same element (shares attributes, children and text). */
    protected DefaultElement(DefaultElement element) {
        this.name = element.name;
        this.attributes = element.attributes;
        this.children = element.children;
        this.value = element.value == null ? (element.value = new StringBuilder()) : element.value;
    }

    public String getName() {
        return name;
    }

    public synchronized String getAttribute(String name) {
        return attributes.get(name);
    }

    public synchronized void setAttribute(String name, String value) {
        if (value == null) attributes.remove(name);
        else attributes.put(name, value);
    }

    public String getXMLNS() {
        return getAttribute("xmlns");
    }

    public synchronized String getValue() {
        return value == null || value.length() == 0 ? null : value.toString();
    }

    public synchronized void setValue(String text) {
        if (value == null) value = new StringBuilder();
        value.setLength(0);
        if (text != null) value.append(text);
    }

    /** Adds text read from the stream. */
    public synchronized void appendValue(String text) {
        if (value == null) value = new StringBuilder();
        value.append(text);
    }

    public synchronized Element addChild(Element child) {
        children.add(child);
        return child;
    }

    public synchronized List<Element> getChildren() {
        return new ArrayList<Element>(children);
    }

    public Element getFirstChild(String name) {
        for (Element c : getChildren()) if (c.getName().equals(name)) return c;
        return null;
    }

    public Element getChildrenNS(String name, String xmlns) {
        for (Element c : getChildren()) if (c.getName().equals(name) && xmlns.equals(c.getXMLNS())) return c;
        return null;
    }

    public synchronized String getAsString() {
        StringBuilder sb = new StringBuilder("<").append(name);
        for (Map.Entry<String, String> a : attributes.entrySet()) sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
        String text = getValue();
        if (children.isEmpty() && text == null) return sb.append("/>").toString();
        sb.append('>');
        if (text != null) sb.append(escape(text));
        for (Element c : children) sb.append(c.getAsString());
        return sb.append("</").append(name).append('>').toString();
    }

    @Override
    public String toString() {
        return getAsString();
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
