/*
 * Drives the app against the stub backend through the login page, the apply page and its district
 * wheel, the three home tabs, a notice thread and its clear-all popup, and checks each screen's
 * visible texts. nameShapes turns every multi-word R.string name into the words an unfilled
 * resource would read, and check lays out a root view, gathers its texts with collect and fails on
 * a text equal to such a shape or holding a format placeholder. The backend must be up before the
 * test runs, and the screens are reached in order, because each opens from the one before.
 */
package com.mirotec.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.support.v4.app.FragmentActivity;

import com.mirotec.client.StartApp;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.immanager.ConversationInfo;
import com.mirotec.client.ui.im.MessageFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.Backend;

/** The screens a parent's jobs reach show texts, not resource names in words or unfilled format arguments. */
@RunWith(StartApp.Runner.class)
public class ScreenTextsTest {

    @BeforeClass
    public static void backend() {
        // Runs once before the test, so the stub backend answers the sign-in and the list loads.
        Backend.start();
    }

    /** Names whose words are the right text for their place. */
    static final List<String> KEPT = Arrays.asList("Clear all", "Load failed", "Login failed");

    /** A string's name in words ("button_cancel" -> "Button cancel"), as the unwritten values read; one-word names can be right. */
    static List<String> nameShapes() {
        List<String> shapes = new ArrayList<String>();
        // Each public R.string field becomes a shape: "login_failed" reads "Login failed", which
        // KEPT drops; "ok" has no space and is dropped.
        for (Field f : R.string.class.getFields()) {
            String words = f.getName().replace('_', ' ');
            // charAt(0) cannot fail here, as a Java field name is never empty.
            words = Character.toUpperCase(words.charAt(0)) + words.substring(1);
            if (words.contains(" ") && !KEPT.contains(words)) shapes.add(words);
        }
        return shapes;
    }

    static void check(String screen, View root, List<String> shapes) {
        // The width is exactly 480 px and the height at most 800, so a view that was never laid
        // out, such as popup content, gets sizes before its texts are read.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());   // a popup's list makes its rows in a layout pass
        List<String> lines = new ArrayList<String>();
        collect(root, lines);
        // An empty screen would pass every later check without testing anything, so it fails here.
        assertTrue(screen + " shows nothing", !lines.isEmpty());
        for (String line : lines) {
            // Only these three placeholder forms are caught; a text such as "%2$s" passes.
            assertTrue(screen + ": " + line, !line.contains("%1$s") && !line.contains("%d") && !line.contains("%s"));
            // A line fails if it equals a shape, or is a shape, a space and digits, e.g. "Button
            // cancel 3"; \Q..\E quotes the shape, so the regex reads it literally.
            for (String shape : shapes)
                assertTrue(screen + ": " + line, !line.equals(shape) && !line.matches("\\Q" + shape + "\\E \\d+"));
        }
    }

    static void collect(View v, List<String> out) {
        // A view that is not VISIBLE is skipped along with all its children, so texts in hidden
        // parts do not count.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        // The instanceof test in the loop condition gives zero rounds for a view that is not a
        // group.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void loginHomeTabsAThreadAndItsDialogShowTheirTexts() throws Exception {
        // The shapes are built once and reused for every screen below.
        List<String> shapes = nameShapes();
        StartApp.signedOut();
        Activity login = StartApp.launcher(null);
        StartApp.idle(6000);   // past the welcome pages
        check("login", login.getWindow().getDecorView(), shapes);
        Activity apply = StartApp.launcher(new Intent().putExtra("view_type", 17));   // the apply page and its district wheel
        apply.findViewById(R.id.login_apply_district).performClick();
        // The wheel shows in a popup window, not in the activity's decor view, so the latest
        // popup's content is checked.
        check("district wheel", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), shapes);
        // Confirm closes the wheel and writes the chosen district into the field asserted two
        // lines below.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wheel_dialog_confirm).performClick();
        check("apply", apply.getWindow().getDecorView(), shapes);
        assertEquals("Tianjin-Heping", ((TextView) apply.findViewById(R.id.login_apply_district)).getText().toString());   // a real district

        final Activity home = StartApp.launch(StartApp.signedIn("13900000201", "123456"));
        final ListView list = (ListView) home.findViewById(R.id.listview);
        // Waits up to 15 s for conversation rows; the row search after the tab loop reads this
        // adapter.
        assertTrue(StartApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 15000));
        TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        String[] shown = {"Li Wei", "Class zone", "Reading list"};   // a row of each tab: a sender, an app, a discovery page
        for (int tab = 0; tab < 3; tab++) {
            tabs.setCurrentTab(tab);
            final String row = shown[tab];
            // Tabs fill in after a load, so waiting for a known row keeps the check from seeing a
            // half-built screen.
            assertTrue(row, StartApp.waitFor(() -> StartApp.texts(home).contains(row), 15000));
            check("home tab " + tab, home.getWindow().getDecorView(), shapes);
        }

        tabs.setCurrentTab(0);   // a sender's notice thread, then its "clear all" dialog
        ListAdapter rows = list.getAdapter();
        // pos ends at the first row whose type is 2, and the fragment's onItemClick is called with
        // a null view, as a tap on that row would call it.
        int pos = 0;
        while (((ConversationInfo) rows.getItem(pos)).getType() != 2) pos++;
        ((MessageFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("message")).onItemClick(list, null, pos, 0);
        // The tap only records the thread's intent; launching it here runs the thread screen.
        final Activity thread = StartApp.launch(shadowOf(home).getNextStartedActivity());
        assertTrue(StartApp.waitFor(() -> StartApp.texts(thread).contains("winter trip"), 15000));
        check("thread", thread.getWindow().getDecorView(), shapes);
        // The right action-bar button opens the clear-all popup that is checked next.
        thread.findViewById(R.id.action_bar_button_right_container).performClick();
        check("clear-all dialog", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), shapes);
    }
}
