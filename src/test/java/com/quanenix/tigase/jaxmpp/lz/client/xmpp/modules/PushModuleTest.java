/*
 * Walks the server push path through the jaxmpp client. It starts the backend and logs a teacher
 * and a parent in over HTTP to get their verify tokens. It then tries an XMPP login as p101 with
 * the parent's token, which must be refused, and logs in again with the teacher's token. Before
 * that second login it registers a PushModule and a listener that queues each push body. Finally
 * the parent sends an IM over HTTP, and the test waits for the push and checks its text.
 */
package com.quanenix.tigase.jaxmpp.lz.client.xmpp.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanenix.tigase.jaxmpp.android.Jaxmpp;
import com.quanenix.tigase.jaxmpp.core.client.BareJID;
import com.quanenix.tigase.jaxmpp.core.client.SessionObject;
import com.quanenix.tigase.jaxmpp.core.client.exceptions.JaxmppException;
import com.quanenix.tigase.jaxmpp.core.client.observer.BaseEvent;
import com.quanenix.tigase.jaxmpp.core.client.observer.Listener;
import com.quanenix.tigase.jaxmpp.j2se.J2SESessionObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.Backend;

/** I7 at the XMPP layer: the server's push reaches PushModule's listeners over the client (jaxmpp replacement); a wrong token is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushModuleTest {

    @Test
    public void pushOfAnImMessageReachesThePushModuleListener() throws Exception {
        Backend.start();
        // post unwraps the "data" object, so getString reads "verify" straight from the login
        // answer; that token later serves as the XMPP password.
        String teacher = post("http://api.school.example/user/login", "mobile=13800000101&password=123456").getString("verify");
        String parent = post("http://api.school.example/user/login", "mobile=13900000202&password=123456").getString("verify");
        SessionObject session = new J2SESessionObject();
        session.setUserProperty("userBareJid", BareJID.bareJIDInstance("p101", "xmpp.example"));
        session.setUserProperty("resource", "p101");
        session.setUserProperty("password", parent);
        // fail() throws an AssertionError, which is not a JaxmppException, so a login that wrongly
        // succeeds escapes this catch and fails the test.
        try {
            new Jaxmpp(session).login(true);
            fail("another user's token must be refused");
        } catch (JaxmppException expected) {
        }

        session.setUserProperty("password", teacher);
        Jaxmpp client = new Jaxmpp(session);
        // The module is built on this client's observable, which is why its PushReceived events
        // reach the listener added through client.addListener below.
        client.getModulesManager().register(new PushModule(client.getObservable(), session, client.getWriter()));
        // The queue holds 4 bodies; add throws IllegalStateException if more than 4 pushes arrive
        // before one is taken.
        final BlockingQueue<String> bodies = new ArrayBlockingQueue<String>(4);
        client.addListener(PushModule.PushReceived, new Listener() {
            public void handleEvent(BaseEvent event) {
                bodies.add(((PushModule.PushEvent) event).getPush().getBody());
            }
        });
        client.login(true);
        // The form value "Rain+%26+boots" decodes to "Rain & boots". The assertion expects exactly
        // that text, so the ampersand must survive the whole trip through the server and the XMPP
        // stanza.
        post("http://p.im-host.example/sms/send", "verify=" + parent + "&to_id=101&to_type=21&to_objid=0&objid=301&content_type=1&content=Rain+%26+boots");
        // poll gives null after 10 s with no push. disconnect runs before the assertions, so a
        // missing push still closes the connection.
        String body = bodies.poll(10, TimeUnit.SECONDS);
        client.disconnect();
        assertNotNull("no push within 10 s", body);
        assertEquals("Rain & boots", JSON.parseObject(body).getJSONObject("content").getString("text"));
    }

    /**
     * Writes the form as UTF-8 and reads the whole answer. It returns "data" when that field is a
     * JSON object, and otherwise the full answer, such as an error carrying err_code.
     */
    private static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at end of stream, which ends the loop; with a 4096-byte buffer it does
        // not return 0.
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        JSONObject answer = JSON.parseObject(b.toString("UTF-8"));
        return answer.get("data") instanceof JSONObject ? answer.getJSONObject("data") : answer;
    }
}
