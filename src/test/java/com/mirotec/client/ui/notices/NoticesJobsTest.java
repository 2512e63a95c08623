package com.mirotec.client.ui.notices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.mirotec.client.StartApp;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.immanager.ConversationInfo;
import com.mirotec.client.framework.object.family.FamilyNotificationInfo;
import com.mirotec.client.ui.widget.NotificationEntry;
import com.mirotec.client.ui.im.MessageFragment;
import com.mirotec.client.ui.home.NotifyReceiverActivity;
import com.mirotec.client.ui.operation.PublishMessageActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.Backend;

/** Jobs N1-N5 from the sign-in on, against the replacement backend. */
@RunWith(StartApp.Runner.class)
public class NoticesJobsTest {
    static final String API = "http://api.school.example/";

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /** Home of parent Wang Fang (201): signed in on the login page, or straight in when a saved sign-in of hers is there. */
    static Activity home() throws Exception {
        Activity login = StartApp.launcher(null);
        StartApp.idle(6000);
        Intent next = shadowOf(login).peekNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().endsWith("EdugateHomeActivity")) {
            StartApp.signIn(login, "13900000201", "123456");
        }
        Intent home = shadowOf(login).getNextStartedActivity();
        StartApp.startServices();
        StartApp.idle(3000);
        // Until a status answer is stored, the status row's new_tree_fc is null and home's badge read fails
        // (FamilyDbQuery.loadNotificationAlert; noted in requests.md): give it the empty status the backend sends.
        android.content.ContentValues cv = new android.content.ContentValues();
        cv.put("new_tree_fc", "{}");
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .update(android.net.Uri.parse("content://edugate.family/status"), cv, "new_tree_fc is null", null);
        return StartApp.launch(home);
    }

    static MessageFragment messageFragment(Activity home) {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) return (MessageFragment) f;
        }
        return null;
    }

    /** The row of the notification list whose sender is fromId, after waiting for the list to fill. */
    static ConversationInfo row(final Activity home, final int fromId) throws Exception {
        final ConversationInfo[] found = new ConversationInfo[1];
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter a = ((ListView) home.findViewById(R.id.listview)).getAdapter();
                for (int i = 0; a != null && i < a.getCount(); i++) {
                    ConversationInfo c = (ConversationInfo) a.getItem(i);
                    if (c.getType() == 2 && ((FamilyNotificationInfo) c).getNotification_from_id() == fromId) found[0] = c;
                }
                return found[0] != null;
            }
        }, 15000);
        return found[0];
    }

    static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) { o.write(form.getBytes(StandardCharsets.UTF_8)); }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) { byte[] buf = new byte[4096]; for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n); }
        return JSONObject.parseObject(b.toString("UTF-8"));
    }

    static String verify(String mobile) throws Exception {
        return post(API + "user/login", "mobile=" + mobile + "&password=123456").getJSONObject("data").getString("verify");
    }

    @Test
    public void n1MessageCentreListsThreadsWithUnreadCountsAndDeletesAThread() throws Exception {
        Activity home = home();
        ConversationInfo thread = row(home, 101);   // Li Wei's notices to class 11 (child 301 of Wang Fang)
        assertNotNull(StartApp.texts(home), thread);
        assertTrue(thread.getUnread() > 0);
        messageFragment(home).onNotificationDelete((NotificationEntry) thread);
        StartApp.idle(2000);
        String left = post(API + "notice/index", "verify=" + verify("13900000201") + "&child_id=301").toJSONString();
        assertTrue(left, left.contains("Zhang Min") && !left.contains("Li Wei"));
    }

    @Test
    public void n5ComposedNoticeToTwoClassesReachesTheParentsAndEmptyTextIsRefused() throws Exception {
        // This edition's sign-in turns teachers away ("no child"): the teacher's session is the token its login answer carries.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.mirotec.client.EdugateApplication.class, "verify", verify("13800000103"));
        Activity composer = StartApp.launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PublishMessageActivity.class));
        composer.findViewById(R.id.addressee_layout).performClick();
        Intent picker = shadowOf(composer).getNextStartedActivityForResult().intent;
        assertEquals(NotifyReceiverActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(composer).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("classes", "[{\"classid\":11,\"students\":[]},{\"classid\":12,\"students\":[]}]"));
        composer.findViewById(R.id.publish_message_button).performClick();
        assertEquals(composer.getString(R.string.message_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(!composer.isFinishing());
        StartApp.type(composer, R.id.publish_text, "Sports day on Friday");
        composer.findViewById(R.id.publish_message_button).performClick();
        assertTrue(composer.isFinishing());
        StartApp.idle(3000);
        String verify = verify("13900000201");
        assertTrue(post(API + "notice/index", "verify=" + verify + "&child_id=301").toJSONString().contains("Sports day on Friday"));
        assertTrue(post(API + "notice/index", "verify=" + verify + "&child_id=303").toJSONString().contains("Sports day on Friday"));
    }

    @Test
    public void n2OpeningASenderShowsTheThreadAndClearsItsCount() throws Exception {
        final Activity home = home();
        ConversationInfo thread = row(home, 102);   // Zhang Min's homework to class 11
        assertTrue(thread.getUnread() > 0);
        ListView list = (ListView) home.findViewById(R.id.listview);
        int pos = 0;
        while (list.getAdapter().getItem(pos) != thread) pos++;
        messageFragment(home).onItemClick(list, null, pos, 0);
        final Activity details = StartApp.launch(shadowOf(home).getNextStartedActivity());
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StartApp.texts(details).contains("Maths homework: page 42, exercises 1 to 6.");
            }
        }, 15000));
        String index = post(API + "notice/index", "verify=" + verify("13900000201") + "&child_id=301").toJSONString();
        assertTrue(index, index.contains("\"unread\":0,\"sound\":\"open\",\"words\":\"Maths homework"));
    }

    @org.junit.After
    public void signOut() {
        // The application's statics outlive a test (one sandbox per JVM): back to a first start.
        Class<?> app = com.mirotec.client.EdugateApplication.class;
        org.robolectric.util.ReflectionHelpers.setStaticField(app, "verify", "");
        org.robolectric.util.ReflectionHelpers.setStaticField(app, "userId", -1);
        org.robolectric.util.ReflectionHelpers.setStaticField(app, "actionTarget", 0);
        for (String f : new String[] {"database", "userInfo", "communicationService", "settingsInfo"}) {
            org.robolectric.util.ReflectionHelpers.setStaticField(app, f, null);
        }
    }
}
