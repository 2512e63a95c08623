/*
 * Exercises the family communication service end to end under Robolectric with a plain
 * Application. A facade call or a handler method is made, the request goes to the Backend, and the
 * answer reaches an ApiCallback registered under a numeric request code. That callback is a
 * dynamic proxy that records each method name with its arguments in answers, and await runs the
 * main looper until the expected name appears. Before each test the service is created and a
 * verify token is fetched through a direct HTTP login, so every request carries a live token.
 */
package com.mirotec.client.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.response.family.MonthUnreadResponseData;
import com.mirotec.client.network.callback.ApiCallback;
import com.mirotec.client.ui.util.Logger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import stubs.server.Backend;

/** The family service as the screens use it: facade call -> request -> replacement backend -> handler -> registered callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FamilyCommunicationServiceTest {

    /**
     * A repeated call of the same callback method overwrites the arguments stored before it.
     */
    private final Map<String, Object[]> answers = new HashMap<String, Object[]>();
    /**
     * The proxy implements every ApiCallback method, so the test needs no list of callback names.
     * It returns null for all of them.
     */
    private final ApiCallback screen = (ApiCallback) Proxy.newProxyInstance(ApiCallback.class.getClassLoader(),
            new Class<?>[] {ApiCallback.class}, (proxy, method, args) -> {
                // Object methods are answered directly: equals is identity, hashCode is 0, and
                // toString gives "screen".
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "screen";
                }
                answers.put(method.getName(), args);
                return null;
            });
    /**
     * The token from the login in startService, passed to every facade call.
     */
    private String verify;

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void startService() throws Exception {
        Logger.init(); // as EdugateApplication.onCreate does
        // Only onCreate runs here. The static facade calls in the tests rely on the service having
        // been created first.
        Robolectric.buildService(FamilyCommunicationService.class).create();
        // Logs in with a direct HTTP post rather than through the app, so the token comes straight
        // from the backend's reply.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.school.example/user/login").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("mobile=13900000201&password=123456".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body. The token is then taken from data.verify.
            verify = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data").getString("verify");
        }
    }

    private Object[] await(String method) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 s, so callbacks
        // posted to the main looper get to run.
        for (int i = 0; i < 500 && !answers.containsKey(method); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // On a timeout, the message lists the method names that did arrive.
        assertNotNull(method + " was not called; got " + answers.keySet(), answers.get(method));
        return answers.get(method);
    }

    /** N1: the child's notice index (plain form post) reaches the screen registered for 1006. */
    @Test
    public void noticeIndexReachesItsCallback() throws Exception {
        // The callback is registered under 1006 before the call, and the request code routes the
        // reply to it.
        CommunicationFacade.putCallback(1006, screen);
        CommunicationFacade.getNoticeIndex(verify, 301);
        // Argument 0 of each callback is the result code, and 0 is expected here.
        assertEquals(0, await("onNoticeIndexResponse")[0]);
    }

    /** H4: a tree-house entry with a voice file goes out as multipart and its result comes back under 1031. */
    @Test
    public void treeEntryUploadReachesItsCallback() throws Exception {
        File voice = File.createTempFile("voice", ".amr");
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write("#!AMR fake voice".getBytes(StandardCharsets.ISO_8859_1));
        }
        CommunicationFacade.putCallback(1031, screen);
        CommunicationFacade.publishTree(verify, 301, "Our snowman", voice, 3, -1, null, "Garden", 116.3, 39.9);
        assertEquals(0, await("onPublishTreeResponse")[0]);
    }

    /** W1: the month's unread homework days come back as an object to the callback registered for 1111. */
    @Test
    public void monthUnreadObjectReachesItsCallback() throws Exception {
        CommunicationFacade.putCallback(1111, screen);
        CommunicationFacade.getMonthUnread(verify, 301, 11, "2000-01-01", "2099-12-31");
        Object[] answer = await("onMonthUnreadLoaded");
        assertEquals(0, answer[0]);
        // Argument 1 is the parsed reply object, and its unread_days must be present.
        assertNotNull(((MonthUnreadResponseData) answer[1]).getData().getUnread_days());
    }

    /** A failed profile save whose body is an error page, not JSON, still reaches the screen registered for 1023 as -1. */
    @Test
    public void profileSaveFailureWithAnErrorPageReachesItsCallback() throws Exception {
        // A separate instance is built so the handler below can be constructed on it, and the
        // callback is registered on that same instance.
        FamilyCommunicationService service = Robolectric.buildService(FamilyCommunicationService.class).create().get();
        service.putCallback(1023, screen);
        // onFailure is called directly with status 500 and an HTML body. The handler must cope
        // with the non-JSON body and report -1.
        new com.mirotec.client.network.handler.SetBasicInfoResponseHandler(service).onFailure(500, null,
                "<html><body>Internal Server Error</body></html>".getBytes(StandardCharsets.UTF_8), new Exception("500"));
        assertEquals(-1, await("onSetUserInfoResponse")[0]);
    }

    /** N4: a draft the server answers with a nonzero err_code stays in the unsent store, marked failed (send_state 4). */
    @Test
    public void draftRejectedByTheServerStaysMarkedFailed() throws Exception {
        FamilyCommunicationService service = Robolectric.buildService(FamilyCommunicationService.class).create().get();
        android.content.ContentValues draft = new android.content.ContentValues();
        draft.put("words", "Trip money by Friday");
        // insert returns the new row's Uri. Its last path segment is the row id handed to the
        // handler.
        android.net.Uri row = service.getContentResolver().insert(android.net.Uri.parse("content://edugate.family/unsent_notice"), draft);
        // onSuccess gets a 200 whose JSON body has a nonzero err_code, which must count as a
        // rejection.
        new com.mirotec.client.network.handler.DraftResponseHandler(service, Integer.parseInt(row.getLastPathSegment()), null).onSuccess(200, null,
                "{\"err_code\":1008,\"err_msg\":\"not allowed\"}".getBytes(StandardCharsets.UTF_8));
        android.database.Cursor c = service.getContentResolver().query(row, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(4, c.getInt(c.getColumnIndex("send_state")));
        c.close();
    }
}
