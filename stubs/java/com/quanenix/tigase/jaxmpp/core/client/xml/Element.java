// Replacement for the relocated Tigase JaXMPP client library: an XML element of the stream (xmlns is kept as an ordinary attribute).
package com.quanenix.tigase.jaxmpp.core.client.xml;

import java.util.List;

public interface Element {
    String getName();

    String getAttribute(String name);

    void setAttribute(String name, String value);

    String getXMLNS();

    String getValue();

    void setValue(String value);

    Element addChild(Element child);

    List<Element> getChildren();

    Element getFirstChild(String name);

    Element getChildrenNS(String name, String xmlns);

    String getAsString();
}
