// Replacement for the relocated Tigase JaXMPP client library: the client's checked exception.
package com.quanenix.tigase.jaxmpp.core.client.exceptions;

public class JaxmppException extends Exception {
    private static final long serialVersionUID = 1L;

    public JaxmppException(String message) {
        super(message);
    }

    public JaxmppException(String message, Throwable cause) {
        super(message, cause);
    }
}
