package com.mirotec.client.ui.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mirotec.client.StartApp;
import com.mirotec.client.family.R;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backend;

/** Job A5 (parent's leave request) against the replacement backend, and the leave rule it rests on. */
@RunWith(StartApp.Runner.class)
public class AttendanceJobsTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /** Each test signs in anew: the previous sign-in in the application's statics and the previous test's database helper go. */
    @Before
    public void signedOut() throws Exception {
        Thread.sleep(3000);   // late answers of the previous test's threads
        com.mirotec.client.EdugateApplication.reset();
        java.lang.reflect.Field f = com.mirotec.client.database.DatabaseHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The time a user picks, as the start or end picker hands it on (1-based month). */
    static void pick(Activity a, String which, Calendar c) throws Exception {
        Method m = AttendacnceRequestFamily.class.getDeclaredMethod(which, int.class, int.class, int.class, int.class, int.class, int.class);
        m.setAccessible(true);
        m.invoke(a, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_WEEK),
                c.get(Calendar.HOUR_OF_DAY), 0);
    }

    @Test
    public void a5ParentRequestsLeaveForTomorrowAndAnEndBeforeTheStartIsRefused() throws Exception {
        StartApp.signedIn("13900000203", "123456");   // Liu Yan, child 302 in class 11
        final Activity a = StartApp.launch(new Intent(StartApp.launcher(null), AttendacnceRequestFamily.class)
                .putExtra("child_id", 302).putExtra("class_id", 11));
        // no reason yet: refused
        a.findViewById(R.id.request_leave).performClick();
        assertEquals(a.getString(R.string.pls_input_reason), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.reason_edit)).setText("A5 dentist");
        // the end before the start: refused as the code checks, nothing sent
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 2);
        end.add(Calendar.DAY_OF_MONTH, 1);
        pick(a, "updateStartTime", start);
        pick(a, "updateEndTime", end);
        a.findViewById(R.id.request_leave).performClick();
        assertEquals(a.getString(R.string.end_must_after_start), ShadowToast.getTextOfLatestToast());
        // a start in the past: refused
        start.add(Calendar.DAY_OF_MONTH, -3);
        pick(a, "updateStartTime", start);
        a.findViewById(R.id.request_leave).performClick();
        assertEquals(a.getString(R.string.start_time_error), ShadowToast.getTextOfLatestToast());
        // tomorrow 08:00 to 17:00 (the screen's default at a later hour): sent, the screen closes
        start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 8);
        end = (Calendar) start.clone();
        end.set(Calendar.HOUR_OF_DAY, 17);
        pick(a, "updateStartTime", start);
        pick(a, "updateEndTime", end);
        a.findViewById(R.id.request_leave).performClick();
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return a.isFinishing(); }
        }, 15000));
        assertEquals(a.getString(R.string.send_successful), ShadowToast.getTextOfLatestToast());
        // the backend holds the request for that day (status 1 = asked)
        assertEquals(1, leaveStatus(new java.text.SimpleDateFormat("yyyy-MM-dd").format(start.getTime())));
    }

    static com.alibaba.fastjson.JSONObject post(String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://api.school.example/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return com.alibaba.fastjson.JSONObject.parseObject(in.next());
    }

    /** The status the backend holds for child 302's leave starting on that day (1 asked, 2 cancelled), -1 when none. */
    static int leaveStatus(String day) throws Exception {
        String verify = post("user/login", "mobile=13900000203&password=123456").getJSONObject("data").getString("verify");
        for (Object o : post("leave/child", "verify=" + verify + "&child_id=302&start=" + day).getJSONObject("data").getJSONArray("leave_info")) {
            com.alibaba.fastjson.JSONObject l = (com.alibaba.fastjson.JSONObject) o;
            if (day.equals(l.getString("leave_date")) && "A5 dentist".equals(l.getString("words"))) return l.getIntValue("status");
        }
        return -1;
    }
}
