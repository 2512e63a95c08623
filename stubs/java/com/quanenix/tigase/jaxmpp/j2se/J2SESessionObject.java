// Replacement for the relocated Tigase JaXMPP client library: the session object of the Java SE flavour.
package com.quanenix.tigase.jaxmpp.j2se;

import com.quanenix.tigase.jaxmpp.core.client.SessionObject;

public class J2SESessionObject extends SessionObject {
}
