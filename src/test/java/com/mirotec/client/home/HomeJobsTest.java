/*
 * Robolectric tests of the application's start-up and the home screen, run against the Backend
 * started once for the class. The app's statics and database helper survive from one test to the
 * next, so each test first blanks the stored verify through the provider and calls
 * EdugateApplication.reset(). StartApp helpers drive the screens: signedIn returns the Intent that
 * launch starts, and idle and waitFor give background work time to finish. Results are read
 * through Robolectric shadows (started services and activities, tab specs, registered receivers),
 * and through reflection where a member is not public.
 */
package com.mirotec.client.home;

import static com.mirotec.client.StartApp.idle;
import static com.mirotec.client.StartApp.launch;
import static com.mirotec.client.StartApp.signedIn;
import static com.mirotec.client.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import com.mirotec.client.CrashHandler;
import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.dao.DeviceTable;
import com.mirotec.client.family.R;
import com.mirotec.client.network.FamilyCommunicationService;
import com.mirotec.client.ui.home.EdugateHomeActivity;
import com.mirotec.client.ui.home.SwitchTargetActivity;
import com.mirotec.client.ui.im.MessageFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.server.Backend;

/** Jobs S1 (the application's start) and S7 (the home screen with its tabs, badges and child switch). */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void freshStatics() {
        // the app's statics and the database helper outlive one test's Application in a sandbox:
        // start with no stored login (verify cleared through the provider)
        android.content.ContentValues none = new android.content.ContentValues();
        none.put("verify", "");
        RuntimeEnvironment.getApplication().getContentResolver()
                .update(android.net.Uri.parse("content://edugate.family/user"), none, null, null);
        EdugateApplication.reset();
    }

    @Test
    public void applicationStartSetsUpEverythingTheScreensUse() throws Exception {
        // Each check below is something the Application must already have done when Robolectric
        // hands it over: initialised the image loader, created the database file, installed the
        // crash handler and started the communication service.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof EdugateApplication);
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(app.getDatabasePath("edugate.db").exists());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // peekNextStartedService leaves the Intent on the queue. The first service started must be
        // the family communication service.
        assertEquals(FamilyCommunicationService.class.getName(),
                shadowOf(app).peekNextStartedService().getComponent().getClassName());
        idle(200);	// the push stand-in's client id reaches PushReceiver, which stores it
        assertFalse(new DeviceTable(app).getDeviceToken().isEmpty());
    }

    @Test
    public void homeShowsItsTabsTheMessageCentreAndSwitchesChild() throws Exception {
        // The account and password must be known to the Backend. The two-children check below
        // depends on which account signs in.
        Intent home = signedIn("13900000201", "123456");
        final EdugateHomeActivity a = (EdugateHomeActivity) launch(home);
        // message centre, app box, discovery (Robolectric's TabHost keeps the specs, not the tab views)
        org.robolectric.shadows.ShadowTabHost tabs = org.robolectric.shadow.api.Shadow.extract((TabHost) a.findViewById(android.R.id.tabhost));
        // The tabs are looked up by spec tag. "message" is a literal; the other two tags come from
        // string resources.
        for (String tag : new String[] {"message", a.getString(R.string.home_tab_appbox_tag), a.getString(R.string.home_tab_discovery_tag)})
            assertTrue(tabs.getSpecByTag(tag) != null);
        final MessageFragment messages = (MessageFragment) a.getSupportFragmentManager().findFragmentByTag("message");
        // The message list fills in the background, so this polls for up to 15000 ms until an
        // adapter with at least one row is present.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) messages.getView().findViewById(R.id.listview);
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        }, 15000));
        // Remembers the current child target, so the click below can choose the other child.
        int first = EdugateApplication.getActionTargetValue();
        SwitchTargetActivity s = Robolectric.buildActivity(SwitchTargetActivity.class).setup().get();
        ListView children = (ListView) s.findViewById(R.id.switch_target_list);
        assertEquals(2, children.getCount());	// Wang Fang's two children
        // If the current target is 301, row 1 is clicked; otherwise row 0. This assumes child 301
        // is in row 0.
        shadowOf(children).performItemClick(first == 301 ? 1 : 0);
        assertTrue(s.isFinishing());
        // Choosing a row must both close the switch screen and change the stored target value.
        assertTrue(first != EdugateApplication.getActionTargetValue());
    }

    @Test
    public void theQuickMenuIsMadeOnHomeAndItsMessageButtonOpensTheClassContacts() throws Exception {
        EdugateHomeActivity a = (EdugateHomeActivity) launch(signedIn("13900000201", "123456"));
        // The dialog's constructor is not public, so it is reached through reflection and built on
        // the home activity.
        java.lang.reflect.Constructor<com.mirotec.client.ui.home.HomeQuickMenuDialog> make =
                com.mirotec.client.ui.home.HomeQuickMenuDialog.class.getDeclaredConstructor(EdugateHomeActivity.class);
        make.setAccessible(true);
        com.mirotec.client.ui.home.HomeQuickMenuDialog menu = make.newInstance(a);
        menu.show();
        assertTrue(menu.isShowing());
        while (shadowOf(a).getNextStartedActivity() != null) ;
        // A new View carrying only the id btn_msg is passed to onClick. The menu is expected to
        // react to the view's id.
        android.view.View message = new android.view.View(a);
        message.setId(R.id.btn_msg);
        menu.onClick(message);
        assertFalse(menu.isShowing());
        assertEquals(com.mirotec.client.ui.home.ContactsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMessageCentreListensOnceAfterTheTabsAreSwitched() throws Exception {
        EdugateHomeActivity a = (EdugateHomeActivity) launch(signedIn("13900000201", "123456"));
        TabHost tabs = (TabHost) a.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);	// the app box, then back: the message centre's view is made again
        // Lets the work from the tab change run before switching back.
        idle(200);
        tabs.setCurrentTab(0);
        idle(200);
        MessageFragment messages = (MessageFragment) a.getSupportFragmentManager().findFragmentByTag("message");
        // The fragment's private receiver field is read through reflection, so it can be compared
        // by identity with the registered receivers.
        java.lang.reflect.Field receiver = MessageFragment.class.getDeclaredField("receiver");
        receiver.setAccessible(true);
        int listening = 0;
        // Counts the receivers registered for the IM update action that are this exact object. A
        // count of 1 shows that recreating the view did not register it a second time.
        for (android.content.BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("com.edugate.client.action.update.im")))
            listening += r == receiver.get(messages) ? 1 : 0;
        assertEquals(1, listening);
    }
}
