/*
 * Drives the backend with raw HTTP and a raw XMPP socket, with no client library. The backend is
 * started once per class. A parent logs in, is refused with a wrong password or an unknown token,
 * and reads a notice thread. The parent then posts a multipart picture and reads it back byte for
 * byte from the feed's URL. Last, a socket session as p101 (teacher token) authenticates and
 * binds. A message the parent sends over HTTP must then arrive there as a broadcast iq with the
 * same text and mid.
 */
package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.Backend;

/** The replacement servers as a new user meets them: plain HTTP by the app's host names, and an XMPP socket. */
public class BackendFlowTest {
    private static final String API = "http://api.school.example/";

    @BeforeClass
    public static void start() { Backend.start(); }

    @Test
    public void parentLogsInReadsNoticesPostsAPictureAndGetsAPush() throws Exception {
        // Error codes are checked exactly: 1001 for a wrong password here, and 9003 below for an
        // unknown verify token.
        assertEquals(1001, post(API + "user/login", "mobile=13900000202&password=wrong").getIntValue("err_code"));
        JSONObject login = post(API + "user/login", "mobile=13900000202&password=123456");
        assertEquals(0, login.getIntValue("err_code"));
        String verify = login.getJSONObject("data").getString("verify");
        assertEquals(9003, post(API + "notice/index", "verify=nonsense&child_id=301").getIntValue("err_code"));

        // The check is a substring test on the serialized JSON, so it relies on toJSONString
        // writing "name":"Li Wei" with no spaces.
        String threads = post(API + "notice/index", "verify=" + verify + "&child_id=301").getJSONObject("data").toJSONString();
        assertTrue(threads, threads.contains("\"name\":\"Li Wei\""));
        String notices = post(API + "notice/thread", "verify=" + verify + "&child_id=301&from_id=101&from_type=1").getJSONObject("data").toJSONString();
        assertTrue(notices, notices.contains("Parents' meeting on Thursday at 18:00 in room 204."));

        String b = "b0undary", png = "\u0089PNG fake picture bytes";
        // pic_seqs names "snow.png", and the file part below uses that same name, which ties the
        // words to the picture.
        String body = part(b, "verify", verify) + part(b, "school_id", "1") + part(b, "class_id", "11") + part(b, "words", "Our snowman")
                + part(b, "pic_seqs", "snow.png") + "--" + b + "\r\nContent-Disposition: form-data; name=\"snow.png\"; filename=\"snow.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n" + png + "\r\n--" + b + "--\r\n";
        assertEquals(0, request(API + "class/post_content", "multipart/form-data; boundary=" + b, body).getIntValue("err_code"));
        // The test takes the first item of the "new" feed as the post just made.
        JSONObject feed = post(API + "class/feed_list", "verify=" + verify + "&class_id=11&type=new")
                .getJSONObject("data").getJSONArray("feed_list").getJSONObject(0);
        assertEquals("Our snowman", feed.getString("words"));
        String picture = feed.getJSONArray("pictures").getJSONObject(0).getString("big");
        assertEquals(png, new String(read(new URL(picture).openStream()), StandardCharsets.ISO_8859_1));

        String teacherVerify = post(API + "user/login", "mobile=13800000101&password=123456").getJSONObject("data").getString("verify");
        try (Socket s = new Socket("xmpp.example", 5222)) {
            // With a 10 s read timeout, a missing reply makes hear throw SocketTimeoutException
            // instead of blocking forever.
            s.setSoTimeout(10000);
            String open = "<stream:stream to='xmpp.example' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
            say(s, open);
            hear(s, "</stream:features>");
            // SASL PLAIN payload: an empty authzid, then authcid p101, then the teacher's token as
            // password, separated by NUL bytes and Base64-encoded.
            say(s, "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
                    + Base64.getEncoder().encodeToString(("\0p101\0" + teacherVerify).getBytes(StandardCharsets.UTF_8)) + "</auth>");
            hear(s, "<success");
            // After <success the stream is opened again and its features read before resource
            // binding.
            say(s, open);
            hear(s, "</stream:features>");
            say(s, "<iq type='set' id='b1'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>p101</resource></bind></iq>");
            // The bind result must carry the full JID built from user p101, domain xmpp.example
            // and resource p101.
            assertTrue(hear(s, "</iq>").contains("p101@xmpp.example/p101"));

            JSONObject sent = post("http://p.im-host.example/sms/send",
                    "verify=" + verify + "&to_id=101&to_type=21&to_objid=0&objid=301&content_type=1&content=See+you+at+the+meeting");
            // This send answer's "data" is an array, and the first element's content.mid
            // identifies the message.
            long mid = sent.getJSONArray("data").getJSONObject(0).getJSONObject("content").getLongValue("mid");
            // hear stops at the first </iq>, so the push must be the next iq on the stream.
            String push = hear(s, "</iq>");
            assertTrue(push, push.contains("<broadcast xmlns='http://tigase.org/protocol/broadcast'>"));
            // The body is cut out with a dot-all regex and its XML entities are undone. &amp; is
            // undone last, so "&amp;lt;" yields "&lt;" and not "<".
            JSONObject item = JSON.parseObject(push.replaceAll("(?s).*<body>(.*)</body>.*", "$1").replace("&quot;", "\"").replace("&apos;", "'")
                    .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
            assertEquals("See you at the meeting", item.getJSONObject("content").getString("text"));
            assertEquals(mid, item.getJSONObject("content").getLongValue("mid"));
            assertEquals(202, item.getJSONObject("user").getIntValue("id"));
            // The acknowledgement id is "push" followed by the mid; for mid 7 it is push7.
            say(s, "<iq type='result' id='push" + mid + "' to='amp@xmpp.example'><received/></iq>");
        }
    }

    /**
     * Builds one multipart field: a boundary line, a Content-Disposition header, a blank line,
     * then the value followed by CRLF.
     */
    private static String part(String b, String name, String value) {
        return "--" + b + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value + "\r\n";
    }

    private static JSONObject post(String url, String form) throws Exception {
        return request(url, "application/x-www-form-urlencoded", form);
    }

    private static JSONObject request(String url, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream o = c.getOutputStream()) { o.write(body.getBytes(StandardCharsets.ISO_8859_1)); }
        return JSON.parseObject(new String(read(c.getInputStream()), StandardCharsets.UTF_8));
    }

    /**
     * Reads to end of stream and closes it. It serves both the API answers and the picture
     * download.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        in.close();
        return o.toByteArray();
    }

    private static void say(Socket s, String x) throws Exception {
        s.getOutputStream().write(x.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads one byte at a time, so it stops right after the marker and leaves any later bytes for
     * the next call. Each byte becomes one char, so multi-byte UTF-8 text is not rebuilt and only
     * ASCII markers match reliably.
     */
    private static String hear(Socket s, String end) throws Exception {
        StringBuilder sb = new StringBuilder();
        InputStream in = s.getInputStream();
        while (!sb.toString().contains(end)) sb.append((char) in.read());
        return sb.toString();
    }
}
