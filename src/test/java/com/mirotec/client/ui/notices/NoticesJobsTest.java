/*
 * Runs the notice jobs through the app's real screens against a stub backend started once for the
 * class. Each test seeds data by posting multipart forms straight to the backend, drives
 * activities and list adapters, then checks the result on screen and by querying the backend
 * again. home signs the parent in and patches the status row before launching home. teacher writes
 * a teacher's token into the application's static verify field; n3 and n4 call it after home. row,
 * item, rows, grid and withText search adapters and view trees, while started and pick read what
 * Robolectric recorded as started or shown.
 */
package com.mirotec.client.ui.notices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mirotec.client.StartApp;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.immanager.ConversationInfo;
import com.mirotec.client.framework.object.family.FamilyNotificationInfo;
import com.mirotec.client.ui.im.MessageFragment;
import com.mirotec.client.ui.home.NotifyActivity;
import com.mirotec.client.ui.home.NotifyDeatilsActivity;
import com.mirotec.client.ui.home.NotifyReceiverActivity;
import com.mirotec.client.ui.object.NotifyListItem;
import com.mirotec.client.ui.widget.RecordView;
import com.mirotec.client.ui.widget.TwoColumnPictureGridView;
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
    /**
     * Base URL for every request the tests send straight to the backend, without going through the
     * app.
     */
    static final String API = "http://api.school.example/";

    @BeforeClass
    public static void startBackend() {
        // Runs once before any test in the class.
        Backend.start();
    }

    /** Home of parent Wang Fang (201), signed in from a first start. */
    static Activity home() throws Exception {
        // Signs in with the parent's mobile and password and gives back the intent for home, which
        // is launched only after the status row is patched.
        Intent home = StartApp.signedIn("13900000201", "123456");
        // Until a status answer is stored, the status row's new_tree_fc is null and home's badge read fails
        // (FamilyDbQuery.loadNotificationAlert; noted in requests.md): give it the empty status the backend sends.
        android.content.ContentValues cv = new android.content.ContentValues();
        cv.put("new_tree_fc", "{}");
        // Only rows whose column is still null are updated, so a status the app has already stored
        // is left alone.
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .update(android.net.Uri.parse("content://edugate.family/status"), cv, "new_tree_fc is null", null);
        return StartApp.launch(home);
    }

    static MessageFragment messageFragment(Activity home) {
        // Scans home's support fragment manager; the result is null if no MessageFragment is
        // attached, and callers that use it would then throw.
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) return (MessageFragment) f;
        }
        return null;
    }

    /** The row of the notification list whose sender is fromId, after waiting for the list to fill. */
    static ConversationInfo row(final Activity home, final int fromId) throws Exception {
        // A one-element array lets the anonymous Callable hand its match back out; if several rows
        // share the sender, the last one wins.
        final ConversationInfo[] found = new ConversationInfo[1];
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is fetched again on each poll because the list may not have one yet;
                // a null adapter just counts as not filled.
                ListAdapter a = ((ListView) home.findViewById(R.id.listview)).getAdapter();
                for (int i = 0; a != null && i < a.getCount(); i++) {
                    ConversationInfo c = (ConversationInfo) a.getItem(i);
                    // The type check runs before the cast to FamilyNotificationInfo, so rows of
                    // other types are never cast.
                    if (c.getType() == 2 && ((FamilyNotificationInfo) c).getNotification_from_id() == fromId) found[0] = c;
                }
                return found[0] != null;
            }
        }, 15000);
        // Stays null if 15 s pass without a match, since waitFor's own result is ignored here.
        return found[0];
    }

    /** A multipart POST of the form's fields (values as they are) and of files named by their part names. */
    static JSONObject post(String url, String form, String... files) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        // The fixed boundary nb marks every part, so a value that contained the line --nb would
        // split the body.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=nb");
        StringBuilder s = new StringBuilder();
        for (String kv : form.split("&")) {
            // Splits only at the first '=', so values may hold '=' or JSON; values go out as
            // written, not URL-decoded, e.g. words=N1 trip money arrives with its spaces.
            String[] p = kv.split("=", 2);
            s.append("--nb\r\nContent-Disposition: form-data; name=\"").append(p[0]).append("\"\r\n\r\n").append(p[1]).append("\r\n");
        }
        for (String f : files) {
            // Each file part uses its name as both field name and filename and carries the literal
            // content bytes, e.g. the p1.png, p2.png and voice parts of the notice sends.
            s.append("--nb\r\nContent-Disposition: form-data; name=\"").append(f).append("\"; filename=\"").append(f).append("\"\r\n\r\nbytes\r\n");
        }
        // The closing boundary that ends the multipart body.
        s.append("--nb--\r\n");
        try (OutputStream o = c.getOutputStream()) { o.write(s.toString().getBytes(StandardCharsets.UTF_8)); }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // getInputStream throws on an HTTP error status, so a refused request fails the test
        // instead of returning JSON.
        try (InputStream in = c.getInputStream()) { byte[] buf = new byte[4096]; for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n); }
        return JSONObject.parseObject(b.toString("UTF-8"));
    }

    static String verify(String mobile) throws Exception {
        // Logs in with the shared test password and returns data.verify, the token later requests
        // send as verify.
        return post(API + "user/login", "mobile=" + mobile + "&password=123456").getJSONObject("data").getString("verify");
    }

    /** This edition's sign-in turns teachers away ("no child"): the teacher's session is the token its login answer carries. */
    static String teacher(String mobile) throws Exception {
        String v = verify(mobile);
        // Set by reflection so the app's own requests go out under this teacher's token, since its
        // sign-in screen turns teachers away.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.mirotec.client.EdugateApplication.class, "verify", v);
        return v;
    }

    /** The words of the sent-notice rows the list shows, one a line. */
    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // The adapter is read on every pass; items that are not NotifyListItem, such as the more
        // footer, are skipped, and a missing or empty adapter gives an empty string.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof NotifyListItem) out.append(((NotifyListItem) o).getWords()).append('\n');
        }
        return out.toString();
    }

    /** Taps entry 0 ("delete" / "clear") of the list dialog on screen. */
    static void confirm() { pick(0); }

    static void pick(int entry) {
        // The application's latest popup is taken as the list dialog, and entry is a position in
        // its dialog_custom_list.
        PopupWindow dialog = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) dialog.getContentView().findViewById(R.id.dialog_custom_list)).performItemClick(null, entry, 0);
    }

    /** Parent 201's thread from the given sender as the backend's notice/index lists it (child 301). */
    static JSONObject thread(int fromId) throws Exception {
        // Logs parent 201 in again on every call and returns the first thread whose from.id
        // matches, or null.
        for (Object t : post(API + "notice/index", "verify=" + verify("13900000201") + "&child_id=301").getJSONObject("data").getJSONArray("list")) {
            if (((JSONObject) t).getJSONObject("from").getIntValue("id") == fromId) return (JSONObject) t;
        }
        return null;
    }

    static void touch(View v, int action, float x) {
        // Down time, event time and meta state are all 0, and x serves as both coordinates; the
        // event is recycled once dispatched.
        android.view.MotionEvent e = android.view.MotionEvent.obtain(0, 0, action, x, x, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static android.widget.AdapterView<?> grid(View v) {
        // Depth-first: the view itself if it is an AdapterView, otherwise the first one found
        // among its children in order, or null.
        if (v instanceof android.widget.AdapterView) return (android.widget.AdapterView<?>) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.AdapterView<?> f = grid(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    static View withText(View v, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text still matches
        // the plain string.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void n1MessageCentreListsThreadsWithUnreadCountsAndDeletesAThread() throws Exception {
        Activity home = home();
        ConversationInfo thread = row(home, 101);   // Li Wei's notices to class 11 (child 301 of Wang Fang)
        // The screen's texts become the failure message, so a missing row shows what home
        // displayed.
        assertNotNull(StartApp.texts(home), thread);
        assertTrue(thread.getUnread() > 0);
        ListView list = (ListView) home.findViewById(R.id.listview);   // a long press on its row, then the menu's first entry
        int pos = 0;
        while (list.getAdapter().getItem(pos) != thread) pos++;
        // Children are indexed from the first visible position, so the adapter position is shifted
        // by it before long-pressing the row's front view.
        list.getChildAt(pos - list.getFirstVisiblePosition()).findViewById(R.id.front).performLongClick();
        // The long press starts a ButtonDialog activity instead of a popup; it is launched by
        // hand, entry 0 is chosen, and its result code is fed back to home.
        Intent menu = started("ButtonDialog");
        Activity dialog = StartApp.launch(menu);
        ((ListView) dialog.findViewById(R.id.dialog_custom_list)).performItemClick(null, 0, 0);
        shadowOf(home).receiveResult(menu, shadowOf(dialog).getResultCode(), null);
        StartApp.idle(2000);
        // After 2 s, the backend's list for child 301 must keep the other teacher's thread and
        // lose the deleted one.
        String left = post(API + "notice/index", "verify=" + verify("13900000201") + "&child_id=301").toJSONString();
        assertTrue(left, left.contains("Zhang Min") && !left.contains("Li Wei"));
    }

    @Test
    public void n1MuteAndMarkReadFromTheMessageCentre() throws Exception {
        // Seeds a new notice from teacher 103 to class 11 before sign-in, so home lists a thread
        // from that sender.
        post(API + "notice/send", "verify=" + verify("13800000103") + "&school_id=1&words=N1 trip money&classes=[{\"classid\":11,\"students\":[]}]");
        final Activity home = home();
        ConversationInfo thread = row(home, 103);   // Chen Jing's notice to class 11
        final ListView list = (ListView) home.findViewById(R.id.listview);
        int pos = 0;
        while (list.getAdapter().getItem(pos) != thread) pos++;
        // getView with no recycled view builds a fresh row, which reflects the current state; the
        // row is rebuilt after the click to see the change.
        TextView mute = (TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.btn_mute);
        assertEquals(home.getString(R.string.dnd), mute.getText().toString());
        mute.performClick();   // the row's swipe "mute"
        // The mute counts only once the backend reports sound as close for that thread.
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception { return "close".equals(thread(103).getString("sound")); }
        }, 15000));
        View row = list.getAdapter().getView(pos, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.notificaton_list_item_mute).getVisibility());
        assertEquals(home.getString(R.string.cancel_dnd), ((TextView) row.findViewById(R.id.btn_mute)).getText().toString());
        View unread = row.findViewById(R.id.notificaton_list_item_num);   // drag the unread count away: mark read
        // A drag from x 10 to x 2000 pulls the unread badge far from its place before release.
        touch(unread, android.view.MotionEvent.ACTION_DOWN, 10);
        touch(unread, android.view.MotionEvent.ACTION_MOVE, 2000);
        touch(unread, android.view.MotionEvent.ACTION_UP, 2000);
        final View circle = home.findViewById(R.id.circle);
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // On every poll the circle view is drawn into an 8 by 8 offscreen bitmap while
                // waiting for the backend's unread count to reach 0.
                circle.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)));
                return thread(103).getIntValue("unread") == 0;
            }
        }, 15000));
        assertEquals(View.GONE, unread.getVisibility());
        messageFragment(home).onTabSelected(0);   // the list read again from the database
        assertEquals(0, row(home, 103).getUnread());
    }

    /** The next started activity of the given class (earlier ones are passed over). */
    static Intent started(String name) {
        // Consumes started intents in order until one whose class name ends in a dot plus name;
        // the skipped ones are gone from the queue, and null means none matched.
        for (Intent i; (i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().endsWith("." + name)) return i;
        }
        return null;
    }

    /** The index of the thread row (NotificationDetailsActivity) holding the given words, -1 if none. */
    static int item(ListAdapter a, String words) {
        for (int i = 0; i < a.getCount(); i++) {
            // Matches on getDate, which for these rows holds the notice's words; every item must
            // be a HubInfo or the cast throws.
            if (words.equals(((com.mirotec.client.ui.widget.HubInfo) a.getItem(i)).getDate())) return i;
        }
        return -1;
    }

    @Test
    public void n2DeleteAnItemOfAThreadAndForwardItsPicturesToTheTreeHouse() throws Exception {
        String v = verify("13800000103");
        // The first notice carries two picture parts named as in pic_seqs; the second is sent
        // after it and so is the thread's newest item.
        post(API + "notice/send", "verify=" + v + "&school_id=1&words=N2 class photos&classes=[{\"classid\":11,\"students\":[]}]"
                + "&pic_seqs=p1.png,p2.png", "p1.png", "p2.png");
        post(API + "notice/send", "verify=" + v + "&school_id=1&words=N2 wrong date&classes=[{\"classid\":11,\"students\":[]}]");
        Activity home = home();
        ConversationInfo thread = row(home, 103);   // Chen Jing (Li Wei's thread is n1's)
        ListView list = (ListView) home.findViewById(R.id.listview);
        int pos = 0;
        while (list.getAdapter().getItem(pos) != thread) pos++;
        // Calls the fragment's click handler directly instead of tapping the row, then launches
        // the details activity it started.
        messageFragment(home).onItemClick(list, null, pos, 0);
        final Activity details = StartApp.launch(shadowOf(home).getNextStartedActivity());
        final ListView items = ((com.quanenix.handmark.pulltorefresh.library.PullToRefreshListView) details.findViewById(R.id.details_refresh_view)).getRefreshableView();
        // The pull-to-refresh list wraps its adapter to add a header, so positions are taken from
        // the wrapped adapter.
        final ListAdapter a = ((android.widget.HeaderViewListAdapter) items.getAdapter()).getWrappedAdapter();
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return item(a, "N2 wrong date") >= 0; }
        }, 15000));
        // Clicks the delete button of a freshly built row, then entry 0 of the confirm dialog.
        a.getView(item(a, "N2 wrong date"), null, items).findViewById(R.id.delete).performClick();
        confirm();
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return item(a, "N2 wrong date") < 0 && item(a, "N2 class photos") >= 0; }
        }, 15000));
        // Once the newest item is deleted, the backend's thread summary carries the photo notice's
        // words.
        assertEquals("N2 class photos", thread(103).getString("words"));
        post(API + "notice/send", "verify=" + v + "&school_id=1&words=N2 late news&classes=[{\"classid\":11,\"students\":[]}]");
        ((com.mirotec.client.ui.home.NotificationDetailsActivity) details).onPullDownToRefresh(null);   // newer than the newest shown
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            // Index 0: the pull-down refresh must put the newer notice at the top.
            public Boolean call() { return item(a, "N2 late news") == 0; }
        }, 15000));
        // A tap on the row opens the notice as onItemClick does, except for types 1 and 28 (the adapter's rule), and the
        // backend's notices are type 1: the detail is started with the extras onItemClick passes.
        Activity notice = StartApp.launch(new Intent(details, NotifyDeatilsActivity.class).putExtra("show_notify_from", 1)
                .putExtra("notify_item_info", (android.os.Parcelable) a.getItem(item(a, "N2 class photos"))));
        notice.findViewById(R.id.action_bar_button_right_container).performClick();   // "more"
        pick(0);   // forward to the tree house
        pick(1);   // confirm
        Intent publish = started("PublishContentActivity");
        Activity publisher = StartApp.launch(publish);
        publisher.findViewById(R.id.action_bar_button_right_container).performClick();   // send the pictures as they are
        assertTrue(publisher.isFinishing());
        // Robolectric does not return results on its own, so the publisher's result intent is
        // handed to the notice activity by hand.
        shadowOf(notice).receiveResult(publish, Activity.RESULT_OK, shadowOf(publisher).getResultIntent());
        final String parent = verify("13900000201");
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Polls the parent's tree house list for child 301 until the forwarded post
                // appears with both pictures.
                for (Object f : post(API + "tree/list", "verify=" + parent + "&child_id=301").getJSONObject("data").getJSONArray("list")) {
                    if ("N2 class photos".equals(((JSONObject) f).getString("words"))) return ((JSONObject) f).getJSONArray("pictures").size() == 2;
                }
                return false;
            }
        }, 15000));
    }

    @Test
    public void n5ComposedNoticeToTwoClassesReachesTheParentsAndEmptyTextIsRefused() throws Exception {
        teacher("13800000103");
        // The composer is started straight from the application, after teacher has set the token
        // it sends with.
        Activity composer = StartApp.launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PublishMessageActivity.class));
        composer.findViewById(R.id.addressee_layout).performClick();
        // The addressee row starts the receiver picker for a result, whose answer is faked here
        // with classes 11 and 12.
        Intent picker = shadowOf(composer).getNextStartedActivityForResult().intent;
        assertEquals(NotifyReceiverActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(composer).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("classes", "[{\"classid\":11,\"students\":[]},{\"classid\":12,\"students\":[]}]"));
        composer.findViewById(R.id.publish_message_button).performClick();
        // With no text, the publish click must show the empty-message toast and leave the composer
        // open.
        assertEquals(composer.getString(R.string.message_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(!composer.isFinishing());
        StartApp.type(composer, R.id.publish_text, "Sports day on Friday");
        composer.findViewById(R.id.publish_message_button).performClick();
        assertTrue(composer.isFinishing());
        // Allows 3 s for the send; the notice must then appear in the backend's lists for both
        // child 301 and child 303.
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
        // The fragment needs unread 0 directly followed by sound open and the homework words, as
        // the backend serialises the opened thread.
        assertTrue(index, index.contains("\"unread\":0,\"sound\":\"open\",\"words\":\"Maths homework"));
    }

    @Test
    public void n2AThreadItemWithoutAVoiceShowsNoneAfterOneWithAVoice() throws Exception {
        String v = verify("13800000103");
        post(API + "notice/send", "verify=" + v + "&school_id=1&words=N2 plain note&classes=[{\"classid\":11,\"students\":[]}]");
        // The spoken note is sent second, with voice_time 5 and a voice part, so it is the newer
        // of the two.
        post(API + "notice/send", "verify=" + v + "&school_id=1&words=N2 spoken note&classes=[{\"classid\":11,\"students\":[]}]"
                + "&voice_time=5", "voice");
        Activity home = home();
        ConversationInfo thread = row(home, 103);   // newest first: the spoken note, then the plain one
        ListView list = (ListView) home.findViewById(R.id.listview);
        int pos = 0;
        while (list.getAdapter().getItem(pos) != thread) pos++;
        messageFragment(home).onItemClick(list, null, pos, 0);
        final Activity details = StartApp.launch(shadowOf(home).getNextStartedActivity());
        final ListView items = ((com.quanenix.handmark.pulltorefresh.library.PullToRefreshListView) details.findViewById(R.id.details_refresh_view)).getRefreshableView();
        final ListAdapter a = ((android.widget.HeaderViewListAdapter) items.getAdapter()).getWrappedAdapter();
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return item(a, "N2 plain note") >= 0 && item(a, "N2 spoken note") >= 0; }
        }, 15000));
        // A voice id above 0 marks the spoken item; the plain item must read 0 rather than keep
        // the voice of the item shown before it.
        assertTrue(((com.mirotec.client.ui.widget.HubInfo) a.getItem(item(a, "N2 spoken note"))).getVoiceId() > 0);
        assertEquals(0, ((com.mirotec.client.ui.widget.HubInfo) a.getItem(item(a, "N2 plain note"))).getVoiceId());
    }

    @Test
    public void n4TeacherSentListRefreshesLoadsMoreDeletesAndClears() throws Exception {
        Activity home = home();
        final String v = teacher("13800000103");   // Chen Jing: the seeded rehearsal notice, then 20 more to class 12
        for (int i = 1; i <= 20; i++) {
            post(API + "notice/send", "verify=" + v + "&school_id=1&words=N4 notice " + i + "&classes=[{\"classid\":12,\"students\":[]}]");
        }
        Activity notify = StartApp.launch(new Intent(home, NotifyActivity.class));   // MessageFragment's title menu, item 2
        final ListView list = (ListView) notify.findViewById(R.id.notify_list);
        // The first page holds 20 rows, newest first, so the seeded rehearsal notice is only on
        // the next page.
        assertTrue(rows(list), StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return rows(list).startsWith("N4 notice 20\n") && rows(list).split("\n").length == 20; }
        }, 15000));
        assertTrue(!rows(list).contains("English play rehearsal"));
        // The last adapter position is the more footer; building and clicking it loads the next
        // page.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();   // the "more" footer
        assertTrue(rows(list), StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return rows(list).contains("English play rehearsal"); }
        }, 15000));
        // Adapter position 1 holds N4 notice 20, the newest, as the wait below confirms by its
        // removal.
        withText(list.getAdapter().getView(1, null, list), notify.getString(R.string.delete)).performClick();   // the first row's swipe menu
        confirm();
        assertTrue(rows(list), StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return !rows(list).contains("N4 notice 20\n") && rows(list).contains("N4 notice 19\n"); }
        }, 15000));
        String left = post(API + "notice/my_send_list", "verify=" + v + "&from=0").toJSONString();
        assertTrue(left, !left.contains("N4 notice 20") && left.contains("N4 notice 19"));
        notify.findViewById(R.id.action_bar_button_right_container).performClick();   // clear all
        confirm();
        // The list empties at once, before the backend is asked.
        assertEquals("", rows(list));
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return post(API + "notice/my_send_list", "verify=" + v + "&from=0").getJSONObject("data").getJSONArray("list").isEmpty();
            }
        }, 15000));
    }

    @Test
    public void n3NoticeDetailShowsTextPicturesVoiceAndReadStatusByClass() throws Exception {
        Activity home = home();   // Wang Fang: her home holds class 11 and its pupils (child 301's class)
        String v = teacher("13800000101");
        post(API + "notice/send", "verify=" + v + "&school_id=1&words=N3 museum visit&classes=[{\"classid\":11,\"students\":[]}]"
                + "&pic_seqs=p1.png,p2.png&voice_time=7", "p1.png", "p2.png", "voice");
        // Parent 202 opening the thread from sender 101 for child 301 records the read that the
        // status check below counts.
        post(API + "notice/thread", "verify=" + verify("13900000202") + "&from_id=101&from_type=1&child_id=301");   // Wang Qiang (301) reads it
        Activity notify = StartApp.launch(new Intent(home, NotifyActivity.class));
        final ListView list = (ListView) notify.findViewById(R.id.notify_list);
        assertTrue(rows(list), StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return rows(list).startsWith("N3 museum visit\n"); }
        }, 15000));
        // Position 1 is the newest notice, as in the sent-list test.
        list.performItemClick(null, 1, 0);
        final Activity details = StartApp.launch(shadowOf(notify).getNextStartedActivity());
        assertEquals(NotifyDeatilsActivity.class, details.getClass());
        assertTrue(StartApp.texts(details).contains("N3 museum visit"));
        RecordView voice = (RecordView) details.findViewById(R.id.voice_view);
        assertEquals(View.VISIBLE, voice.getVisibility());
        // The 7 s voice length shows as 7 followed by a double quote.
        assertTrue(StartApp.texts(details).contains("7\""));
        View pictures = details.findViewById(R.id.picture_view);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        // The first AdapterView inside the picture view must hold both pictures.
        assertEquals(2, grid(pictures).getAdapter().getCount());
        details.findViewById(R.id.action_bar_tab_btn_right).performClick();   // read status
        assertTrue(StartApp.texts(details), StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return StartApp.texts(details).contains("Sent 2 Read 1"); }
        }, 15000));
        assertTrue(StartApp.texts(details).contains("Grade 3 Class 1"));
    }

    @Test
    public void n6ANoticesPictureGridRefreshedFromTwoToThreePicturesShowsTheThird() throws Exception {
        // The grid needs only a context, taken from a signed-in home.
        TwoColumnPictureGridView grid = new TwoColumnPictureGridView(home());
        java.util.List<com.mirotec.client.framework.object.teacher.PictureInfo> pictures =
                new java.util.ArrayList<com.mirotec.client.framework.object.teacher.PictureInfo>();
        for (int i = 0; i < 3; i++) {
            pictures.add(new com.mirotec.client.framework.object.teacher.PictureInfo());
            pictures.get(i).setPicture_middle_url("http://api.school.example/p" + i + ".png");
        }
        grid.setPictureList(pictures.subList(0, 2));   // the stored copy, then the server's answer
        grid.setPictureList(pictures);
        // single_pic being visible after the second call is the check that the third picture is
        // shown.
        assertEquals(View.VISIBLE, grid.findViewById(R.id.single_pic).getVisibility());
    }
}
