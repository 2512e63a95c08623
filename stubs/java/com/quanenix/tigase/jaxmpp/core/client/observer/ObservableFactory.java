// Replacement for the relocated Tigase JaXMPP client library: makes an observable whose events also reach its parent.
package com.quanenix.tigase.jaxmpp.core.client.observer;

public class ObservableFactory {
    public static Observable instance(Observable parent) {
        return new Observable(parent);
    }
}
