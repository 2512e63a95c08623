package com.mirotec.client.framework.im;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirotec.client.StartApp;
import com.mirotec.client.database.im.DBHelper;
import com.mirotec.client.database.im.Messages;
import com.mirotec.client.framework.im.immanager.ConversationManager;
import com.mirotec.client.framework.im.immanager.IMService;
import com.quanenix.tigase.jaxmpp.android.Jaxmpp;


import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import stubs.server.Backend;

/**
 * What the IM tests share: sign in on the login page as a new user would (the home then starts and binds IMService,
 * which logs in to the XMPP push), and the other side of a chat as plain HTTP calls to the replacement IM API.
 */
public final class ImTestSupport {
    public static final String API = "http://api.school.example/", IM = "http://p.im-host.example/";

    private ImTestSupport() {
    }

    /** Signs in with the seed password as StartApp does; returns the home the login opened, once IMService is logged in to XMPP. */
    public static Activity signIn(String mobile) throws Exception {
        Backend.start();
        Activity home = StartApp.launch(StartApp.signedIn(mobile, "123456"));
        final IMService service = StartApp.service(IMService.class);
        waitFor("XMPP login", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Boolean) field(IMService.class, "loggedIn").get(service);
            }
        }, 15000);
        return home;
    }

    /**
     * After each test: the general sign-out (StartApp.signedOut; EdugateApplication.reset stops IM), then what a restart of the process would
     * clear and the app keeps in static fields (the XMPP connection, the im-db session, the conversation list).
     */
    public static void signOut() throws Exception {
        StartApp.signedOut();
        Object xmpp = field(IMService.class, "xmppClient").get(null);
        if (xmpp != null) {
            ((Jaxmpp) xmpp).disconnect();
        }
        IMService.syncPending = false;
        for (String f : new String[]{"instance", "daoMaster", "daoSession"}) {
            field(DBHelper.class, f).set(null, null);
        }
        field(ConversationManager.class, "instance").set(null, null);
    }

    public static void waitFor(String what, Callable<Boolean> condition, long millis) throws Exception {
        if (!StartApp.waitFor(condition, millis)) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** The stored message of the given local id (the app's im-db session hands out one object per row). */
    public static Messages stored(long id) {
        return DBHelper.getInstance().getMessagesDao().load(id);
    }

    public static String verifyOf(String mobile) throws Exception {
        return post(API + "user/login", "mobile=" + mobile + "&password=123456").getJSONObject("data").getString("verify");
    }

    public static JSONObject post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            bytes.write(b, 0, n);
        }
        return JSON.parseObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    }

    /** The visible text view showing exactly this text, or null. */
    public static TextView find(View v, String text) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The last view with this id under v (the newest row of a list), or null. */
    public static View last(View v, int id) {
        View found = v.getId() == id ? v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = last(((ViewGroup) v).getChildAt(i), id);
                found = f != null ? f : found;
            }
        }
        return found;
    }

    /** The texts under v, one a line. */
    public static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
