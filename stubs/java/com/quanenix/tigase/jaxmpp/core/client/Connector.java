// Replacement for the relocated Tigase JaXMPP client library: the TCP connection (stream, SASL PLAIN, resource bind), reading and writing stanzas, keepalive.
package com.quanenix.tigase.jaxmpp.core.client;

import android.util.Base64;
import android.util.Xml;

import com.quanenix.tigase.jaxmpp.core.client.connector.StreamError;
import com.quanenix.tigase.jaxmpp.core.client.exceptions.JaxmppException;
import com.quanenix.tigase.jaxmpp.core.client.observer.BaseEvent;
import com.quanenix.tigase.jaxmpp.core.client.observer.EventType;
import com.quanenix.tigase.jaxmpp.core.client.observer.Observable;
import com.quanenix.tigase.jaxmpp.core.client.xml.DefaultElement;
import com.quanenix.tigase.jaxmpp.core.client.xml.Element;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import com.quanenix.tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A cut-down JaXMPP socket connector with no StartTLS, no DNS SRV lookup, SASL PLAIN only and no
 * session-establishment step. It connects straight to the JID's domain on port 5222, binds a
 * resource, then reads stanzas on a daemon thread and hands them to onStanza.
 */
public abstract class Connector {

    public enum State {
        connecting, connected, disconnecting, disconnected
    }

    public static class ConnectorEvent extends BaseEvent {
        private static final long serialVersionUID = 1L;
        private StreamError streamError;

        public ConnectorEvent(EventType type, SessionObject sessionObject) {
            super(type, sessionObject);
        }

        public StreamError getStreamError() {
            return streamError;
        }

        public void setStreamError(StreamError streamError) {
            this.streamError = streamError;
        }

        @Override
        public String toString() {
            return (getType() == StreamTerminated ? "stream terminated" : "state changed") + (streamError == null ? "" : ": " + streamError);
        }
    }

    public static final EventType StateChanged = new EventType();
    public static final EventType StreamTerminated = new EventType();
    public static final String STAGE_KEY = "CONNECTOR#STAGE_KEY";
    public static final int PORT = 5222;
    private static final Logger LOG = Logger.getLogger(Connector.class.getName());

    private final Observable observable;
    private final SessionObject sessionObject;
    private Socket socket;
    private Writer out;
    private Reader in;
    private XmlPullParser parser;
    private volatile long lastReceiveTime;
    private volatile boolean stopping;

    public Connector(Observable observable, SessionObject sessionObject) {
        this.observable = observable;
        this.sessionObject = sessionObject;
    }

    /** Hands an incoming stanza on (to the modules). */
    protected abstract void onStanza(Element stanza);

    /** When data last arrived from the server. */
    public long getLastRecviceTime() {
        return lastReceiveTime;
    }

    /** Sends an XMPP ping (XEP-0199); the server's answer counts as received data. */
    public void keepalive() throws JaxmppException {
        IQ ping = IQ.create();
        ping.setType(StanzaType.get);
        ping.setId(UIDGenerator.next());
        ping.addChild(new DefaultElement("ping", null, "urn:xmpp:ping"));
        send(ping);
    }

    public void send(Element stanza) throws JaxmppException {
        write(stanza.getAsString());
    }

    private synchronized void write(String text) throws JaxmppException {
        if (out == null) throw new JaxmppException("not connected");
        try {
            out.write(text);
            out.flush();
        } catch (IOException e) {
            throw new JaxmppException("write failed: " + e, e);
        }
    }

    /**
     * Connects to the domain of the session's userBareJid on port 5222, authenticates with SASL PLAIN
     * (local part and password) and binds the resource; then reads stanzas on a thread of its own.
     */
    public void start() throws JaxmppException {
        BareJID user = (BareJID) sessionObject.getProperty("userBareJid");
        String password = (String) sessionObject.getProperty("password");
        String resource = (String) sessionObject.getProperty("resource");
        stopping = false;
        setState(State.connecting);
        try {
            Socket s = new Socket();
            synchronized (this) {
                socket = s;
            }
            s.connect(new InetSocketAddress(user.getDomain(), PORT), 30000);
            s.setSoTimeout(30000);
            lastReceiveTime = System.currentTimeMillis();
            in = new FilterReader(new InputStreamReader(s.getInputStream(), "UTF-8")) {
                @Override
                public int read(char[] buf, int off, int len) throws IOException {
                    int n = super.read(buf, off, len);
                    lastReceiveTime = System.currentTimeMillis();
                    return n;
                }
            };
            synchronized (this) {
                out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
            }
            openStream(user.getDomain());
            Element features = readStanza();
            // PLAIN is sent without checking that the server lists it, whereas the library picks a
            // mechanism from the offered list.
            if (features == null || features.getFirstChild("mechanisms") == null) throw new JaxmppException("no SASL offered");
            String plain = "\0" + user.getLocalpart() + "\0" + password;
            write("<auth xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\" mechanism=\"PLAIN\">"
                    + Base64.encodeToString(plain.getBytes("UTF-8"), Base64.NO_WRAP) + "</auth>");
            Element answer = readStanza();
            if (answer == null || !answer.getName().equals("success")) throw new JaxmppException("not-authorized");
            openStream(user.getDomain());
            // The features sent after the stream restart are read and thrown away, so no session
            // IQ is sent, as the library does when the server offers one.
            readStanza();
            IQ bind = IQ.create();
            bind.setType(StanzaType.set);
            bind.setId(UIDGenerator.next());
            bind.addChild(new DefaultElement("bind", null, "urn:ietf:params:xml:ns:xmpp-bind")).addChild(new DefaultElement("resource", resource, null));
            send(bind);
            Element bound = readStanza();
            Element jid = bound == null || bound.getFirstChild("bind") == null ? null : bound.getFirstChild("bind").getFirstChild("jid");
            if (!"result".equals(bound == null ? null : bound.getAttribute("type")) || jid == null) throw new JaxmppException("resource bind failed");
            sessionObject.setProperty("BIND#BINDED_RESOURCE_JID", JID.jidInstance(jid.getValue()));
            s.setSoTimeout(0);
        } catch (IOException e) {
            close();
            setState(State.disconnected);
            throw new JaxmppException("connection failed: " + e, e);
        } catch (XmlPullParserException e) {
            close();
            setState(State.disconnected);
            throw new JaxmppException("bad stream: " + e, e);
        } catch (JaxmppException e) {
            close();
            setState(State.disconnected);
            throw e;
        }
        setState(State.connected);
        Thread reader = new Thread("xmpp-reader") {
            @Override
            public void run() {
                readLoop();
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    /** Closes the stream and the socket. */
    public void stop() throws JaxmppException {
        stopping = true;
        setState(State.disconnecting);
        try {
            write("</stream:stream>");
        } catch (JaxmppException ignored) {
        }
        close();
        setState(State.disconnected);
    }

    private void readLoop() {
        StreamError error = null;
        try {
            Element e;
            while ((e = readStanza()) != null) {
                if (e.getName().equals("stream:error")) {
                    for (Element c : e.getChildren()) if (!c.getName().equals("text")) error = StreamError.of(c.getName());
                    break;
                }
                onStanza(e);
            }
        } catch (Exception e) {
            if (!stopping) LOG.log(Level.INFO, "xmpp stream broke", e);
        }
        close();
        if (!stopping) {
            ConnectorEvent event = new ConnectorEvent(StreamTerminated, sessionObject);
            event.setStreamError(error);
            fire(event);
            setState(State.disconnected);
        }
    }

    private synchronized void close() {
        out = null;
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }

    private void openStream(String domain) throws JaxmppException, XmlPullParserException, IOException {
        write("<?xml version=\"1.0\"?><stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" to=\""
                + domain + "\" version=\"1.0\">");
        parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in);
        int t;
        while ((t = parser.next()) != XmlPullParser.START_TAG) {
            if (t == XmlPullParser.END_DOCUMENT) throw new IOException("stream closed");
        }
        if (!parser.getName().equals("stream:stream")) throw new IOException("no stream: " + parser.getName());
    }

    /** The next whole element under the stream root; null when the stream ends. */
    private Element readStanza() throws XmlPullParserException, IOException {
        Deque<DefaultElement> open = new ArrayDeque<DefaultElement>();
        while (true) {
            int t = parser.next();
            if (t == XmlPullParser.END_DOCUMENT) return null;
            if (t == XmlPullParser.START_TAG) {
                DefaultElement e = open.isEmpty() ? Stanza.create(parser.getName()) : new DefaultElement(parser.getName());
                for (int i = 0; i < parser.getAttributeCount(); i++) e.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
                if (!open.isEmpty()) open.peek().addChild(e);
                open.push(e);
            } else if (t == XmlPullParser.TEXT && !open.isEmpty()) {
                open.peek().appendValue(parser.getText());
            } else if (t == XmlPullParser.END_TAG) {
                if (open.isEmpty()) return null;
                DefaultElement e = open.pop();
                if (open.isEmpty()) return e;
            }
        }
    }

    private void setState(State state) {
        synchronized (sessionObject) {
            if (sessionObject.getProperty(STAGE_KEY) == state) return;
            sessionObject.setProperty(STAGE_KEY, state);
        }
        fire(new ConnectorEvent(StateChanged, sessionObject));
    }

    private void fire(BaseEvent event) {
        try {
            observable.fireEvent(event);
        } catch (JaxmppException e) {
            LOG.log(Level.WARNING, "listener failed", e);
        }
    }
}
