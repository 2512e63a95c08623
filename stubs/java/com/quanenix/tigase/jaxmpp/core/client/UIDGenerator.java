// Replacement for the relocated Tigase JaXMPP client library: unique stanza ids.
package com.quanenix.tigase.jaxmpp.core.client;

import java.util.concurrent.atomic.AtomicLong;

public class UIDGenerator {
    private static final String PREFIX = Long.toString(System.currentTimeMillis(), 36);
    private static final AtomicLong COUNTER = new AtomicLong();

    public static String next() {
        return PREFIX + "-" + COUNTER.incrementAndGet();
    }
}
