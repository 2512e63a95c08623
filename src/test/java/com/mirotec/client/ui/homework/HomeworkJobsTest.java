/*
 * Exercises the app's homework flows under Robolectric against a stub backend that is started once
 * before the tests. The backend side is driven by raw multipart posts that log in, publish,
 * answer, delete and list homework. The app side is driven by launching screens with the intent
 * extras they read, then clicking, typing and tapping. Results are checked in the screens' views
 * (read as flattened row text or found by exact text), in the backend's JSON replies, or in the
 * app's local sent-exercises provider. Tests run in name order, and asynchronous results are
 * polled through StartApp.waitFor with a 15000 ms limit.
 */
package com.mirotec.client.ui.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mirotec.client.StartApp;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.video.VideoPlayerActivity;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import stubs.server.Backend;

/** Jobs W1 and W3 from the sign-in on against the replacement backend, and the rules they rest on. */
@RunWith(StartApp.Runner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeworkJobsTest {
    /**
     * Prefix that post joins to each relative path, so post("user/login", ...) requests API +
     * "user/login".
     */
    static final String API = "http://api.school.example/";

    @BeforeClass
    public static void startBackend() {
        // Started before any test, because the post helpers and the signed-in screens all need a
        // backend to answer.
        Backend.start();
    }

    /**
     * Sends form as multipart/form-data and parses the reply body as a JSON object. form is an
     * "a=1&b=2" string; a pair with no '=' leaves p[1] missing and throws
     * ArrayIndexOutOfBoundsException. When file is non-null, a part is added whose name and
     * filename are both file, typed image/png, with the literal body "png". An HTTP error status
     * makes getInputStream throw IOException, which propagates to the test.
     */
    static JSONObject post(String path, String form, String file) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        // With output enabled, HttpURLConnection sends the request as a POST.
        c.setDoOutput(true);
        // The boundary must not occur inside any value, or the receiver would split the body at
        // the wrong place.
        String b = "----hw";
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        StringBuilder s = new StringBuilder();
        // Values are written raw, so a '&' inside a value cuts it short. Only the first '='
        // splits, so "verify=ab=c&eid=5" gives the parts verify="ab=c" and eid="5".
        for (String kv : form.split("&")) {
            String[] p = kv.split("=", 2);
            s.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(p[0]).append("\"\r\n\r\n").append(p[1]).append("\r\n");
        }
        if (file != null) {
            s.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(file).append("\"; filename=\"").append(file)
                    .append("\"\r\nContent-Type: image/png\r\n\r\npng\r\n");
        }
        // The closing delimiter is the boundary followed by "--", which marks the end of the
        // multipart body.
        s.append("--").append(b).append("--\r\n");
        // The whole body is written and the stream is closed before getInputStream is called.
        try (OutputStream o = c.getOutputStream()) { o.write(s.toString().getBytes(StandardCharsets.UTF_8)); }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the reply in 4096-byte chunks until read returns -1 at end of stream.
        try (InputStream in = c.getInputStream()) { byte[] buf = new byte[4096]; for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n); }
        return JSONObject.parseObject(out.toString("UTF-8"));
    }

    /**
     * Logs in with the fixed password 123456 and returns data.verify, the token that every other
     * backend call takes as its verify field. Each call performs a fresh login.
     */
    static String verify(String mobile) throws Exception {
        return post("user/login", "mobile=" + mobile + "&password=123456", null).getJSONObject("data").getString("verify");
    }

    /** Teacher 102 publishes a homework of n exercises to class 11; its id. */
    static int publish(String words, int n) throws Exception {
        // For example, publish("W3 sums", 4) sends enums=4 with an empty pic_seqs and returns
        // data.eid. The words need no URL encoding inside a multipart part, but they must not
        // contain '&' (see post).
        return post("exercises/publish", "verify=" + verify("13800000102") + "&school_id=1&class_ids=11&etype=1&enums=" + n
                + "&words=" + words + "&pic_seqs=", null).getJSONObject("data").getIntValue("eid");
    }

    /** The texts of a list's rows, as its adapter binds them. */
    static String rows(ListView list) {
        // Rows are joined depth-first, one text per line. A missing adapter yields an empty
        // string, because the loop condition checks the adapter on every pass.
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Passing null as convertView inflates each row fresh, so no recycled view carries old
            // text.
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof TextView) out.append(((TextView) row).getText()).append('\n');
            if (row instanceof ViewGroup) collect((ViewGroup) row, out);
        }
        return out.toString();
    }

    /**
     * Pre-order walk of the view tree. EditText and Button subclass TextView, so their texts are
     * collected as well.
     */
    static void collect(ViewGroup g, StringBuilder out) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
            if (v instanceof ViewGroup) collect((ViewGroup) v, out);
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly. It returns null
     * when nothing matches, and callers then fail on performClick.
     */
    static View withText(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i), f = v instanceof ViewGroup ? withText((ViewGroup) v, text) : null;
            if (f != null) return f;
            // contentEquals compares against any CharSequence, so styled (Spanned) texts match
            // too.
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        }
        return null;
    }

    /**
     * Fails if text does not appear in the detail list's rows within 15000 ms. The assertion
     * message is computed before waitFor starts, so on failure it shows the rows as they were when
     * polling began.
     */
    static void shows(final Activity a, final String text) throws Exception {
        // getRefreshableView returns the ListView wrapped by the pull-to-refresh view.
        final ListView list = ((PullToRefreshListView) a.findViewById(R.id.details_refresh_view)).getRefreshableView();
        assertTrue(rows(list), StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return rows(list).contains(text); }
        }, 15000));
    }

    /** The exercise count of a homework in the teacher's local sent list, -1 while it is not there. */
    static int storedCount(int eid) {
        // Queries the sent_exercises provider by eid and reads the enums column of the first row.
        // It returns -1 when the cursor is null or empty, and the finally block closes the cursor
        // on every path.
        android.database.Cursor c = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(
                android.net.Uri.parse("content://edugate.family/sent_exercises"), null, "eid=?", new String[] {"" + eid}, null);
        try { return c != null && c.moveToFirst() ? c.getInt(c.getColumnIndex("enums")) : -1; } finally { if (c != null) c.close(); }
    }

    @Test
    public void w1ParentSeesTheDaysHomeworkWithUnreadDaysMarked() throws Exception {
        // The parent's thread with the teacher is expected to list this homework at the end of the
        // test.
        publish("W1 read chapter three", 3);
        Intent home = StartApp.signedIn("13900000202", "123456");   // Wang Qiang, child 301 in class 11
        assertNotNull(home);
        // the app box's "practice" item after the class picker: class_id and the homework title
        Intent i = new Intent(StartApp.launcher(null), HomeworkAndNotifyActivity.class)
                .putExtra("class_id", 11).putExtra("from_name", StartApp.launcher(null).getString(R.string.activity_homeworkteacher_title));
        Activity a = StartApp.launch(i);
        // the seeded homework of 2026-12-15 (class 11, not yet read by 301): back to its week, red, picked
        View calendar = a.findViewById(R.id.calendar);
        // Pages back one week per click on the calendar's "<" view until the seeded day's tag
        // appears. The limit of 520 keeps the loop finite; if the tag never shows, day is null and
        // the wait below fails.
        for (int w = 0; w < 520 && calendar.findViewWithTag("2026-12-15") == null; w++) {
            withText((ViewGroup) calendar, "<").performClick();
        }
        final TextView day = (TextView) calendar.findViewWithTag("2026-12-15");
        // Polls for Color.RED, the mark for a day whose homework the child has not read, as the
        // test's name states.
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return day.getCurrentTextColor() == Color.RED; }
        }, 15000));
        day.performClick();
        shows(a, "Page 42, exercises 1 to 6.");
        // the homework notice thread of the teacher (notify mode: any other from_name)
        Activity thread = StartApp.launch(new Intent(a, HomeworkAndNotifyActivity.class).putExtra("from_id", 102)
                .putExtra("from_type", 29).putExtra("target_id", 301).putExtra("from_name", "Zhang Min"));
        // The thread opened in notify mode lists the homework this test just published.
        shows(thread, "W1 read chapter three");
    }

    @Test
    public void w1bTheThreadRefreshesWithAWithdrawnHomeworkInIt() throws Exception {
        publish("W1b kept sums", 1);
        int gone = publish("W1b withdrawn sums", 1);
        // An err_code of 0 from the delete is taken as success.
        assertEquals(0, post("exercises/delete", "verify=" + verify("13800000102") + "&eid=" + gone, null).getIntValue("err_code"));
        StartApp.signedIn("13900000202", "123456");   // Wang Qiang, child 301
        HomeworkAndNotifyActivity thread = (HomeworkAndNotifyActivity) StartApp.launch(new Intent(StartApp.launcher(null), HomeworkAndNotifyActivity.class)
                .putExtra("from_id", 102).putExtra("from_type", 29).putExtra("target_id", 301).putExtra("from_name", "Zhang Min"));
        shows(thread, "W1b kept sums");
        // The listener method is called directly with a null view, so the refresh path must not
        // use its argument.
        thread.onPullDownToRefresh(null);   // the known threads again, the withdrawn one without its exercise
        StartApp.idle(2000);
        // Published only after the first refresh, so the second refresh is the only way this text
        // can reach the list.
        publish("W1b new sums", 1);
        thread.onPullDownToRefresh(null);
        shows(thread, "W1b new sums");
    }

    @Test
    public void w2ParentAnswersWithTwoPhotosThatTheBackendStores() throws Exception {
        int eid = publish("W2 draw a cube", 2);
        StartApp.signedIn("13900000202", "123456");   // Wang Qiang, child 301
        // The details screen is built from these extras alone. practice_status starts at 7, and
        // the backend is later expected to report 10.
        Activity a = StartApp.launch(new Intent(StartApp.launcher(null), com.mirotec.client.ui.home.NotifyDeatilsActivity.class)
                .putExtra("show_notify_from", 10).putExtra("notify_pratice", true).putExtra("exercises_id", eid)
                .putExtra("practice_etype", 1).putExtra("practice_status", 7));
        withText((ViewGroup) a.getWindow().getDecorView(), a.getString(R.string.tab_practice_finish)).performClick();   // the answer tab
        StartApp.idle(500);
        // fragment_right holds the answer page that the tab click shows.
        final android.support.v4.app.Fragment page = ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_right);
        // The photo grid's adapter is set when the answer page is ready to take pictures.
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return ((android.widget.GridView) page.getView().findViewById(R.id.finish_photo)).getAdapter() != null; }
        }, 15000));
        java.util.ArrayList<String> photos = new java.util.ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            // Two real 40x40 PNG files in the cache directory stand for picked photos, so the
            // upload has bytes to read.
            java.io.File f = new java.io.File(a.getCacheDir(), "w2-" + i + ".png");
            android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
            try (OutputStream o = new java.io.FileOutputStream(f)) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
            photos.add(f.getPath());
        }
        // Request code 2 with the picture_list extra is handed straight to the page's
        // onActivityResult, as if a picker had returned.
        page.onActivityResult(2, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picture_list", photos));
        StartApp.idle(1000);
        page.getView().findViewById(R.id.finish_feedback).performClick();
        // The send asks for confirmation in a PopupWindow, and its left button confirms.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.dialog_left_button).performClick();
        // Final copy of eid for use inside the anonymous Callable.
        final int id = eid;
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Each poll logs in again and lists child 301's homework. It returns false until
                // the homework appears with status 10, the state this file expects after an
                // answer.
                for (Object x : post("exercises/child_lists", "verify=" + verify("13900000202") + "&child_id=301&class_id=11", null)
                        .getJSONObject("data").getJSONArray("items")) {
                    JSONObject h = (JSONObject) x;
                    if (h.getIntValue("eid") == id) return h.getIntValue("status") == 10;
                }
                return false;
            }
        }, 15000));
    }

    @Test
    public void w3TeacherMarksASubmissionAndTheRateAndMarksReachTheParent() throws Exception {
        // The teacher signs in first, because the sent list screen below loads the signed-in
        // user's homework.
        StartApp.signedIn("13800000102", "123456");
        int eid = publish("W3 sums", 4);
        // The file part's name equals the answer_pic_seqs entry, p1.png, so the backend can pair
        // the picture with the answer.
        JSONObject ans = post("exercises/answer", "verify=" + verify("13900000203") + "&eid=" + eid + "&child_id=302&answer_pic_seqs=p1.png", "p1.png");
        assertEquals(0, ans.getIntValue("err_code"));
        // the sent list stores the homework (its exercise count) as the teacher's list does
        StartApp.launch(new Intent(StartApp.launcher(null), HomeworkListTeacher.class));
        final int id = eid;
        // HomeworkMark reads the exercise count from this stored row; without the row the rate
        // shows "--" (see correctRateOfAnExerciseNotInTheSentListIsNotShownAsZero).
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return storedCount(id) == 4; }
        }, 15000));
        // the class view's students, as ExercisesNoticeDetailFragment hands them to the marking screen
        JSONArray kids = post("exercises/classes", "verify=" + verify("13800000102") + "&eid=" + eid, null)
                .getJSONObject("data").getJSONArray("classes").getJSONObject(0).getJSONArray("child_ids");
        JSONArray pending = new JSONArray();
        // Keeps only the students with status 10 (answered, not yet marked). Child 302's single
        // answer must be the only one.
        for (Object k : kids) if (((JSONObject) k).getIntValue("status") == 10) pending.add(k);
        assertEquals(1, pending.size());
        Activity mark = Robolectric.buildActivity(HomeworkMark.class, new Intent().putExtra("exercises_id", eid)
                .putExtra("exercises_mark_pos", 0).putExtra("exercises_list", pending.toJSONString())).setup().get();
        View root = mark.getWindow().getDecorView();
        // A fixed 480x800 measure and layout gives the picture view real bounds, so the taps below
        // land inside it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        View picture = mark.findViewById(R.id.image_mark_bg);
        // Chooses each mark tool in turn and places it with a tap. t=0 taps at (40,50), t=1 at
        // (100,50) and t=2 at (160,50), giving one mark of each type.
        int[] types = {R.id.mark_dui, R.id.mark_duicuo, R.id.mark_cuo};
        for (int t = 0; t < 3; t++) {
            mark.findViewById(types[t]).performClick();
            tap(picture, 40 + 60 * t, 50);
        }
        EditText comment = (EditText) mark.findViewById(R.id.edit_text);
        comment.setText("123456789012345678901");   // 21 characters: cut to 20 with a warning
        assertEquals(20, comment.getText().length());
        assertEquals(mark.getString(R.string.send_recorder_voice_edit_limit), ShadowToast.getTextOfLatestToast());
        // A comment within the limit replaces the cut text before sending.
        comment.setText("Check the last sum");
        mark.findViewById(R.id.action_bar_button_right_container).performClick();
        PopupWindow confirm = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.dialog_left_button).performClick();
        final TextView rate = (TextView) mark.findViewById(R.id.correct_rate);
        // The rate text ends in "%" only once a rate has been computed; otherwise it reads "--".
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return rate.getText().toString().endsWith("%"); }
        }, 15000));
        // Worked through: (1 + 0.5) / 4 = 0.375, and 1 - 0.375 = 0.625, shown as 62.5 rounded up
        // to 63.
        assertEquals("63%", rate.getText().toString());   // ceil((1 - (1 + 1/2) / 4) * 100)
        // the parent's list (Liu Yan, child 302) now carries the marks and the comment
        JSONObject mine = null;
        // Keeps the last item whose eid matches. If none matches, mine stays null and the next
        // line throws.
        for (Object x : post("exercises/child_lists", "verify=" + verify("13900000203") + "&child_id=302&class_id=11", null)
                .getJSONObject("data").getJSONArray("items")) if (((JSONObject) x).getIntValue("eid") == eid) mine = (JSONObject) x;
        // Status 1 is the marked state, the same value that marked() builds.
        assertEquals(1, mine.getIntValue("status"));
        String detail = mine.getString("mark_detail");
        // mark_detail is a JSON string, so the checks match its serialized form exactly, with no
        // space after the colon in "markType":3.
        assertTrue(detail, detail.contains("Check the last sum") && detail.contains("\"markType\":3") && detail.contains("\"markType\":2"));
    }

    @Test
    public void w4TeacherAddsAnAnalysisAndSeesTheHomeworkStatistics() throws Exception {
        // publish logs in on its own, so it can run before the app's teacher sign-in.
        final int eid = publish("W4 sums", 2);
        StartApp.signedIn("13800000102", "123456");
        // the analysis, as the homework detail's menu opens its editor
        final Activity analysis = StartApp.launch(new Intent(StartApp.launcher(null), HomeworkAddAnalysis.class)
                .putExtra("practice_id", eid).putExtra("show_notify_from", 10));
        StartApp.type(analysis, R.id.publish_text, "Carry the ten first");
        analysis.findViewById(R.id.action_bar_button_right_container).performClick();
        // The editor finishing is taken as the sign that the analysis was sent; the backend is
        // then checked directly.
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return analysis.isFinishing(); }
        }, 15000));
        assertEquals("Carry the ten first", post("exercises/detail", "verify=" + verify("13800000102") + "&eid=" + eid, null)
                .getJSONObject("data").getJSONObject("answer").getString("words"));
        Activity a = StartApp.launch(new Intent(StartApp.launcher(null), HomeworkAnalysisActivity.class));
        final TextView total = (TextView) a.findViewById(R.id.homework_count);
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return total.getText().toString().endsWith("道"); }
        }, 15000));
        // The unit suffix 道 is stripped before parsing. The count is checked as at least 2, this
        // homework's exercises, not exactly 2, since other homework of the teacher may be counted
        // too.
        assertTrue(total.getText().toString(), Integer.parseInt(total.getText().toString().replace("道", "")) >= 2);
        assertTrue(((TextView) a.findViewById(R.id.homework_mark_rate)).getText().toString().endsWith("%"));
    }

    /** The player the analysis editor opens for a picked video: paused under a dialog and resumed, it plays on from where it was. */
    @Test
    public void w4bTheVideoPlayerPlaysOnAfterAPauseWithoutAStop() throws Exception {
        // A path in the files directory is passed as video_path; the test only checks the player's
        // state and position.
        String clip = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "analysis.mp4").getPath();
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("video_path", clip).putExtra("video_show_download", false)).setup();
        VideoView view = (VideoView) player.get().findViewById(R.id.video_view);
        view.seekTo(3000);
        // Pause followed by resume with no stop between them.
        player.pause().resume();
        // ShadowVideoView records the last requested state; START means playback was started again
        // on resume.
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        assertEquals(3000, view.getCurrentPosition());
    }

    /** A marked student (status 1) of a 4-exercise homework with the given marks (1 correct, 2 half, 3 wrong). */
    static JSONObject marked(int childId, int... types) {
        JSONArray marks = new JSONArray();
        // Every mark sits at (0.5, 0.5); only markType counts toward the rate.
        for (int t : types) marks.add(new JSONObject().fluentPut("x", 0.5).fluentPut("y", 0.5).fluentPut("markType", t));
        JSONObject detail = new JSONObject().fluentPut("comment", "ok").fluentPut("marks", new JSONArray().fluentAdd(
                new JSONObject().fluentPut("picture", new JSONObject().fluentPut("id", 1)).fluentPut("marks", marks)));
        return new JSONObject().fluentPut("status", 1).fluentPut("student", new JSONObject().fluentPut("id", childId).fluentPut("name", "S" + childId))
                .fluentPut("s_answer", new JSONObject().fluentPut("mark_detail", detail.toJSONString())
                        .fluentPut("pics", new JSONArray().fluentAdd(new JSONObject().fluentPut("id", 1).fluentPut("big", "x.png"))));
    }

    @Test
    public void correctRateIsCeiledFromWrongAndHalfMarksAndClampedAtZero() throws Exception {
        android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.ContentValues v = new android.content.ContentValues();
        // A sent_exercises row for eid 9001 with enums 4, keyed to the current user id and the
        // application's action target, gives HomeworkMark a count to divide by.
        v.put("id", 9001);
        v.put("eid", 9001);
        v.put("uid", com.mirotec.client.EdugateApplication.getUserId(ctx));
        v.put("school_id", com.mirotec.client.EdugateApplication.getActionTarget());
        v.put("enums", 4);
        ctx.getContentResolver().insert(android.net.Uri.parse("content://edugate.family/sent_exercises"), v);
        // Student 902 has five wrong marks on a four-exercise homework, so the rate goes negative
        // before it is clamped.
        JSONArray students = new JSONArray().fluentAdd(marked(901, 1, 2, 2, 3)).fluentAdd(marked(902, 3, 3, 3, 3, 3)).fluentAdd(marked(903, 1, 2));
        Activity mark = Robolectric.buildActivity(HomeworkMark.class, new Intent().putExtra("exercises_id", 9001)
                .putExtra("exercises_list", students.toJSONString())).setup().get();
        TextView rate = (TextView) mark.findViewById(R.id.correct_rate);
        assertEquals("50%", rate.getText().toString());   // 1 - (1 + 2/2) / 4
        // next_child moves to the following student in exercises_list.
        mark.findViewById(R.id.next_child).performClick();
        assertEquals("0%", rate.getText().toString());    // 5 wrong of 4: -25 shown as 0
        mark.findViewById(R.id.next_child).performClick();
        assertEquals("88%", rate.getText().toString());   // 87.5 rounded up
        // The comment box is disabled for a student whose status is already 1 (marked).
        assertTrue(!mark.findViewById(R.id.edit_text).isEnabled());
    }

    @Test
    public void correctRateOfAnExerciseNotInTheSentListIsNotShownAsZero() throws Exception {
        // All marks are correct, which would be 100%, yet with no stored count the rate must read
        // "--" rather than a number.
        JSONArray students = new JSONArray().fluentAdd(marked(904, 1, 1));   // all correct; homework 9002 not stored
        Activity mark = Robolectric.buildActivity(HomeworkMark.class, new Intent().putExtra("exercises_id", 9002)
                .putExtra("exercises_list", students.toJSONString())).setup().get();
        assertEquals("--", ((TextView) mark.findViewById(R.id.correct_rate)).getText().toString());
    }

    @Test
    public void publishDefaultsKeepTheCountBetween1And99() throws Exception {
        Activity a = Robolectric.buildActivity(PreferenceSettingActivity.class, new Intent()).setup().get();
        EditText count = (EditText) a.findViewById(R.id.practice_count);
        count.setText("1");
        // At 1 the minus button leaves the count unchanged.
        a.findViewById(R.id.practice_count_minus).performClick();
        assertEquals("1", count.getText().toString());
        // Typing 0 is replaced by 1, so the lower bound also holds for typed input.
        count.setText("0");
        assertEquals("1", count.getText().toString());
        // 98 plus two clicks would be 100, but the count stops at 99.
        count.setText("98");
        a.findViewById(R.id.practice_count_plus).performClick();
        a.findViewById(R.id.practice_count_plus).performClick();
        assertEquals("99", count.getText().toString());
        // Leaving the screen saves the count as a string in the homework_settings preferences
        // (mode 0, private).
        a.onBackPressed();
        assertEquals("99", a.getSharedPreferences("homework_settings", 0).getString("homework_settings_count", null));
    }

    @Test
    public void teacherSendsAnUnchangedHomeworkAgainThenANewOne() throws Exception {
        StartApp.signedIn("13800000102", "123456");
        com.mirotec.client.framework.object.PracticeGetListDataItem item = new com.mirotec.client.framework.object.PracticeGetListDataItem();
        item.setId(1);
        item.setWords("Times tables 6 to 9, ten minutes a day.");
        item.setCourse_name("Math");
        // The homework_details item with id 1 pre-fills the editor as an existing homework.
        final Activity a = StartApp.launch(new Intent(StartApp.launcher(null), HomeworkTeacher.class).putExtra("homework_details", item));
        final EditText text = (EditText) a.findViewById(R.id.homework_teacher_edit);
        // The class picker's result: a JSON array of chosen classes, here class 11 only.
        Intent classes = new Intent().putExtra("classes", "[{\"classid\":11}]");
        a.findViewById(R.id.action_bar_button_right_container).performClick();   // unchanged: sent as an edit of practice 1
        // Hands the class list back to the activity the send just started, in place of a real
        // picker.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, classes);
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            // The editor clearing its text is taken as the sign that the send completed.
            public Boolean call() { return text.getText().length() == 0; }
        }, 15000));
        text.setText("Ten sums");
        a.findViewById(R.id.action_bar_button_right_container).performClick();   // a new one
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, classes);
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return text.getText().length() == 0; }
        }, 15000));
    }

    /**
     * Dispatches a down and an up event at the view-relative point (x, y). Both share the same
     * down time, and the up comes 50 ms later. The idle afterwards lets the view's handlers run
     * before the next step.
     */
    static void tap(View v, float x, float y) throws Exception {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        StartApp.idle(500);
    }

    @Test
    public void projectNameEditRowKeepsTheKeyboardShownThroughRelayouts() throws Exception {
        Activity a = Robolectric.buildActivity(HomeworkProjectNameSelect.class, new Intent()).setup().get();
        ListView list = (ListView) a.findViewById(R.id.switch_school_school_list);
        // The last row of the list is the "+" row.
        int add = list.getAdapter().getCount() - 1;   // the "+" row
        // The click passes a null view, so the list's item-click path must not need the row view.
        list.performItemClick(null, add, add);          // the edit row takes its place, "+" moves down
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                a.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // Binding the edit row again must keep the soft keyboard shown.
        list.getAdapter().getView(add, null, list);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        list.getAdapter().getView(add, null, list);     // laid out again, e.g. on scrolling
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void schoolListRowsOfOtherItemsAreNeitherMissingNorStale() throws Exception {
        Activity a = Robolectric.buildActivity(HomeworkProjectNameSelect.class, new Intent()).setup().get();
        // Two items whose own position values differ (2 and 1), and only the first has a hint, so
        // their rows differ in content.
        com.mirotec.client.ui.widget.ChildInfoItem school = new com.mirotec.client.ui.widget.ChildInfoItem();
        school.setPosition(2);
        school.setHint("Sunshine School");
        com.mirotec.client.ui.widget.ChildInfoItem other = new com.mirotec.client.ui.widget.ChildInfoItem();
        other.setPosition(1);
        com.mirotec.client.framework.adapter.ProjectSwitchAdapter adapter = new com.mirotec.client.framework.adapter.ProjectSwitchAdapter(
                a, new java.util.ArrayList<com.mirotec.client.ui.widget.ChildInfoItem>(java.util.Arrays.asList(school, other)), true);
        ListView list = new ListView(a);
        View schoolRow = adapter.getView(0, null, list);
        assertNotNull(adapter.getView(1, null, list));
        // Offering the first item's row as convertView for the second item must give back a
        // different view, so the hint text cannot carry over.
        assertTrue(adapter.getView(1, schoolRow, list) != schoolRow);   // not the school's row with its name
    }
}
