// Replacement for the relocated Tigase JaXMPP client library: the stream error conditions (RFC 6120 4.9.3).
package com.quanenix.tigase.jaxmpp.core.client.connector;

public enum StreamError {
    bad_format, conflict, connection_timeout, host_unknown, not_authorized, policy_violation, system_shutdown, undefined_condition;

    public static StreamError of(String elementName) {
        try {
            return valueOf(elementName.replace('-', '_'));
        } catch (IllegalArgumentException e) {
            return undefined_condition;
        }
    }
}
