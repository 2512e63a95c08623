package com.mirotec.client.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mirotec.client.StartApp;
import com.mirotec.client.family.R;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backend;

/** Jobs of the settings part (P2 change password, P5 log off) against the replacement backend. */
@RunWith(StartApp.Runner.class)
public class SettingsJobsTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Test
    public void p2ShortPasswordRefusedThenChangedAndTheOldOneNoLongerLogsIn() throws Exception {
        StartApp.signedIn("13900000204", "123456");   // Zhao Lei, used by no other test
        final Activity a = StartApp.launch(new Intent(StartApp.launcher(null), PasswordChangedActivity.class)
                .putExtra("password", "123456"));
        StartApp.type(a, R.id.password_original, "123456");
        StartApp.type(a, R.id.password_new, "abc");
        StartApp.type(a, R.id.password_new_again, "abc");
        a.findViewById(R.id.password_changed).performClick();
        assertEquals(a.getString(R.string.password_length_less_than_6), ShadowToast.getTextOfLatestToast());
        StartApp.type(a, R.id.password_new, "654321");
        StartApp.type(a, R.id.password_new_again, "654321");
        a.findViewById(R.id.password_changed).performClick();
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return a.isFinishing(); }
        }, 15000));
        // log off (settings, P5): the prompt, confirmed, restarts the app at the login page
        Activity quit = StartApp.launch(new Intent(a, QuitEdugateActivity.class));
        while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        quit.findViewById(R.id.quit_edugate_confirm).performClick();
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        }, 15000));
        ShadowToast.reset();
        Activity login = StartApp.launch(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
        StartApp.idle(6000);
        login = StartApp.follow(login);
        assertTrue(login.findViewById(R.id.login_input_user) != null);
        // the old password is refused, the new one signs in
        StartApp.signIn(login, "13900000204", "123456");
        StartApp.idle(3000);   // every answer of the refused attempt is in before the next one
        assertNull(shadowOf(login).getNextStartedActivity());
        ShadowToast.reset();
        final Activity page = login;
        StartApp.signIn(page, "13900000204", "654321");
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return shadowOf(page).peekNextStartedActivity() != null; }
        }, 15000));
    }
}
