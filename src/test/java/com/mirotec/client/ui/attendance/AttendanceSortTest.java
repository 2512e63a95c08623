package com.mirotec.client.ui.attendance;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.mirotec.client.StartApp;
import com.mirotec.client.family.R;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.Backend;

/** Job A5 (parent's leave request) against the replacement backend, and the leave rule it rests on. */
/** Job A2 (a class on a day) and the sort rule of AttendacnceTeacher, against the replacement backend. */
@RunWith(StartApp.Runner.class)
public class AttendanceSortTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /** The texts of a list's rows, as its adapter binds them. */
    static String rows(android.widget.ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            collect(row, out);
            out.append('\n');
        }
        return out.toString();
    }

    static void collect(android.view.View v, StringBuilder out) {
        if (v instanceof android.widget.TextView) out.append(((android.widget.TextView) v).getText()).append(' ');
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
            collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void a2TeacherSortsTheClassDayByAttendanceAndByAbsence() throws Exception {
        StartApp.signedIn("13800000103", "123456");   // Chen Jing, head of class 12: 303 Wang Xiaohong absent (3), 304 Zhao Yu present
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.DECEMBER, 14, 12, 0, 0);
        final Activity t = StartApp.launch(new Intent(StartApp.launcher(null), AttendacnceTeacher.class)
                .putExtra("class_id", 12).putExtra(com.mirotec.client.ui.util.CommonUtils.DateKeys.dateKey, day.getTimeInMillis()));
        final android.widget.ListView list = (android.widget.ListView) t.findViewById(R.id.history_list);
        assertTrue(rows(list), StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return rows(list).contains("Zhao Yu") && rows(list).contains("Wang Xiaohong"); }
        }, 15000));
        t.findViewById(R.id.attendance).performClick();   // 出勤: present first
        assertTrue(rows(list), rows(list).indexOf("Zhao Yu") < rows(list).indexOf("Wang Xiaohong"));
        t.findViewById(R.id.absenteeism).performClick();   // 缺勤: absent without reason first
        assertTrue(rows(list), rows(list).indexOf("Wang Xiaohong") < rows(list).indexOf("Zhao Yu"));
    }

}
