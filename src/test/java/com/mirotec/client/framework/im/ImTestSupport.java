package com.mirotec.client.framework.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirotec.client.StartApp;
import com.mirotec.client.database.im.DBHelper;
import com.mirotec.client.database.im.Messages;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.immanager.ConversationManager;
import com.mirotec.client.framework.im.immanager.IMService;
import com.quanenix.tigase.jaxmpp.android.Jaxmpp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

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
    public static ServiceController<IMService> service;

    private ImTestSupport() {
    }

    /** Signs in with the seed password; returns the activity the login opened, once IMService is logged in to XMPP. */
    @SuppressWarnings("unchecked")
    public static Activity signIn(String mobile) throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // Android creates and binds the service the home asks for; under Robolectric the binding is announced here.
        service = Robolectric.buildService(IMService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class), service.get().onBind(null));
        Activity activity = StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        StartApp.idle(6000);
        activity = StartApp.follow(activity);
        StartApp.type(activity, R.id.login_input_user, mobile);
        StartApp.type(activity, R.id.login_input_password, "123456");
        activity.findViewById(R.id.login_login).performClick();
        final Activity login = activity;
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        }, 15000);
        StartApp.idle(3000);
        // Until a status answer is stored the status row's new_tree_fc is null and home's badge read fails
        // (FamilyDbQuery.loadNotificationAlert, in requests.md): the empty status the backend sends.
        android.content.ContentValues cv = new android.content.ContentValues();
        cv.put("new_tree_fc", "{}");
        app.getContentResolver().update(android.net.Uri.parse("content://edugate.family/status"), cv, "new_tree_fc is null", null);
        Intent home = null;
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            home = i;
        }
        activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(home.getComponent().getClassName()), home).setup().get();
        // The services the home starts, as StartApp does; IMService is the instance bound above.
        service.create();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (!i.getComponent().getClassName().equals(IMService.class.getName())) {
                Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(i.getComponent().getClassName()), i).create().startCommand(0, 1);
            }
        }
        waitFor("XMPP login", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Boolean) field(IMService.class, "loggedIn").get(service.get());
            }
        }, 15000);
        return activity;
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
