package com.mirotec.client.ui;

import static com.mirotec.client.StartApp.follow;
import static com.mirotec.client.StartApp.idle;
import static com.mirotec.client.StartApp.launch;
import static com.mirotec.client.StartApp.launcher;
import static com.mirotec.client.StartApp.signedOut;
import static com.mirotec.client.StartApp.startServices;
import static com.mirotec.client.StartApp.type;
import static com.mirotec.client.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.mirotec.client.StartApp;
import com.mirotec.client.family.R;
import com.mirotec.client.ui.home.EdugateHomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.concurrent.Callable;

import stubs.server.Backend;

/**
 * The screens within three touches of the start on a phone of 360 x 740 dp, reached by touch: each control that
 * shows has a size, lies on the screen (or in a list or scroll view) and takes the touch at its centre.
 */
@RunWith(StartApp.Runner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi", shadows = {ScreenWalkTest.RealTabHost.class, ScreenWalkTest.RealTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {

    /** Robolectric's own TabHost keeps the tabs off the tab bar: the platform's is used, as on a phone. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Test
    public void fromTheStartEachControlShowsAndTakesATouch() throws Exception {
        signedOut();
        Activity login = launcher(null);   // welcome pages, then the login page
        idle(6000);
        final Activity page = follow(login);
        controls(page);
        type(page, R.id.login_input_user, "13900000201");
        type(page, R.id.login_input_password, "123456");
        touch(page, page.findViewById(R.id.login_login));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(page).peekNextStartedActivity() != null;
            }
        }, 45000);
        startServices();
        EdugateHomeActivity home = (EdugateHomeActivity) follow(page);
        idle(1500);
        TabWidget tabs = (TabWidget) home.findViewById(android.R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        for (int i = tabs.getTabCount() - 1; i >= 0; i--) {   // apps, discovery, then back to the message centre
            touch(home, tabs.getChildTabViewAt(i));
            controls(home);
        }
        touch(home, firstRow(home));   // a notice thread
        screen(home);
        touch(home, home.findViewById(R.id.action_bar_button_left_container));   // the child switch
        screen(home);
        touch(home, home.findViewById(R.id.action_bar_button_right_container));   // the Me page
        Activity me = screen(home);
        touch(me, firstRow(me));
        screen(me);
    }

    /** The activity the last touch started, through its start-up, its controls checked. */
    private static Activity screen(Activity from) throws Exception {
        Intent next = shadowOf(from).peekNextStartedActivity();
        assertNotNull("a touch on " + from.getClass().getSimpleName() + " opens a screen", next);
        Activity a = follow(from);
        idle(1500);
        controls(a);
        return a;
    }

    private static View firstRow(final Activity a) throws Exception {
        assertTrue(a.getClass().getSimpleName() + " shows a list with rows", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AbsListView list = find(a.getWindow().getDecorView(), AbsListView.class);
                return list != null && list.getChildCount() > 0;
            }
        }, 10000));
        return find(a.getWindow().getDecorView(), AbsListView.class).getChildAt(0);
    }

    private static <T> T find(View v, Class<T> c) {
        if (c.isInstance(v) && v.isShown()) {
            return c.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), c);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Each control that shows has a width and a height and lies on the screen, or in a list or scroll view. */
    private static void controls(Activity a) {
        View root = a.getWindow().getDecorView();
        check(a.getClass().getSimpleName(), root, root.getWidth(), root.getHeight(), false);
    }

    private static void check(String screen, View v, int w, int h, boolean scrolls) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.isClickable() && !(v instanceof AdapterView)) {   // a list is checked by its rows
            int[] at = new int[2];
            v.getLocationInWindow(at);
            String what = screen + ": " + name(v) + " at " + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight();
            assertTrue(what + " has a size", v.getWidth() > 0 && v.getHeight() > 0);
            assertTrue(what + " lies on the screen", scrolls
                    || at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= w && at[1] + v.getHeight() <= h);
        }
        if (v instanceof ViewGroup) {
            boolean in = scrolls || v instanceof AbsListView || v instanceof ScrollView;
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                check(screen, ((ViewGroup) v).getChildAt(i), w, h, in);
            }
        }
    }

    /** A finger on the view's centre: the touch goes to the view (or a view inside it), nothing covers it. */
    private static void touch(Activity a, View v) throws Exception {
        View root = a.getWindow().getDecorView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View taker = taker(root, x, y);
        boolean reached = false;
        for (View p = taker; p != null && !reached; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            reached = p == v;
        }
        for (View p = v; p != null && !reached; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            reached = p == taker;
        }
        assertTrue(name(v) + " on " + a.getClass().getSimpleName() + " takes a touch, not " + name(taker), reached);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(800);
    }

    /** The view a touch at the window's point goes to: the topmost clickable one there. */
    private static View taker(View v, float x, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) {
            return null;
        }
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View c = taker(((ViewGroup) v).getChildAt(i), x, y);
                if (c != null) {
                    return c;
                }
            }
        }
        return v.isClickable() || v.isLongClickable() ? v : null;
    }

    private static String name(View v) {
        if (v == null) {
            return "nothing";
        }
        try {
            return v.getClass().getSimpleName() + "#" + v.getResources().getResourceEntryName(v.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return v.getClass().getSimpleName();
        }
    }
}
