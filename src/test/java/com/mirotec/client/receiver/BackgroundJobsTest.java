/*
 * Robolectric tests for jobs that start without a screen: the crash handler, the queued tree-entry
 * upload, push notifications, the boot receiver, login storage, re-sync and session end, and the
 * content provider. Each test fires its trigger the way the system would (a thrown exception, a
 * service start, a broadcast, a server reply). It then checks the effect in a toast, the log file,
 * the database, shared preferences or the notification manager. Before each test the stored verify
 * is blanked through the provider and EdugateApplication.reset() is called. post() talks straight
 * to the Backend, both to change server state behind the app and to read what the server holds.
 */
package com.mirotec.client.receiver;

import static com.mirotec.client.StartApp.idle;
import static com.mirotec.client.StartApp.signedIn;
import static com.mirotec.client.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.mirotec.client.CrashHandler;
import com.mirotec.client.EdugateApplication;
import com.mirotec.client.StartApp;
import com.mirotec.client.database.FamilyDbQuery;
import com.mirotec.client.database.family.UnsendTreeDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.immanager.IMService;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.framework.object.family.UnreadGrowTreeInfo;
import com.mirotec.client.network.FamilyCommunicationService;
import com.mirotec.client.ui.home.EdugateHomeActivity;
import com.mirotec.client.ui.widget.ReloadDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubs.server.Backend;

/** Jobs B1-B7: what runs by itself or for a caller, each from its own trigger. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * The one Application for this test sandbox. The provider, the services and the broadcasts are
     * all reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void freshStatics() {
        // the app's statics and the database helper outlive one test's Application in a sandbox:
        // start with no stored login (verify cleared through the provider)
        android.content.ContentValues none = new android.content.ContentValues();
        none.put("verify", "");
        RuntimeEnvironment.getApplication().getContentResolver()
                .update(android.net.Uri.parse("content://edugate.family/user"), none, null, null);
        EdugateApplication.reset();
    }

    @Test
    public void crashShowsTheToastLogsTheTraceAndHandsOn() throws Exception {
        // A one-element array lets the anonymous handler pass the exception back to the test
        // thread.
        final Throwable[] handedOn = new Throwable[1];
        // This handler is installed first, so CrashHandler, created afterwards, has a previous
        // handler to pass the exception on to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
            }
        });
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);	// a device with storage
        // Logger is initialised after storage is mounted, so its log file can be created on
        // external storage.
        com.mirotec.client.ui.util.Logger.init();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(app));
        Thread t = new Thread() {
            public void run() {
                throw new IllegalStateException("boom in the background");
            }
        };
        t.start();
        // Waits up to 10 s for the thread to end, which happens after the handler chain has run.
        t.join(10000);
        assertNotNull(handedOn[0]);
        // The toast format is filled with edugateF, the same folder the log file below is read
        // from.
        assertEquals(String.format(app.getString(R.string.app_uncatch_exception), "edugateF"), ShadowToast.getTextOfLatestToast());
        String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "edugateF/edugate.log").toPath()));
        assertTrue(log.contains("boom in the background"));
    }

    @Test
    public void inOnlyWifiModeOnWifiTheUnsentTreeEntryIsSentWhenTheServiceStartsAndLeavesTheTable() throws Exception {
        signedIn("13900000203", "123456");
        ContentValues onlyWifi = new ContentValues();
        onlyWifi.put("is_only_wifi", 1);
        app.getContentResolver().update(Uri.parse("content://edugate.family/settings"), onlyWifi, null, null);
        // Reports an active, connected Wi-Fi network, the condition under which only-Wi-Fi mode
        // allows the upload.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final UnsendTreeDao dao = new UnsendTreeDao(app);
        UnreadGrowTreeInfo entry = new UnreadGrowTreeInfo();
        entry.setUser_id(203);
        entry.setChild_id(302);
        entry.setVerify(EdugateApplication.getVerify(app));
        entry.setWords("Kept while offline");
        entry.setPicture_name("");
        entry.setPicture_path("");
        entry.setTime("2026-12-15 08:00:00");
        dao.saveUnsendTree(entry);
        // Exactly one entry is queued before the service starts, and the wait below expects the
        // table to be empty.
        assertEquals(1, dao.getUnsendTrees().size());
        // Starting the service is the trigger here; the queued entry is sent from the service, not
        // from a screen.
        app.startService(new Intent(app, FamilyCommunicationService.class));
        StartApp.startServices();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both null and an empty list count as an emptied table.
                return dao.getUnsendTrees() == null || dao.getUnsendTrees().isEmpty();
            }
        }, 15000));
        // Confirms on the server that the entry arrived, by listing child 302's new entries
        // through post().
        assertTrue(post("tree/list", "verify=" + EdugateApplication.getVerify(app) + "&child_id=302&type=new").contains("Kept while offline"));
    }

    @Test
    public void pushPayloadPostsACountedNotificationThatDeletingResets() throws Exception {
        signedIn("13900000201", "123456");
        ContentValues on = new ContentValues();
        on.put("is_notification_icon", 1);
        app.getContentResolver().update(Uri.parse("content://edugate.family/settings"), on, null, null);
        // from_id 101 and from_type 3 produce the notification id and the counter key checked
        // below.
        String payload = "{\"title\":\"Li Wei\",\"text\":\"Trip tomorrow\",\"action\":{\"child_id\":0,\"from_id\":101,\"from_type\":3}}";
        // Push action 10001 with the payload as UTF-8 bytes. It is sent twice so the counter must
        // reach 2.
        Intent push = new Intent("com.igexin.sdk.action.edugate").putExtra("action", 10001).putExtra("payload", payload.getBytes("UTF-8"));
        app.sendBroadcast(push);
        app.sendBroadcast(push);
        idle(200);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is from_id * 100 + from_type: 101 * 100 + 3 = 10103.
        Notification n = shadowOf(nm).getNotification(101 * 100 + 3);
        assertNotNull(n);
        assertTrue(n.tickerText.toString().contains("Trip tomorrow"));
        // The counter lives in the "edugate" preferences under the key "10103" and reads 2 after
        // two pushes.
        assertEquals(2, app.getSharedPreferences("edugate", 0).getInt("10103", 0));
        // A delete broadcast carrying msg_id 10103 must remove that counter key entirely, not just
        // set it to zero.
        app.sendBroadcast(new Intent("com.edugate.notification_delete").putExtra("action", 0).putExtra("msg_id", 10103));
        idle(200);
        assertFalse(app.getSharedPreferences("edugate", 0).contains("10103"));
    }

    @Test
    public void bootRestartsImForASignedInUserOnItsFirstChild() throws Exception {
        signedIn("13900000202", "123456");
        // Drains the services started by the sign-in, so the service read after the boot broadcast
        // comes from boot.
        while (shadowOf(app).getNextStartedService() != null) { }
        // A target of 0 means no child is chosen, so boot must pick the first child, 301.
        EdugateApplication.setActionTarget(app, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(200);
        assertEquals(IMService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(301, EdugateApplication.getActionTargetValue());
    }

    @Test
    public void loginStoresUserChildrenClassesAndSchools() throws Exception {
        signedIn("13900000201", "123456");
        FamilyDbQuery db = EdugateApplication.getDatabase(app);
        assertEquals(201, db.loadUserInfo().getUserId());
        ArrayList<ChildInfo> children = db.loadAllChildren();
        assertEquals(2, children.size());
        assertEquals(301, children.get(0).getChild_id());
        ArrayList<com.mirotec.client.framework.object.teacher.ClassInfo> classes = new ArrayList<com.mirotec.client.framework.object.teacher.ClassInfo>();
        // Child 303 is the second child of this account, and its first class must be class 12.
        db.loadClassesOfChild(303, classes, null);
        assertEquals(12, classes.get(0).getClassId());
        // The school and contact tables are only checked for having rows, read through the
        // provider.
        assertTrue(count("school") > 0 && count("contact") > 0);
    }

    @Test
    public void changedStatusOnAnOrdinaryReplyResyncsAndAnEndedTokenOpensTheReloadDialog() throws Exception {
        // The controller is built but not set up yet, so the server-side change below happens
        // before the home screen sends any request.
        final ActivityController<EdugateHomeActivity> home = Robolectric.buildActivity(EdugateHomeActivity.class, signedIn("13900000201", "123456"));
        String verify = EdugateApplication.getVerify(app);
        post("setting/set_child_info", "verify=" + verify + "&child_id=301&height=131");	// from another device: the server asks for a re-sync
        home.setup();	// the message centre's requests are answered with status changed 2
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls until the new height, stored as the string "131", reaches the first local
                // child row.
                return "131".equals(EdugateApplication.getDatabase(app).loadAllChildren().get(0).getChild_height());
            }
        }, 15000));
        post("user/logout", "verify=" + verify);	// ended elsewhere: every request is answered with 9004
        // Drains earlier activity starts, so only starts after the logout are inspected.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        // Pausing and resuming the home screen makes it send fresh requests, which are now
        // answered with 9004.
        home.pause().resume();
        final boolean[] reload = new boolean[1];
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll takes every started activity off the queue. The flag stays set once a
                // ReloadDialog has been seen, because it would not be seen again in a later poll.
                for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
                    reload[0] |= ReloadDialog.class.getName().equals(i.getComponent().getClassName());
                return reload[0];
            }
        }, 15000));
        // Ending the session also blanks the stored verify.
        assertTrue(EdugateApplication.getDatabase(app).loadUserInfo().getVerify().isEmpty());
    }

    @Test
    public void providerAnswersTheAppsUrisAndRefusesUnknownTables() throws Exception {
        // User 901 is inserted first, then a child row that points at it through child_user_id.
        ContentValues user = new ContentValues();
        user.put("user_id", 901);
        assertNotNull(app.getContentResolver().insert(Uri.parse("content://edugate.family/user"), user));
        ContentValues child = new ContentValues();
        child.put("child_id", 901);
        child.put("child_user_id", 901);
        child.put("child_name", "Provider Kid");
        assertNotNull(app.getContentResolver().insert(Uri.parse("content://edugate.family/child"), child));
        Cursor c = app.getContentResolver().query(Uri.parse("content://edugate.family/child"), null, "child_id=?", new String[] {"901"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("Provider Kid", c.getString(c.getColumnIndex("child_name")));
        c.close();
        // delete returns the number of rows removed, and exactly one must match.
        assertEquals(1, app.getContentResolver().delete(Uri.parse("content://edugate.family/child"), "child_id=?", new String[] {"901"}));
        // The user row is removed as well, so later tests sharing the database do not see user
        // 901.
        app.getContentResolver().delete(Uri.parse("content://edugate.family/user"), "user_id=?", new String[] {"901"});
        // An unknown path must make the provider throw IllegalArgumentException. Reaching fail()
        // means it answered instead.
        try {
            app.getContentResolver().query(Uri.parse("content://edugate.family/no_such_table"), null, null, null, null);
            org.junit.Assert.fail();
        } catch (IllegalArgumentException refused) {
        }
    }

    /**
     * Counts every row of a provider table and closes the cursor before returning.
     */
    private int count(String table) {
        Cursor c = app.getContentResolver().query(Uri.parse("content://edugate.family/" + table), null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Posts a form body straight to the Backend, bypassing the app, and returns the reply as UTF-8
     * text.
     */
    private static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.school.example/" + path).openConnection();
        c.setDoOutput(true);
        OutputStream os = c.getOutputStream();
        os.write(body.getBytes(StandardCharsets.UTF_8));
        os.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies the body in 4 KB chunks until read stops returning bytes.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
