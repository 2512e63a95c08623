/*
 * Robolectric tests that walk LoginActivity's pages as a new user meets them (welcome, login,
 * phone verification, password reset, account application), against the Backend. The current page
 * is the fragment held in login_container, and StartApp helpers type text, sign in and idle the
 * main looper. The SMS codes appear in what the backend prints, so System.out is copied into LOG
 * at class start and smsCode reads the code from there. Each test starts signed out, and the
 * outcome of a sign-in is read from the activity Robolectric recorded as started next.
 */
package com.mirotec.client.login;

import static com.mirotec.client.StartApp.idle;
import static com.mirotec.client.StartApp.launcher;
import static com.mirotec.client.StartApp.type;
import static com.mirotec.client.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.StartApp;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.immanager.IMService;
import com.mirotec.client.network.handler.ApkDownloadHandler;
import com.mirotec.client.ui.home.EdugateHomeActivity;
import com.mirotec.client.ui.login.ApplyAccountFragment;
import com.mirotec.client.ui.login.LoginActivity;
import com.mirotec.client.ui.login.LoginFragment;
import com.mirotec.client.ui.login.PhoneVerificationFragment;
import com.mirotec.client.ui.login.ResetPasswordFragment;
import com.mirotec.client.ui.login.WelcomeFragment;
import com.mirotec.client.ui.widget.UpgradePromptDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.Backend;

/** Jobs S2-S6: the launcher's pages as a new user meets them, against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Grows for the whole class run and is never cleared, so smsCode takes the last match.
     */
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    @BeforeClass
    public static void backend() {
        // System.out is replaced before the backend starts. The original stream still gets every
        // byte, and the PrintStream flushes on each println.
        System.setOut(new PrintStream(new TeeStream(System.out, LOG), true));
        Backend.start();
    }

    @Before
    public void freshStatics() {
        StartApp.signedOut();
    }

    static LoginActivity start(Intent extras) throws Exception {
        return (LoginActivity) launcher(extras);
    }

    static Fragment page(Activity a) {
        // The visible page is whatever fragment currently sits in login_container. Callers test it
        // with instanceof.
        return ((LoginActivity) a).getSupportFragmentManager().findFragmentById(R.id.login_container);
    }

    /** The launcher past the welcome pages (first run: they move on after 5 s). */
    static LoginActivity loginPage() throws Exception {
        LoginActivity a = start(null);
        // 6000 ms of idle time covers the 5 s welcome delay. On a later start the welcome pages
        // are skipped and the extra idle does no harm.
        idle(6000);
        return a;
    }

    /** Signs in; null when no next screen was started. */
    static Activity signIn(LoginActivity a, String account, String password) throws Exception {
        // Clears toasts from earlier steps, so a toast read afterwards belongs to this sign-in.
        ShadowToast.reset();
        StartApp.signIn(a, account, password);
        // Peeking leaves the started Intent queued, so callers can still take it with
        // getNextStartedActivity. A non-null result is the same activity that was passed in.
        return shadowOf(a).peekNextStartedActivity() == null ? null : a;
    }

    private static String smsCode(final String phone) throws Exception {
        // The phone number goes into the regex unquoted. The all-digit numbers used here contain
        // no special characters.
        final Pattern p = Pattern.compile("SMS to " + phone + ": your verification code is (\\d+)");
        // Waits up to 10 s for a matching line. The result of waitFor is not checked, so a timeout
        // shows up as a null code.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return p.matcher(LOG.toString()).find();
            }
        }, 10000);
        Matcher m = p.matcher(LOG.toString());
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    @Test
    public void firstRunShowsTheWelcomePagesThenTheLoginPage() throws Exception {
        LoginActivity a = start(null);
        assertTrue(page(a) instanceof WelcomeFragment);
        idle(6000);
        assertTrue(page(a) instanceof LoginFragment);
        // A second start within the same test lands straight on the login page, which shows the
        // first-run state was stored.
        assertTrue(page(start(null)) instanceof LoginFragment);	// the welcome pages come once
    }

    @Test
    public void parentSignsInAndTheHomeScreenOpensWithImStarted() throws Exception {
        LoginActivity a = loginPage();
        assertTrue(signIn(a, "13900000201", "123456") != null);
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(EdugateHomeActivity.class.getName(), home.getComponent().getClassName());
        // The home Intent must carry first_login set to true.
        assertTrue(home.getBooleanExtra("first_login", false));
        assertTrue(a.isFinishing());
        Intent service;
        boolean im = false;
        // Drains every started service and records whether any of them was IMService, so its place
        // in the queue does not matter.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            im |= IMService.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(im);
        // A non-empty verify shows the login token was saved.
        assertFalse(EdugateApplication.getVerify(a).isEmpty());
    }

    @Test
    public void wrongPasswordOrEmptyFieldKeepsTheLoginPage() throws Exception {
        LoginActivity a = loginPage();
        // With both fields empty, the click must toast the username prompt. With only a username
        // typed, it must toast the password prompt.
        a.findViewById(R.id.login_login).performClick();
        assertEquals(a.getString(R.string.Please_enter_a_username), ShadowToast.getTextOfLatestToast());
        type(a, R.id.login_input_user, "13900000201");
        a.findViewById(R.id.login_login).performClick();
        assertEquals(a.getString(R.string.input_login_password), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // signIn returns null here because no next activity was started.
        assertNull(signIn(a, "13900000201", "not-it"));
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
        assertTrue(page(a) instanceof LoginFragment);
        assertFalse(a.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetBySmsCodeAndThenLogsIn() throws Exception {
        LoginActivity a = loginPage();
        a.findViewById(R.id.login_forgot_password).performClick();
        idle(300);
        assertTrue(page(a) instanceof PhoneVerificationFragment);
        type(a, R.id.login_verify_input_phone, "13900000204");
        a.findViewById(R.id.login_verify_get_code).performClick();
        // The code is read from the printed SMS only after get_code has been clicked, which is
        // what makes the backend send one.
        type(a, R.id.login_verify_input_code, smsCode("13900000204"));
        idle(500);
        a.findViewById(R.id.login_verify_next).performClick();
        final LoginActivity act = a;
        // Moving on to the reset page depends on the server's answer, so the page is polled for up
        // to 10 s.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page(act) instanceof ResetPasswordFragment;
            }
        }, 10000));
        // "short" has five characters, fewer than six, so this attempt must end with the
        // password_length_less_than_6 toast.
        type(a, R.id.login_input_new_password, "short");
        type(a, R.id.login_input_new_password_again, "short");
        a.findViewById(R.id.login_reset_password_done).performClick();
        assertEquals(a.getString(R.string.password_length_less_than_6), ShadowToast.getTextOfLatestToast());
        type(a, R.id.login_input_new_password, "newpass1");
        type(a, R.id.login_input_new_password_again, "newpass1");
        a.findViewById(R.id.login_reset_password_done).performClick();
        // After a successful reset, the activity returns to the login page.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page(act) instanceof LoginFragment;
            }
        }, 10000));
        // The new password must work for a fresh sign-in.
        assertTrue(signIn(a, "13900000204", "newpass1") != null);
    }

    @Test
    public void accountApplicationFromTheLoginPagesLinkIsSentWithTheSmsCode() throws Exception {
        LoginActivity a = loginPage();
        a.findViewById(R.id.login_prompt_text).performClick();
        idle(300);
        assertTrue(page(a) instanceof ApplyAccountFragment);
        type(a, R.id.login_apply_name, "Sun Li");
        type(a, R.id.login_apply_phone, "13900000299");
        type(a, R.id.login_apply_school, "Sunflower Primary School");
        ((android.widget.TextView) a.findViewById(R.id.login_apply_district)).setText("Tianjin-Heping");
        // This button leads to PhoneVerificationFragment. The application is sent once the code
        // has been entered there.
        a.findViewById(R.id.login_apply_message_verification).performClick();
        idle(300);
        assertTrue(page(a) instanceof PhoneVerificationFragment);
        type(a, R.id.login_verify_input_code, smsCode("13900000299"));
        a.findViewById(R.id.login_verify_next).performClick();
        // Success is recognised by the toast text. The text is read from resources first so the
        // Callable can compare against it.
        final String done = a.getString(R.string.apply_request_will_be_handle_by_7_days);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000));
    }

    @Test
    public void aSecondStartGoesStraightHome() throws Exception {
        // signIn's result is ignored here; only the stored login matters.
        signIn(loginPage(), "13900000202", "123456");
        // reset clears the app's statics but keeps the stored login, so the next start behaves
        // like a relaunch.
        EdugateApplication.reset();
        LoginActivity again = start(null);
        // The launcher finishes itself at once and hands over to the home screen.
        assertTrue(again.isFinishing());
        assertEquals(EdugateHomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSecondStartDuringAForcedInstallGoesHomeOnceTheUpgradePromptCloses() throws Exception {
        signIn(loginPage(), "13900000202", "123456");
        EdugateApplication.reset();
        // downloading is a private static field, so it is set through ReflectionHelpers. Together
        // with forceInstall, it makes the launcher show the upgrade prompt instead of going home.
        org.robolectric.util.ReflectionHelpers.setStaticField(ApkDownloadHandler.class, "downloading", true);
        ApkDownloadHandler.setForceInstall(true);
        LoginActivity again = start(null);
        // Both flags are cleared right after the start and before the prompt's result arrives, so
        // the launcher sees the install as finished when the result comes in.
        org.robolectric.util.ReflectionHelpers.setStaticField(ApkDownloadHandler.class, "downloading", false);
        ApkDownloadHandler.setForceInstall(false);   // the install is done when the prompt closes
        // The prompt was started for a result, so it is taken from the for-result queue.
        Intent prompt = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(UpgradePromptDialog.class.getName(), prompt.getComponent().getClassName());
        assertFalse(again.isFinishing());
        // Delivering RESULT_OK for the prompt's Intent is what lets the launcher finish and go on
        // to the home screen.
        shadowOf(again).receiveResult(prompt, Activity.RESULT_OK, null);
        assertTrue(again.isFinishing());
        assertEquals(EdugateHomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** Copies what is printed to a second stream, so the backend's SMS log line can be read. */
    static class TeeStream extends java.io.OutputStream {
        /**
         * a is the original stream and b is the in-memory copy.
         */
        private final java.io.OutputStream a, b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int c) throws java.io.IOException {
            // Each byte goes to both streams. Only write(int) is overridden, so bulk writes reach
            // here one byte at a time through OutputStream's default implementation.
            a.write(c);
            b.write(c);
        }
    }
}
