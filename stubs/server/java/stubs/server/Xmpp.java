// Replacement of the IM push server: XMPP on port 5222 (SASL PLAIN with the verify token, resource bind), pushes as broadcast iqs.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

class Xmpp {
    static final String DOMAIN = "xmpp.example";
    private final Map<Integer, List<Conn>> online = new ConcurrentHashMap<>();

    Xmpp(final ServerSocket server) {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    final Socket s = server.accept();
                    Thread c = new Thread(() -> new Conn(s).run(), "xmpp-conn");
                    c.setDaemon(true);
                    c.start();
                } catch (Exception e) { Backend.log("xmpp accept: " + e); return; }
            }
        }, "xmpp-accept");
        t.setDaemon(true);
        t.start();
    }

    /** Sends the MsgItem JSON to every bound session of the user; true if one was online. */
    boolean push(int userId, long mid, JSONObject msgItem) {
        List<Conn> cs = online.get(userId);
        if (cs == null || cs.isEmpty()) return false;
        for (Conn c : cs)
            c.write("<iq type='set' id='push" + mid + "' from='" + DOMAIN + "' to='" + c.jid + "'><broadcast xmlns='http://tigase.org/protocol/broadcast'><body>"
                    + esc(JSON.toJSONString(msgItem, SerializerFeature.DisableCircularReferenceDetect)) + "</body></broadcast></iq>");
        return true;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    private class Conn {
        final Socket s;
        OutputStream out;
        int user;
        boolean authed;
        String jid;

        Conn(Socket s) { this.s = s; }

        synchronized void write(String x) {
            try { out.write(x.getBytes(StandardCharsets.UTF_8)); out.flush(); } catch (Exception e) { close(); }
        }

        void close() {
            List<Conn> cs = online.get(user);
            if (cs != null) cs.remove(this);
            try { s.close(); } catch (Exception ignored) { }
        }

        /** Splits the stream into stream headers and whole top-level stanzas. */
        void run() {
            try {
                out = s.getOutputStream();
                Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
                StringBuilder stanza = new StringBuilder();
                int depth = 0, c;
                while ((c = in.read()) >= 0) {
                    if (c != '<') { if (depth > 0) stanza.append((char) c); continue; }
                    StringBuilder tag = new StringBuilder("<");
                    char q = 0;
                    while ((c = in.read()) >= 0) {
                        tag.append((char) c);
                        if (q != 0) { if (c == q) q = 0; } else if (c == '"' || c == '\'') q = (char) c; else if (c == '>') break;
                    }
                    String t = tag.toString();
                    // Processing instructions, comments and doctype declarations are skipped
                    // silently here, whereas an XMPP server must reject such restricted XML in a
                    // stream with a stream error.
                    if (t.startsWith("<?") || t.startsWith("<!")) continue;
                    if (t.startsWith("</stream:stream")) { write("</stream:stream>"); break; }
                    if (t.startsWith("<stream:stream")) { open(); continue; }
                    stanza.append(t);
                    if (t.startsWith("</")) depth--; else if (!t.endsWith("/>")) depth++;
                    if (depth == 0) { stanza(stanza.toString()); stanza.setLength(0); }
                }
            } catch (Exception e) {
                Backend.log("xmpp connection: " + e);
            }
            close();
        }

        void open() {
            write("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='s"
                    + Api.seq() + "' from='" + DOMAIN + "' version='1.0' xml:lang='en'><stream:features>"
                    + (authed ? "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>"
                    : "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>")
                    + "</stream:features>");
        }

        void stanza(String x) throws Exception {
            Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(x.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            String name = e.getTagName(), id = e.getAttribute("id"), type = e.getAttribute("type");
            if (name.equals("auth")) {
                String[] a = new String(Base64.getDecoder().decode(e.getTextContent().trim()), StandardCharsets.UTF_8).split("\0", -1);
                String local = a.length > 1 ? a[1].replaceAll("@.*", "") : "";
                JSONObject u = a.length > 2 ? Backend.api.tokenUser(a[2]) : null;
                if (u != null && local.equals("p" + u.getIntValue("id"))) {
                    authed = true;
                    user = u.getIntValue("id");
                    write("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
                } else {
                    write("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
                    Backend.log("xmpp: refused " + local);
                }
            } else if (name.equals("iq") && authed) {
                Element child = first(e);
                if (type.equals("result") || type.equals("error") || e.getAttribute("to").startsWith("amp@")) return;
                String body = "";
                if (child != null && child.getTagName().equals("bind")) {
                    Element res = first(child);
                    // A requested resource is taken as given, with no check for another session
                    // already bound under the same full JID, where an XMPP server resolves such a
                    // conflict.
                    jid = "p" + user + "@" + DOMAIN + "/" + (res != null && !res.getTextContent().trim().isEmpty() ? res.getTextContent().trim() : "r" + Api.seq());
                    online.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>()).add(this);
                    body = "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + esc(jid) + "</jid></bind>";
                    Backend.log("xmpp: bound " + jid);
                }
                // Every other get or set iq, whatever its payload, gets an empty result in this
                // stub; an XMPP server answers a payload it does not support with an error
                // instead.
                write("<iq type='result' id='" + esc(id) + "' from='" + DOMAIN + "'" + (jid != null ? " to='" + esc(jid) + "'" : "") + ">" + body + "</iq>");
            } else if (!authed) {
                write("<stream:error><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
                close();
            }
        }

        Element first(Element e) {
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) return (Element) n;
            return null;
        }
    }
}
