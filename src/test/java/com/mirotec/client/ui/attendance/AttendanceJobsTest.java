package com.mirotec.client.ui.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mirotec.client.EdugateApplication;
import com.mirotec.client.StartApp;
import com.mirotec.client.family.R;
import com.mirotec.client.ui.util.CommonUtils;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backend;

/** Jobs A1-A5 (attendance and leave) from the sign-in on against the replacement backend, and the rules they rest on. */
@RunWith(StartApp.Runner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AttendanceJobsTest {
    /**
     * Computed once when the class loads, in the yyyy-MM-dd form that the backend's cdate and
     * start fields take, so a run that crosses midnight keeps the earlier day.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * Runs once before any test, so every post and every screen request below reaches a running
     * backend.
     */
    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    // ---- helpers

    static JSONObject post(String path, String form) throws Exception {
        // The caller passes an already URL-encoded form, so a value holding quotes, brackets or
        // spaces must be encoded first, as submit does for leave_json.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://api.school.example/" + path).openConnection();
        // With HttpURLConnection, setDoOutput(true) turns the request into a POST that carries a
        // body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // The \\A delimiter makes next() return the whole response body as one token; an empty
        // body makes next() throw instead of returning an empty string.
        java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return JSONObject.parseObject(in.next());
    }

    static String verify(String mobile) throws Exception {
        // Signs in with the shared test password and returns data.verify, the token the other
        // posts send as verify; each call signs in again rather than reusing a token.
        return post("user/login", "mobile=" + mobile + "&password=123456").getJSONObject("data").getString("verify");
    }

    /** A class's day as the teacher submits it: child_id:status pairs. */
    static void submit(int classId, String day, int... childAndState) throws Exception {
        // Reads the varargs two at a time as child, status, so the count must be even: (303, 3,
        // 304, 0) builds
        // [{"child_id":303,"status":3,"recode":"r"},{"child_id":304,"status":0,"recode":"r"}].
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < childAndState.length; i += 2)
            json.append(i == 0 ? "" : ",").append("{\"child_id\":").append(childAndState[i]).append(",\"status\":").append(childAndState[i + 1]).append(",\"recode\":\"r\"}");
        // Always submits as the class 12 teacher account, and encodes the array because it holds
        // quotes, braces and commas.
        post("leave/neditleave", "verify=" + verify("13800000103") + "&class_id=" + classId + "&cdate=" + day + "&leave_json=" + URLEncoder.encode(json + "]", "UTF-8"));
    }

    static Activity open(Class<? extends Activity> screen, Intent extras) throws Exception {
        // The application is the context, so the caller's extras are the only inputs the screen
        // receives.
        return StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras));
    }

    static boolean waitFor(Callable<Boolean> c) throws Exception {
        // Every wait in this class shares this 15-second bound.
        return StartApp.waitFor(c, 15000);
    }

    /** The texts of a list's rows, as its adapter binds them, one row a line. */
    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // Each row is bound anew with getView(i, null, list) instead of being read from the
        // on-screen children, so rows outside the visible area still count; a list with no adapter
        // yields "".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), out);
            out.append('\n');
        }
        return out.toString();
    }

    static void collect(View v, StringBuilder out) {
        // A GONE view is skipped together with all its children, so hidden labels stay out of the
        // row text, while INVISIBLE views are still read.
        if (v.getVisibility() == View.GONE) return;
        // Text is appended before the children are visited, so a row reads in layout order with a
        // space after each TextView, for example a name followed by the two counts in the month
        // view.
        if (v instanceof TextView) out.append(((TextView) v).getText()).append(' ');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    static PopupWindow popup() {
        // Only the most recently shown popup is returned, so pick and the dialog checks must run
        // right after that dialog opens.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Picks an item of the list dialog on top, as a tap on it does. */
    static void pick(int index) {
        ListView items = (ListView) popup().getContentView().findViewById(R.id.dialog_custom_list);
        // A null view with index passed as both position and id is what the dialog's item listener
        // gets from a real tap.
        items.performItemClick(null, index, index);
    }

    static void menu(Activity a) {
        // The action bar's right button opens a screen's menu or, on the edit and answer screens,
        // submits.
        a.findViewById(R.id.action_bar_button_right_container).performClick();
    }

    /** The intent with which the screen was started from the activity (a teacher's sign-in also starts ContactAdminDialog). */
    static Intent started(final Activity from, final Class<?> screen) throws Exception {
        // The one-element array lets the lambda store the match, because captured locals must be
        // effectively final.
        final Intent[] found = {null};
        assertTrue(waitFor(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult i;
            // Drains the started-for-result queue until the wanted class turns up; intents for
            // other screens, such as the dialog a teacher's sign-in starts, are used up and
            // dropped.
            while (found[0] == null && (i = shadowOf(from).getNextStartedActivityForResult()) != null)
                if (screen.getName().equals(i.intent.getComponent().getClassName())) found[0] = i.intent;
            return found[0] != null;
        }));
        return found[0];
    }

    static boolean before(String text, String first, String second) {
        // If second is missing, indexOf returns -1, so the result is false; only the first
        // occurrence of each text is compared.
        return text.contains(first) && text.indexOf(first) < text.indexOf(second);
    }

    // ---- jobs

    @Test
    public void a1TeacherTakesTodaysAttendanceWhileAnotherTeachersEditLocksIt() throws Exception {
        // Signs in as the head teacher of class 12, whose list holds children 303 and 304.
        StartApp.signedIn("13800000103", "123456");   // Chen Jing, head of class 12: Wang Xiaohong, Zhao Yu
        // Another teacher's account starts an edit of today's class 12 day, so the backend holds
        // an edit lock on it.
        post("leave/nstartleave", "verify=" + verify("13800000102") + "&class_id=12&cdate=" + TODAY);   // Zhang Min is taking it
        // The date extra is the start of today, as a millisecond time.
        final Activity t = open(AttendacnceTeacher.class, new Intent().putExtra("class_id", 12).putExtra("status", 0)
                .putExtra(CommonUtils.DateKeys.dateKey, new org.joda.time.LocalDate().toDate().getTime()));
        final ListView list = (ListView) t.findViewById(R.id.history_list);
        assertTrue(waitFor(() -> rows(list).contains("Zhao Yu")));
        menu(t);
        pick(1);   // 编辑考勤: the server's lock message
        // The content view is checked for null first, because the popup shown right after the tap
        // may not yet be the server's message dialog.
        assertTrue(waitFor(() -> popup().getContentView().findViewById(R.id.dialog_custom_content) != null
                && ((TextView) popup().getContentView().findViewById(R.id.dialog_custom_content)).getText().toString().startsWith("Zhang Min is taking")));
        post("leave/nunlock", "verify=" + verify("13800000102") + "&class_id=12&cdate=" + TODAY);   // she leaves her edit
        menu(t);
        pick(1);
        // With the lock released, the same menu item starts the edit screen for a result; the
        // captured intent is reused below.
        Intent edit = started(t, ClassAttendacnce.class);
        // Robolectric does not start the activity on its own, so the edit screen is built from the
        // captured intent.
        Activity c = Robolectric.buildActivity(ClassAttendacnce.class, edit).setup().get();
        ListView students = (ListView) c.findViewById(R.id.students_list);
        assertTrue(rows(students), before(rows(students), "Wang Xiaohong", "Zhao Yu"));
        // Rows are rebound with getView to reach each one's absence area, which opens the reason
        // dialog.
        students.getAdapter().getView(0, null, students).findViewById(R.id.absence_container).performClick();
        pick(1);   // Wang Xiaohong: ill (absent with a reason, state 2)
        students.getAdapter().getView(1, null, students).findViewById(R.id.absence_container).performClick();
        pick(0);   // Zhao Yu: no reason (state 3)
        // With both children marked absent, the counters read 0 present and 2 absent.
        assertEquals("Present (0)", ((TextView) c.findViewById(R.id.attendance)).getText().toString());
        assertEquals("Absent (2)", ((TextView) c.findViewById(R.id.absenteeism)).getText().toString());
        menu(c);   // 提交
        assertTrue(waitFor(c::isFinishing));
        // Delivers the edit screen's result to the teacher screen by hand; even RESULT_CANCELED
        // makes it reload, as the counters below show.
        shadowOf(t).receiveResult(edit, Activity.RESULT_CANCELED, null);
        final TextView present = (TextView) t.findViewById(R.id.attendance), absent = (TextView) t.findViewById(R.id.absenteeism);
        assertTrue(waitFor(() -> "出勤（0）".equals(present.getText().toString()) && "缺勤（2）".equals(absent.getText().toString())));
        assertTrue(rows(list), before(rows(list), "Wang Xiaohong", "Zhao Yu"));   // back in name order
        absent.performClick();   // 缺勤: without a reason first
        assertTrue(rows(list), before(rows(list), "Zhao Yu", "Wang Xiaohong"));
        // the 10-minute rule: a list opened more than 10 minutes ago is not sent, and the screen closes
        Activity late = Robolectric.buildActivity(ClassAttendacnce.class, edit).setup().get();
        java.lang.reflect.Field opened = ClassAttendacnce.class.getDeclaredField("loadTime");   // when the list was opened
        opened.setAccessible(true);
        // Sets loadTime 11 x 60 x 1000 = 660000 ms back, one minute past the ten-minute limit.
        opened.setLong(late, System.currentTimeMillis() - 11 * 60 * 1000);
        menu(late);
        // The submit tap shows the timeout prompt instead of sending anything.
        assertEquals(late.getString(R.string.edit_leave_timeout_prompt),
                ((TextView) popup().getContentView().findViewById(R.id.dialog_custom_content)).getText().toString());
        // The prompt's middle button closes the screen.
        popup().getContentView().findViewById(R.id.dialog_middle_button).performClick();
        assertTrue(late.isFinishing());
    }

    @Test
    public void a2TeacherSortsTheClassDayByAttendanceAndByAbsence() throws Exception {
        StartApp.signedIn("13800000103", "123456");   // 2026-12-14: 303 Wang Xiaohong on leave (2), 304 Zhao Yu present (0)
        Calendar day = Calendar.getInstance();
        // Calendar.set leaves the milliseconds at their current value, which does not move the
        // day.
        day.set(2026, Calendar.DECEMBER, 14, 12, 0, 0);
        Activity t = open(AttendacnceTeacher.class, new Intent().putExtra("class_id", 12).putExtra(CommonUtils.DateKeys.dateKey, day.getTimeInMillis()));
        final ListView list = (ListView) t.findViewById(R.id.history_list);
        // Both children must be bound before sorting, or the order checks would run on a partial
        // list.
        assertTrue(rows(list), waitFor(() -> rows(list).contains("Zhao Yu") && rows(list).contains("Wang Xiaohong")));
        t.findViewById(R.id.attendance).performClick();   // 出勤: present first
        assertTrue(rows(list), before(rows(list), "Zhao Yu", "Wang Xiaohong"));
        t.findViewById(R.id.absenteeism).performClick();   // 缺勤: absent first
        assertTrue(rows(list), before(rows(list), "Wang Xiaohong", "Zhao Yu"));
    }

    @Test
    public void a3AllClassesOfTheDayFilterBySubmissionAbsenceAndGrade() throws Exception {
        StartApp.signedIn("13800000103", "123456");
        EdugateApplication.setActionTarget(RuntimeEnvironment.getApplication(), 1);   // the school the teacher works in
        submit(12, TODAY, 303, 3, 304, 0);   // class 12 is in, one absent without a reason; class 11 is not
        Activity a = open(AttendanceListActivity.class, new Intent().putExtra("from_name", "学生考勤"));
        // The rows sit in the inner ListView of the pull-to-refresh wrapper.
        final ListView list = ((PullToRefreshListView) a.findViewById(R.id.details_refresh_view)).getRefreshableView();
        assertTrue(waitFor(() -> rows(list).contains("Grade 3 Class 1") && rows(list).contains("Grade 4 Class 2")));
        // Each filter item pairs with the class name it keeps at the same index.
        String[] only = {"Grade 3 Class 1", "Grade 4 Class 2", "Grade 3 Class 1"};
        int[] filter = {1, 3, 5};   // 未提交, 无故缺勤, the first grade (Grade 3)
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.show_all_class).performClick();
            pick(filter[i]);
            // (i + 1) % 2 picks the name that must be gone: for i = 0 it is only[1], for i = 1
            // only[0], and for i = 2 only[1] again.
            assertTrue(rows(list), rows(list).contains(only[i]) && !rows(list).contains(only[(i + 1) % 2]));
        }
        // a class row opens that class's day
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        row.findViewById(R.id.attendance_one_class_state_layout).performClick();
        // The started teacher screen receives the row's class as class_id; -1 would mean the extra
        // is missing.
        assertEquals(11, started(a, AttendacnceTeacher.class).getIntExtra("class_id", -1));
    }

    @Test
    public void a4MonthViewCountsTheDaysAndSorts() throws Exception {
        StartApp.signedIn("13800000103", "123456");
        // Two submitted days for class 12: on the first day 303 is present and 304 is on leave, on
        // the second 303 is late and 304 present.
        submit(12, "2026-11-20", 303, 0, 304, 2);
        submit(12, "2026-11-23", 303, 1, 304, 0);   // late counts as present
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.NOVEMBER, 20, 12, 0, 0);
        Activity m = open(AttendanceMonth.class, new Intent().putExtra("class_id", 12).putExtra(CommonUtils.DateKeys.dateKey, day.getTimeInMillis()));
        final TextView days = (TextView) m.findViewById(R.id.attendance_month);
        // Two submitted days give two days to attend.
        assertTrue(waitFor(() -> "应出勤天数:2天".equals(days.getText().toString())));
        ListView list = (ListView) m.findViewById(R.id.history_list);
        // Each row reads name, then attendance, then absences: 303 has 2 and 0, 304 has 1 and 1,
        // since leave counts as an absence.
        assertTrue(rows(list), rows(list).contains("Wang Xiaohong 2 0") && rows(list).contains("Zhao Yu 1 1"));
        m.findViewById(R.id.absenteeism).performClick();   // most absences first
        assertTrue(rows(list), before(rows(list), "Zhao Yu", "Wang Xiaohong"));
        m.findViewById(R.id.attendance).performClick();   // most attendance first
        assertTrue(rows(list), before(rows(list), "Wang Xiaohong", "Zhao Yu"));
    }

    /** The time a user picks, as the start or end picker hands it on (1-based month). */
    static void pickTime(Activity a, String which, Calendar c) throws Exception {
        // Calls the private picker callback by reflection with six ints: year, month, day of
        // month, day of week, hour, and a minute of 0; Calendar months are 0-based, hence the + 1.
        Method m = AttendacnceRequestFamily.class.getDeclaredMethod(which, int.class, int.class, int.class, int.class, int.class, int.class);
        m.setAccessible(true);
        m.invoke(a, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_WEEK),
                c.get(Calendar.HOUR_OF_DAY), 0);
    }

    @Test
    public void a5ParentRequestsLeaveForTomorrowOnceTheLeaveRulesPass() throws Exception {
        StartApp.signedIn("13900000203", "123456");   // Liu Yan, child 302 in class 11
        final Activity a = open(AttendacnceRequestFamily.class, new Intent().putExtra("child_id", 302).putExtra("class_id", 11));
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
        // the checks in the code's order: {start, end} in days from today (end at 17:00, start at 08:00), the message
        int[][] days = {{1, 1}, {2, 1}, {-2, -1}, {-1, 1}};
        int[] refused = {R.string.pls_input_reason, R.string.end_must_after_start, R.string.end_time_error, R.string.start_time_error};
        for (int i = 0; i < days.length; i++) {
            // Fresh calendars on each pass keep the day offsets from adding up; only the date and
            // hour reach the screen.
            start = Calendar.getInstance();
            start.add(Calendar.DAY_OF_MONTH, days[i][0]);
            start.set(Calendar.HOUR_OF_DAY, 8);
            end = Calendar.getInstance();
            end.add(Calendar.DAY_OF_MONTH, days[i][1]);
            end.set(Calendar.HOUR_OF_DAY, 17);
            pickTime(a, "updateStartTime", start);
            pickTime(a, "updateEndTime", end);
            a.findViewById(R.id.request_leave).performClick();
            // ShadowToast keeps the latest toast, so each refusal is checked before the next tap.
            assertEquals(a.getString(refused[i]), ShadowToast.getTextOfLatestToast());
            ((EditText) a.findViewById(R.id.reason_edit)).setText("A5 dentist");
        }
        // tomorrow 08:00 to 17:00 with a reason: sent, the screen closes
        start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 8);
        // End is cloned from start, so both fall on the same day, 08:00 to 17:00.
        end = (Calendar) start.clone();
        end.set(Calendar.HOUR_OF_DAY, 17);
        pickTime(a, "updateStartTime", start);
        pickTime(a, "updateEndTime", end);
        a.findViewById(R.id.request_leave).performClick();
        assertTrue(waitFor(a::isFinishing));
        assertEquals(a.getString(R.string.send_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(1, leaveStatus(new SimpleDateFormat("yyyy-MM-dd").format(start.getTime()), "A5 dentist"));   // 1 = asked
    }

    /** The status the backend holds for child 302's leave with these words starting on that day (1 asked, 2 cancelled), -1 when none. */
    static int leaveStatus(String day, String words) throws Exception {
        // Lists child 302's leaves from the given day on and matches both date and words, so other
        // leaves on the same day are ignored.
        for (Object o : post("leave/child", "verify=" + verify("13900000203") + "&child_id=302&start=" + day).getJSONObject("data").getJSONArray("leave_info")) {
            JSONObject l = (JSONObject) o;
            if (day.equals(l.getString("leave_date")) && words.equals(l.getString("words"))) return l.getIntValue("status");
        }
        return -1;
    }

    @Test
    public void a5ParentSeesTheChildsDayAndCancelsItsLeave() throws Exception {
        StartApp.signedIn("13900000203", "123456");
        EdugateApplication.setActionTarget(RuntimeEnvironment.getApplication(), 302);   // the child home works for
        // Stores a leave for today from 08:00 to 17:00 directly; + encodes the spaces in the form.
        post("leave/apply", "verify=" + verify("13900000203") + "&child_id=302&class_id=11&reason=A5+fever&start=" + TODAY + "+08:00&end=" + TODAY + "+17:00");
        final Activity d = open(AttendanceDetailsActivity.class, new Intent().putExtra("class_id", 11));   // as the app box opens it
        final ListView list = ((PullToRefreshListView) d.findViewById(R.id.details_refresh_view)).getRefreshableView();
        assertTrue(waitFor(() -> rows(list).contains("A5 fever")));   // the day's records: the leave
        menu(d);
        pick(0);   // 取消当日假条
        popup().getContentView().findViewById(R.id.dialog_left_button).performClick();   // confirm
        // Confirming the cancel reloads the list, which then shows no records for the day.
        assertTrue(waitFor(() -> rows(list).contains("暂无记录")));   // reloaded: nothing left that day
        assertEquals(2, leaveStatus(TODAY, "A5 fever"));   // 2 = cancelled
        menu(d);   // no leave that day any more: refused
        assertEquals("当日无请假记录", ShadowToast.getTextOfLatestToast());
    }
}
