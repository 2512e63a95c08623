/*
 * Robolectric tests that drive the settings screens through their widgets and then check the
 * effect in the store of the backend started by Backend.start. Each test signs in a seeded account
 * with StartApp.signedIn, launches a screen, and plays taps, editor activities, dialogs, popups
 * and activity results by hand. Because answers arrive asynchronously, checks poll with
 * StartApp.waitFor for up to 15 seconds. The helpers row, checked and tap read list rows by
 * adapter position past any header views. edit plays the per-field editor activity and hands its
 * result back to the host. store, publish, row and user reach the backend's db field through the
 * system class loader, under the backend object's lock. The tests change shared backend data, so
 * each keeps to accounts and phone numbers that the others do not change.
 */
package com.mirotec.client.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.StartApp;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.map.MapInfo;
import com.mirotec.client.framework.object.SettingsInfo;
import com.mirotec.client.ui.account.AccountActivity;
import com.mirotec.client.ui.map.MapSearch;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.PersonInfoItemView;
import com.mirotec.client.ui.widget.UpdateVersionDialog;
import com.mirotec.client.ui.widget.WheelView;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backend;

/** Jobs of the settings part (profile, password, archives, schools, settings, feedback, about, coins, map) against the replacement backend. */
@RunWith(StartApp.Runner.class)
public class SettingsJobsTest {

    /**
     * Runs once before any test of the class; every sign-in and every read of the backend store
     * depends on the backend running.
     */
    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /**
     * The three-letter password must be refused on the screen with the length toast before
     * anything is sent; only the six-digit one is accepted, which finishes the activity.
     */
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
        // Drains every activity already queued as started, so the poll below can only succeed on
        // the one started by confirming the quit; a stale intent would pass it at once.
        while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        quit.findViewById(R.id.quit_edugate_confirm).performClick();
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        }, 15000));
        ShadowToast.reset();
        // The activity the quit prompt started is launched, and its toasts start from a cleared
        // state.
        Activity login = StartApp.launch(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Six seconds of idling let the launched page run its timed steps; follow returns the page
        // the test then signs in on, checked by its user input field.
        StartApp.idle(6000);
        login = StartApp.follow(login);
        assertTrue(login.findViewById(R.id.login_input_user) != null);
        // the old password is refused, the new one signs in
        StartApp.signIn(login, "13900000204", "123456");
        // The pause lets every answer of the refused attempt arrive, so no late result is mistaken
        // for a sign-in; with nothing started, the old password was refused.
        StartApp.idle(3000);   // every answer of the refused attempt is in before the next one
        assertNull(shadowOf(login).getNextStartedActivity());
        ShadowToast.reset();
        final Activity page = login;
        // A started activity after this sign-in shows that the new password 654321 is the one the
        // backend now accepts.
        StartApp.signIn(page, "13900000204", "654321");
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return shadowOf(page).peekNextStartedActivity() != null; }
        }, 15000));
    }

    /**
     * Settings rows are read by position: 3 is the sound switch, 6 the do-not-disturb switch with
     * its times, and 7 the cache row, as the other tests' comments use them.
     */
    @Test
    public void p5TogglesAndDoNotDisturbKeptOnTheBackendAndOnReopening() throws Exception {
        StartApp.signedIn("13900000203", "123456");   // Liu Yan
        ActivityController<PersonalSettingsActivity> c = Robolectric.buildActivity(PersonalSettingsActivity.class).setup();
        final ListView list = (ListView) c.get().findViewById(R.id.personal_setting_list);
        // The list fills from the backend asynchronously, so the test waits until the sound box
        // reads as checked before tapping anything.
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {   // the backend's settings: sound on
            public Boolean call() { return checked(list, 3); }
        }, 15000));
        tap(list, 3);   // sound off
        tap(list, 6);   // do not disturb on: its times show
        row(list, 6).findViewById(R.id.personal_setting_start_time).performClick();
        // The start-time click must have shown a TimePickerDialog as the latest dialog; 21 and 30
        // become the "21:30" checked below.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        c.pause().stop().destroy();   // leaving the screen saves (setting/set_personal)
        // Passes only when both stores agree: the backend's settings object has sound "0",
        // no_disturbing "1" and begin "21:30", and the local database's loadSettings has sound
        // reminding 0 and do-not-disturb 1.
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONObject s = user(203).getJSONObject("settings");
                SettingsInfo kept = EdugateApplication.getDatabase(RuntimeEnvironment.getApplication()).loadSettings();
                return s != null && "0".equals(s.getString("sound")) && "1".equals(s.getString("no_disturbing"))
                        && "21:30".equals(s.getString("no_disturbing_begin")) && kept.getIsSoundRemind() == 0 && kept.getIsDND() == 1;
            }
        }, 15000));
        // A second activity built after the save is checked at once, without polling, so the
        // reopened list must already show sound off, do-not-disturb on and 21:30.
        ListView again = (ListView) Robolectric.buildActivity(PersonalSettingsActivity.class).setup().get()
                .findViewById(R.id.personal_setting_list);
        assertTrue(!checked(again, 3) && checked(again, 6));
        assertEquals("21:30", ((TextView) row(again, 6).findViewById(R.id.personal_setting_start_time)).getText().toString());
    }

    /**
     * Profile rows and dividers alternate in user_info_container, so child 4 is the third row
     * (birthday) and child 12 the seventh (relation); the name goes through edit with row 0.
     */
    @Test
    public void p1NameBirthdayAndPhotoSavedOnTheBackendAndShownAfterARestart() throws Exception {
        StartApp.signedIn("13900000202", "123456");   // Wang Qiang
        Activity a = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), UserAccountActvitity.class));
        ViewGroup rows = (ViewGroup) a.findViewById(R.id.user_info_container);
        edit(a, rows, 0, "Qiang W");   // the name
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception { return "Qiang W".equals(user(202).getString("name")); }
        }, 15000));
        ((ViewGroup) rows.getChildAt(4)).getChildAt(1).performClick();   // the birthday row
        // DatePickerDialog months count from zero, so month 2 on the 18th of 1984 is stored as
        // "1984-03-18".
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(1984, 2, 18);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception { return "1984-03-18".equals(user(202).getString("birthday")); }
        }, 15000));
        // the photo: the camera (played here) writes its picture, the cropper crops it, the crop is uploaded
        final String head = user(202).getString("head");
        // Item 0 of the popup list is the camera choice; the camera intent carries the output Uri
        // in EXTRA_OUTPUT, where a 120 by 120 JPEG at quality 90 is written before the OK result
        // is delivered.
        a.findViewById(R.id.user_picture_edit).performClick();
        ((ListView) popup().findViewById(R.id.dialog_custom_list)).performItemClick(null, 0, 0);
        Intent camera = shadowOf(a).getNextStartedActivity();
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        FileOutputStream out = new FileOutputStream(shot);
        Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        cropAndUpload(a, 202, head);
        // the relation to the child (Father now): a father is offered Father / Grandfather / Other; the first child, Grandfather
        ((ViewGroup) rows.getChildAt(12)).getChildAt(1).performClick();
        // The wheel lists the relations a father may be given for the first child;
        // setCurrentItem(1) picks Grandfather, which the backend keeps under the child id "301" in
        // the user's relations.
        WheelView offered = (WheelView) popup().findViewById(R.id.wheel_second);
        assertEquals("Father Grandfather Other", offered.getViewAdapter().getItem(0) + " " + offered.getViewAdapter().getItem(1)
                + " " + offered.getViewAdapter().getItem(2));
        offered.setCurrentItem(1);
        popup().findViewById(R.id.wheel_dialog_confirm).performClick();
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONObject kept = user(202).getJSONObject("relations");
                return kept != null && "Grandfather".equals(kept.getString("301"));
            }
        }, 15000));
        // after a restart (signed in anew) the profile shows the new values
        StartApp.signedIn("13900000202", "123456");
        String shown = StartApp.texts(StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), UserAccountActvitity.class)));
        assertTrue(shown, shown.contains("Qiang W") && shown.contains("1984-03-18") && shown.contains("Wang Xiaoming's Grandfather"));
    }

    /** The cropper the screen started crops the picture into edugateF/<time>.jpg, which is uploaded: the user's head changes. */
    static void cropAndUpload(Activity a, final int userId, final String head) throws Exception {
        // Precondition: the caller has already delivered the picture result, so the host's next
        // started activity is the cropper.
        Intent crop = shadowOf(a).getNextStartedActivity();
        Activity c = StartApp.launch(crop);
        c.findViewById(R.id.crop_photo_sure).performClick();
        // The cropper's own result intent is passed to the host as the system would, which lets
        // the host start the upload.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        // Passes once head is non-null and differs from the value before; if the user had no head
        // before, any non-null value passes.
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                String now = user(userId).getString("head");
                return now != null && !now.equals(head);
            }
        }, 15000));
    }

    /**
     * Item 1 of the photo popup is the gallery choice; the gallery's OK result carries the file
     * Uri of a JPEG written into the app's files directory, and the rest is the same crop and
     * upload as the camera.
     */
    @Test
    public void p1APhotoPickedFromTheGalleryIsCroppedIntoTheAppsFolderAndReachesTheBackend() throws Exception {
        StartApp.signedIn("13900000203", "123456");   // Liu Yan (p2 changes 204's password)
        Activity a = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), UserAccountActvitity.class));
        final String head = user(203).getString("head");
        File picked = new File(a.getFilesDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        a.findViewById(R.id.user_picture_edit).performClick();
        ((ListView) popup().findViewById(R.id.dialog_custom_list)).performItemClick(null, 1, 1);   // from the gallery
        Intent gallery = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        cropAndUpload(a, 203, head);
    }

    /**
     * The file holds 2 * 1024 * 1024 = 2,097,152 zero bytes in the pictures directory, which the
     * row shows as "2.0 MB"; tapping row 7 must bring it to "0.0 MB" and delete the file.
     */
    @Test
    public void p6ClearingTheCacheDropsItsSize() throws Exception {
        StartApp.signedIn("13900000201", "123456");   // Wang Fang
        final File cached = new File(CommonUtils.getPicturesDir(), "cached.jpg");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[2 * 1024 * 1024]);
        out.close();
        final ListView list = (ListView) Robolectric.buildActivity(PersonalSettingsActivity.class).setup().get()
                .findViewById(R.id.personal_setting_list);
        // The size shown is polled because the list computes and fills the value asynchronously
        // after setup.
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return cacheShown(list).equals("2.0 MB"); }
        }, 15000));
        tap(list, 7);
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return cacheShown(list).equals("0.0 MB"); }
        }, 15000));
        assertTrue(!cached.exists());
    }

    /**
     * Reads the value text of row 7, the cache row, from a freshly built row view.
     */
    private static String cacheShown(ListView list) {
        return ((TextView) row(list, 7).findViewById(R.id.personal_setting_list_value)).getText().toString();
    }

    /**
     * Only the digits of the account text are kept, so an account text holding 301 gives the child
     * id 301 used in the backend checks.
     */
    @Test
    public void p3ChildArchiveEditedAndAFamilyMemberAdded() throws Exception {
        StartApp.signedIn("13900000201", "123456");   // Wang Fang, children 301 and 303
        final Activity a = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), ChildArchiveActivity.class));
        final int child = Integer.parseInt(((TextView) a.findViewById(R.id.child_edugate_account)).getText().toString().replaceAll("\\D", ""));
        // Child 4 of the info container is the sex row; switching right and back left reads the
        // second child's sex and returns to the first child, so the name edit below applies to
        // 301.
        ViewGroup info = (ViewGroup) a.findViewById(R.id.child_info_container);   // the sex row: Wang Xiaoming (301) male, then Wang Xiaohong female
        String sexes = ((PersonInfoItemView) info.getChildAt(4)).getValue();
        a.findViewById(R.id.child_right).performClick();
        sexes += " " + ((PersonInfoItemView) info.getChildAt(4)).getValue();
        a.findViewById(R.id.child_left).performClick();
        assertEquals("301 Male Female", child + " " + sexes);
        edit(a, (ViewGroup) a.findViewById(R.id.child_info_container), 0, "Ming");   // the child's name
        // The new name must reach both the backend's students row and the page header
        // child_current_name.
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "Ming".equals(row("students", child).getString("name"))
                        && "Ming".equals(((TextView) a.findViewById(R.id.child_current_name)).getText().toString());
            }
        }, 15000));
        // a family member: name, phone and relation to a child, then the request
        a.findViewById(R.id.add_member).performClick();
        final Activity m = StartApp.launch(shadowOf(a).getNextStartedActivity());
        ViewGroup form = (ViewGroup) m.findViewById(R.id.user_info_container);
        edit(m, form, 0, "Wang Jun");
        edit(m, form, 4, "13900000299");
        ((ViewGroup) form.getChildAt(12)).getChildAt(1).performClick();   // the relation row: a child and a relation
        popup().findViewById(R.id.wheel_dialog_confirm).performClick();
        m.findViewById(R.id.customer_service_action).performClick();
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return m.isFinishing(); }
        }, 15000));
        // The new member is found by phone number among the store's users; with duplicates the
        // last match wins.
        JSONObject added = null;
        for (Object u : store().getJSONArray("users")) {
            if ("13900000299".equals(((JSONObject) u).getString("mobile"))) added = (JSONObject) u;
        }
        assertEquals("Wang Jun", added.getString("name"));
        // relations is stored as a JSON string, and only the chosen child 301 lists the new user's
        // id among its parent_ids, while child 303 does not.
        assertEquals("{\"301\":\"Father\"}", added.getString("relations"));   // the dialog's first child and relation
        assertTrue(row("students", 301).getJSONArray("parent_ids").contains(added.get("id"))
                && !row("students", 303).getJSONArray("parent_ids").contains(added.get("id")));
    }

    /**
     * Typing the gender_woman string into row 1 (child 2), the sex row, must store sex as 1 on the
     * new user found by its phone.
     */
    @Test
    public void p3TheSexEnteredForANewFamilyMemberIsStored() throws Exception {
        StartApp.signedIn("13900000201", "123456");
        final Activity m = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), ApplyMemberActvitity.class));
        ViewGroup form = (ViewGroup) m.findViewById(R.id.user_info_container);
        edit(m, form, 0, "Li Na");
        edit(m, form, 1, m.getString(R.string.gender_woman));   // the sex row
        edit(m, form, 4, "13900000298");
        ((ViewGroup) form.getChildAt(12)).getChildAt(1).performClick();
        popup().findViewById(R.id.wheel_dialog_confirm).performClick();
        m.findViewById(R.id.customer_service_action).performClick();
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return m.isFinishing(); }
        }, 15000));
        JSONObject added = null;
        for (Object u : store().getJSONArray("users")) {
            if ("13900000298".equals(((JSONObject) u).getString("mobile"))) added = (JSONObject) u;
        }
        assertEquals(1, added.getIntValue("sex"));
    }

    /**
     * The list shows the school first, then one row per class; position 1 is "Grade 3 Class 1",
     * and its report button opens a report page whose type text joins school and class with a
     * dash.
     */
    @Test
    public void p4SchoolsAndClassesShownAndAReportOpensPrefilled() throws Exception {
        StartApp.signedIn("13900000201", "123456");   // children in class 11 and class 12
        Activity a = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), MySchoolActivity.class));
        ListView list = (ListView) a.findViewById(R.id.user_associate_info_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(((TextView) row(list, i).findViewById(R.id.user_associate_info_list_text)).getText()).append('\n');
        }
        assertTrue(rows.toString(), rows.toString().startsWith("Sunflower Primary School\nGrade 3 Class 1")
                && rows.toString().contains("Grade 4 Class 2"));
        row(list, 1).findViewById(R.id.user_associate_report).performClick();   // "report" on a class row
        Activity report = StartApp.launch(shadowOf(a).getNextStartedActivity());
        assertEquals("Sunflower Primary School-Grade 3 Class 1",
                ((TextView) report.findViewById(R.id.report_type_text)).getText().toString());
    }

    /**
     * Item 0 selects suggestions; the short idle lets the selection settle. Sending with no
     * content must give the write_your_content toast; after contact and content are typed, the
     * text must appear in the store's feedback array.
     */
    @Test
    public void p7FeedbackIsStoredByTheBackend() throws Exception {
        StartApp.signedIn("13900000203", "123456");
        Activity a = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), CustomerServiceActivity.class));
        ListView kinds = (ListView) a.findViewById(R.id.service_list);
        kinds.performItemClick(row(kinds, 0), 0, 0);   // suggestions
        StartApp.idle(300);
        a.findViewById(R.id.customer_service_action).performClick();   // nothing written yet
        assertEquals(a.getString(R.string.write_your_content), ShadowToast.getTextOfLatestToast());
        StartApp.type(a, R.id.customer_service_contact_point, "13900000203");
        StartApp.type(a, R.id.customer_service_report_content, "Please add a homework reminder");
        a.findViewById(R.id.customer_service_action).performClick();
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONArray stored = store().getJSONArray("feedback");
                return stored != null && stored.toString().contains("Please add a homework reminder");
            }
        }, 15000));
    }

    /**
     * publish runs before the About page starts, so the check it triggers finds version 2.0 above
     * the app's own "1.0".
     */
    @Test
    public void p8AboutFindsTheBackendsNewerVersionAndTheUpgradePromptDownloadsIt() throws Exception {
        StartApp.signedIn("13900000202", "123456");
        byte[] apk = "the build of version 2.0".getBytes("UTF-8");
        publish("2.0", apk);
        Activity a = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), AboutEdugateActivity.class));
        assertEquals(a.getString(R.string.edugate_version, "1.0"), ((TextView) a.findViewById(R.id.app_version)).getText().toString());
        // Drains earlier started activities so that the poll below sees only the one the upgrade
        // check starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        a.findViewById(R.id.about_edugate_check_for_upgrade).performClick();
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(UpdateVersionDialog.class.getName());
            }
        }, 15000));
        Activity prompt = StartApp.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(a.getString(R.string.edugate_upgrade_s, "2.0"), ((TextView) prompt.findViewById(R.id.upgrade_version)).getText().toString());
        prompt.findViewById(R.id.upgrade_now_button).performClick();
        // The bytes of "the build of version 2.0" are 24 in UTF-8; the download is done when
        // family-2.0.apk in the download directory is exactly 24 bytes long.
        final File got = new File(CommonUtils.getDownloadDir(), "family-2.0.apk");
        final int size = apk.length;
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return got.length() == size; }
        }, 15000));
    }

    /**
     * The balance is 50 + 5 = 55; the income tab lists the two records newest first, daily login
     * then sign-up bonus, and the expense tab lists none.
     */
    @Test
    public void p9CoinAccountShowsTheBalanceAndTheRecordsOfEachTab() throws Exception {
        StartApp.signedIn("13900000201", "123456");   // coins: 50 sign-up bonus, 5 daily login
        final Activity a = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class));
        assertTrue(((android.widget.ImageView) a.findViewById(R.id.account_exchange)).getDrawable() != null);   // the exchange button shows
        final ListView list = ((PullToRefreshListView) a.findViewById(R.id.class_infos)).getRefreshableView();
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Header views of the pull-to-refresh list are subtracted, so the count compares
                // only record rows.
                return "55".equals(((TextView) a.findViewById(R.id.account_balance)).getText().toString())
                        && list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 2;
            }
        }, 15000));
        assertEquals("daily login", ((TextView) row(list, 0).findViewById(R.id.sorce_title)).getText().toString());
        assertEquals("sign-up bonus", ((TextView) row(list, 1).findViewById(R.id.sorce_title)).getText().toString());
        a.findViewById(R.id.score_expense).performClick();   // spent: nothing yet
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return list.getAdapter().getCount() - list.getHeaderViewsCount() == 0; }
        }, 15000));
    }

    /** The platform's place look-up (Robolectric's answers per Geocoder instance, and the app makes its own): the places near any point. */
    @Implements(Geocoder.class)
    public static class PlacesNearby {
        /**
         * Set by the test before the screen starts; being static, it is shared by every Geocoder
         * instance the app creates.
         */
        static java.util.List<Address> places;

        /**
         * Reports a geocoder as present whatever the environment says.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and max and returns the test's list as it stands, or null when
         * no test has set it.
         */
        @Implementation
        protected java.util.List<Address> getFromLocation(double latitude, double longitude, int max) {
            return places;
        }
    }

    @Test
    @Config(shadows = PlacesNearby.class)
    public void mapPlaceNearTheLocationPickedFromTheStandIn() throws Exception {
        // The location property must be set before MapSearch starts, and the finally block clears
        // it so no other test sees the fix.
        System.setProperty("amap.location", "31.2304,121.4737,Shanghai,People's Square");   // the location stand-in's fix
        PlacesNearby.places = java.util.Arrays.asList(place("People's Square", 31.2304, 121.4737), place("Shanghai Museum", 31.2282, 121.4755));
        try {
            final Activity a = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), MapSearch.class));
            final ListView list = ((PullToRefreshListView) a.findViewById(R.id.search_result_list)).getRefreshableView();
            assertTrue(StartApp.waitFor(new Callable<Boolean>() {
                public Boolean call() { return list.getAdapter().getCount() - list.getHeaderViewsCount() == 2; }
            }, 15000));
            // Position 2 is header 1 plus index 1, the second place, Shanghai Museum; picking it
            // finishes the screen with a MapInfo under "map_info".
            list.performItemClick(null, 2, 2);   // the second place (the list's first position is the pull header's)
            assertTrue(a.isFinishing());
            MapInfo picked = (MapInfo) shadowOf(a).getResultIntent().getParcelableExtra("map_info");
            assertEquals("Shanghai Museum", picked.getName());
        } finally {
            System.clearProperty("amap.location");
        }
    }

    /**
     * Builds an Address whose feature name is the place name, whose first address line is the name
     * followed by ", Huangpu, Shanghai", and whose locality and coordinates are the given ones.
     */
    private static Address place(String name, double lat, double lng) {
        Address a = new Address(java.util.Locale.CHINA);
        a.setFeatureName(name);
        a.setAddressLine(0, name + ", Huangpu, Shanghai");
        a.setLocality("Shanghai");
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    /** Taps a row of a profile form (rows and dividers alternate), types the value in the editor it opens and saves it. */
    private static void edit(Activity host, ViewGroup rows, int row, String value) throws Exception {
        ((ViewGroup) rows.getChildAt(2 * row)).getChildAt(1).performClick();
        // The row click must start the editor activity next, or this intent is some other one.
        Intent editor = shadowOf(host).getNextStartedActivity();
        Activity e = StartApp.launch(editor);
        StartApp.type(e, R.id.user_info_edit_text, value);
        // The action bar's right button saves; the editor's result intent is then delivered to the
        // host with RESULT_OK, as the system would return it.
        e.findViewById(R.id.action_bar_button_right_container).performClick();
        shadowOf(host).receiveResult(editor, Activity.RESULT_OK, shadowOf(e).getResultIntent());
    }

    /**
     * Returns the content of the app's latest popup window, so it gives the wanted popup only when
     * that one was shown last.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Adapter positions include header views, so the header count is added; each call builds a new
     * row view from the adapter's current data rather than a view on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
    }

    private static boolean checked(ListView list, int position) {
        return ((CheckBox) row(list, position).findViewById(R.id.personal_setting_list_check_box)).isChecked();
    }

    /**
     * Position and id are passed unshifted by the header count, unlike the row built for the
     * click.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    /** The backend's store as it is now (the system class loader's copy of the backend holds it). */
    static JSONObject store() throws Exception {
        Field api = ClassLoader.getSystemClassLoader().loadClass("stubs.server.Backend").getDeclaredField("api");
        api.setAccessible(true);
        Object a = api.get(null);
        Field db = a.getClass().getDeclaredField("db");
        db.setAccessible(true);
        // db's text is parsed into a new JSONObject while the lock is held, giving a consistent
        // snapshot that later changes do not reach.
        synchronized (a) {   // the backend answers each request holding its lock
            return JSON.parseObject(db.get(a).toString());
        }
    }

    /** The operator publishes a version: its file among the backend's stored files, and the version row. */
    @SuppressWarnings("unchecked")
    static void publish(String version, byte[] apk) throws Exception {
        String name = "family-" + version + ".apk";
        java.nio.file.Files.write(new File(System.getProperty("backend.dir"), "files/" + name).toPath(), apk);
        Field api = ClassLoader.getSystemClassLoader().loadClass("stubs.server.Backend").getDeclaredField("api");
        api.setAccessible(true);
        Object a = api.get(null);
        Field db = a.getClass().getDeclaredField("db");
        db.setAccessible(true);
        synchronized (a) {
            // The unchecked casts rely on db being a Map whose "version" entry is itself a Map.
            java.util.Map<String, Object> row = (java.util.Map<String, Object>) ((java.util.Map<String, Object>) db.get(a)).get("version");
            row.put("version", version);
            row.put("url", "http://api.school.example/files/" + name);
        }
    }

    /**
     * Scans a fresh store snapshot for the row whose id matches and returns null when none does;
     * each call re-reads the whole store.
     */
    static JSONObject row(String table, int id) throws Exception {
        for (Object r : store().getJSONArray(table)) {
            if (((JSONObject) r).getIntValue("id") == id) return (JSONObject) r;
        }
        return null;
    }

    static JSONObject user(int id) throws Exception {
        return row("users", id);
    }

    /**
     * With view_type 0 the page is the user's own account; month 4 of the date picker is May, so
     * the birthday is stored as "1986-05-04".
     */
    @Test
    public void p1TheOwnAccountPageSavesTheEmailAndBirthdayOnTheBackend() throws Exception {
        StartApp.signedIn("13900000203", "123456");   // Liu Yan
        Activity a = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), PersonalAccoutActivity.class).putExtra("view_type", 0));
        StartApp.type(a, R.id.personal_account_email, "liu.yan@example.com");
        a.findViewById(R.id.personal_account_birthday).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(1986, 4, 4);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();   // the dialog's button answers through the main looper
        ViewGroup form = (ViewGroup) a.findViewById(R.id.personal_account_parent);
        // The last child of the form is the save button.
        form.getChildAt(form.getChildCount() - 1).performClick();   // "Save", below the relation rows
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "liu.yan@example.com".equals(user(203).getString("email")) && "1986-05-04".equals(user(203).getString("birthday"));
            }
        }, 15000));
    }
}
