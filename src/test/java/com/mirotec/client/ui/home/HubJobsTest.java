/*
 * Drives the class zone, tree house, albums, grow book, contacts, discovery, web and map screens
 * from a signed-in state through Robolectric. Each test launches screens with StartApp, then
 * follows the intents a screen starts by reading Robolectric's shared record of started
 * activities. Helpers empty that record after each read, so every later read sees only new starts.
 * Outcomes are checked in the views and also directly on the test backend: api() posts a form, and
 * verify() fetches a fresh login token for it. Tests run in ascending name order. Tests that use
 * PlaceHere get a fixed geocoder answer and clear their location property in a finally block.
 */
package com.mirotec.client.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;

import com.mirotec.client.StartApp;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.PhotoGridAdapter;
import com.mirotec.client.ui.widget.HubInfo;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.server.Backend;

/** Jobs H1, H3-H9 of the class zone, tree house, albums, handbook and contacts, from the sign-in on. */
@RunWith(StartApp.Runner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HubJobsTest {
    @BeforeClass
    public static void startBackend() {
        // Starts the backend once, before any test in the class signs in or calls api().
        Backend.start();
    }

    /** The activity started last (the record of starts is shared by all activities: it is emptied). */
    static IntentForResult started(Activity a) {
        // Returns null when nothing was started for a result; tapContact relies on that null to
        // detect a screen that only shows its next page.
        IntentForResult last = shadowOf(a).getNextStartedActivityForResult();   // the newest comes first
        // Drains the queue after the first entry, so a later call cannot pick up a start that
        // belongs to this step.
        while (shadowOf(a).getNextStartedActivityForResult() != null) { }
        while (shadowOf(a).getNextStartedActivity() != null) { }
        return last;
    }

    /** The picker (or screen) the host started is run; a picker's result goes back to the host; the screen started then. */
    static String opened(Activity host) throws Exception {
        // If the started screen is the contacts picker, it is launched and its result is handed
        // back to the host; the screen the host starts after that is the one reported.
        Intent next = started(host).intent;
        if (ContactsActivity.class.getName().equals(next.getComponent().getClassName())) {
            Activity picker = StartApp.launch(next);
            shadowOf(host).receiveResult(next, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            next = started(host).intent;
        }
        // Strips the package from the class name, then adds the class_id and target_id extras when
        // present. For example, HubActivity with class_id 11 gives "HubActivity 11", the form h1
        // expects.
        return next.getComponent().getClassName().replaceAll(".*\\.", "") + (next.hasExtra("class_id") ? " " + next.getIntExtra("class_id", 0) : "")
                + (next.hasExtra("target_id") ? " " + next.getIntExtra("target_id", 0) : "");
    }

    /** Parent 203 (Liu Yan, child 302 in class 11) signed in, home opened (it makes the child the target), then the class zone of class 11. */
    static ClassZoneFragment2 classZone() throws Exception {
        // Waits up to 15 s for the seeded posts, so callers can look up rows by text straight
        // away.
        StartApp.launch(StartApp.signedIn("13900000203", "123456"));
        Activity hub = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), HubActivity.class)
                .putExtra("user_hub_type", 0).putExtra("class_id", 11));
        final ClassZoneFragment2 zone = (ClassZoneFragment2) ((HubActivity) hub).getSupportFragmentManager()
                .findFragmentById(R.id.user_hub_container);
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return zone.adapter != null && zone.adapter.getCount() > 0; }
        }, 15000));
        return zone;
    }

    /** The signed-in parent's tree house, as the app box's "Tree house" opens it (the class zone has no send menu). */
    static TreeHouseFragment treeHouse() throws Exception {
        // user_hub_type 1 puts a TreeHouseFragment in the hub container, where 0 puts the class
        // zone fragment.
        return (TreeHouseFragment) ((HubActivity) StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), HubActivity.class)
                .putExtra("user_hub_type", 1))).getSupportFragmentManager().findFragmentById(R.id.user_hub_container);
    }

    /** The composer the bar's "+" menu opens at the given row (0 text, 1 pictures, 2 voice), once the open menu is drawn and shows its rows' words. */
    static Activity fromBar(HubListFragment list, int row) throws Exception {
        // Clicks the bar's right button, then takes the newest popup window the application has
        // shown as the menu.
        list.getActivity().findViewById(R.id.action_bar_button_right_container).performClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));   // the open menu is laid out
        android.widget.ListView rows = (android.widget.ListView) menu.getContentView().findViewById(R.id.title_list);
        // Checks the row order first, so a changed menu fails here instead of silently opening the
        // wrong composer.
        assertEquals("Text\nPictures\nVoice\n", texts(rows));
        // Passes a null view with the row number as both position and id; the menu's click
        // handling uses only the position.
        rows.performItemClick(null, row, row);
        // Launches the composer intent the fragment's activity started, so its result can later be
        // sent back to this list by publish().
        return StartApp.launch(started(list.getActivity()).intent);
    }

    /** The picture composer's gallery gives it two pictures. */
    static void twoPictures(Activity pictures) throws Exception {
        AdapterView<?> cells = (AdapterView<?>) pictures.findViewById(R.id.publish_photo_grid);
        // Cell 0's gallery button starts the gallery picker, and started() collects that intent
        // below.
        cells.getAdapter().getView(0, null, cells).findViewById(R.id.share_photo_galary).performClick();
        final PhotoGridAdapter grid = (PhotoGridAdapter) cells.getAdapter();
        Intent gallery = started(pictures).intent;
        StartApp.launch(gallery);   // the device gallery has no pictures here: its answer is given as the picker would
        // Answers the gallery intent with two real JPEGs from picture(), in the picture_list extra
        // the composer reads.
        shadowOf(pictures).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("picture_list", new ArrayList<String>(Arrays.asList(picture("a.jpg"), picture("b.jpg")))));
        // The grid fills only after the import has processed the files, so the test polls until
        // both paths are listed.
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return grid.getPhotoPaths().size() == 2; }
        }, 15000));
    }

    /** The row view the list shows for its post at position. */
    static View rowView(HubListFragment list, int position) {
        // Builds a fresh row with no recycled view, so the row reflects the adapter's current data
        // for that post.
        return list.adapter.getView(position, null, list.listView);
    }

    /** The composer's result goes back to the list that opened it. */
    static void publish(HubListFragment list, Activity composer) {
        // The send button must finish the composer; if it does not, the failure message shows the
        // screen's texts, for example a hint about missing content.
        composer.findViewById(R.id.action_bar_button_right_container).performClick();
        assertTrue(StartApp.texts(composer), composer.isFinishing());
        // Delivers the composer's result code and intent to the list's activity as a result for
        // the composer's own intent, the way the platform returns a started-for-result screen.
        shadowOf(list.getActivity()).receiveResult(composer.getIntent(), shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
    }

    /** The list position of the post whose text is words, or -1. */
    static int position(HubListFragment list, String words) {
        // Positions are adapter positions and exclude list headers; callers that click the
        // ListView add getHeaderViewsCount() themselves.
        for (int i = 0; i < list.adapter.getCount(); i++) {
            if (words.equals(((HubInfo) list.adapter.getPost(i)).getContent())) return i;
        }
        return -1;
    }

    /** The view with the given id in the dialog (a popup window) that is showing. */
    static View inDialog(int id) {
        // Searches every root view the window manager holds and returns the first visible match,
        // which finds views in popups and dialogs that are not inside the activity's own window.
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View v = windows.getRootView(name).findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        // Fails the test at once when nothing shows the id, instead of returning null to the
        // caller.
        throw new AssertionError("no dialog shows " + id);
    }

    /** The platform's place look-up (Robolectric keeps its answers per Geocoder, and the map makes its own): one place at the point. */
    @Implements(android.location.Geocoder.class)
    public static class PlaceHere {
        /**
         * Reports a geocoder as present, so the app's code goes ahead and asks for places.
         */
        @Implementation
        protected static boolean isPresent() { return true; }

        @Implementation
        protected java.util.List<android.location.Address> getFromLocation(double latitude, double longitude, int max) {
            android.location.Address a = new android.location.Address(java.util.Locale.CHINA);
            a.setFeatureName("People's Park");
            a.setAddressLine(0, "People's Park, Huangpu, Shanghai");
            a.setLatitude(latitude);
            a.setLongitude(longitude);
            return Arrays.asList(a);
        }
    }

    /** Taps the row of the contact list that shows the text; the screen it starts (or the same one, showing the next page). */
    static Activity tapContact(final Activity contacts, final String text) throws Exception {
        // One-element arrays let the anonymous Callable store what it finds for use after the
        // wait.
        final android.widget.ListView[] list = new android.widget.ListView[1];
        final int[] at = {-1};
        assertTrue(StartApp.texts(contacts), StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                list[0] = (android.widget.ListView) contacts.findViewById(R.id.contact_list);
                // Checks the adapter for null on each pass, because the list can exist before its
                // data has loaded; when several rows match, the last one wins.
                for (int i = 0; list[0].getAdapter() != null && i < list[0].getAdapter().getCount(); i++) {
                    if (texts(list[0].getAdapter().getView(i, null, list[0])).contains(text)) at[0] = i;
                }
                return at[0] >= 0;
            }
        }, 15000));
        // Clicks with the row's own view, since the contact list's click handling may read it.
        list[0].performItemClick(list[0].getAdapter().getView(at[0], null, list[0]), at[0], at[0]);
        IntentForResult next = started(contacts);
        // When nothing was started, the tap paged the same screen, so the caller goes on with it.
        return next == null ? contacts : StartApp.launch(next.intent);
    }

    static String texts(View v) {
        // Depth-first, each TextView's text is followed by a newline; a view that is neither a
        // TextView nor a ViewGroup adds nothing. The menu rows, for example, give
        // "Text\nPictures\nVoice\n".
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + "\n";
        StringBuilder out = new StringBuilder();
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) out.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    static void shows(final Activity a, final String text) throws Exception {
        // Polls the whole screen's texts for up to 15 s; the failure message is those texts.
        assertTrue(StartApp.texts(a), StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return StartApp.texts(a).contains(text); }
        }, 15000));
    }

    /** The list's post whose text is words, once it is there. */
    static HubInfo post(final HubListFragment list, final String words) throws Exception {
        // Requires a positive hub id, so a matching entry without an id yet is not taken.
        final HubInfo[] found = new HubInfo[1];
        // The wait's outcome is not asserted here: after 15 s the method returns null, and callers
        // either assert non-null or fail when they dereference it.
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < list.adapter.getCount(); i++) {
                    HubInfo p = (HubInfo) list.adapter.getPost(i);
                    if (words.equals(p.getContent()) && p.getHubId() > 0) found[0] = p;
                }
                return found[0] != null;
            }
        }, 15000);
        return found[0];
    }

    /** A small JPEG in the app's cache, as the gallery would give it. */
    static String picture(String name) throws Exception {
        // A 40 by 30 bitmap compressed at JPEG quality 90, so the file decodes as a real image,
        // which the picture import needs.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f.getPath();
    }

    static JSONObject api(String path, String form) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST, with the form as its body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.school.example/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // The \A delimiter makes Scanner return the whole response as one token, which fastjson
        // then parses.
        return JSON.parseObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    static String verify(String mobile) throws Exception {
        // Logs in with the seeded password and returns the token that later api() calls pass as
        // verify.
        return api("user/login", "mobile=" + mobile + "&password=123456").getJSONObject("data").getString("verify");
    }

    @Test
    public void h1AppBoxShowsTheSeededAppsWithBadgesAndOpensEachFunction() throws Exception {
        final Activity home = StartApp.launch(StartApp.signedIn("13900000203", "123456"));   // Liu Yan, child 302 in class 11
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AdapterView<?> g = (AdapterView<?>) home.findViewById(R.id.appbox_noscroll_gridview);
                // Waits until exactly 9 apps are listed, so the loop below reads the full seeded
                // set.
                return g != null && g.getAdapter() != null && g.getAdapter().getCount() == 9;
            }
        }, 15000));
        final AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.appbox_noscroll_gridview);
        StartApp.idle(500);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            shown.append(((android.widget.TextView) cell.findViewById(R.id.app_name)).getText())
                    .append(cell.findViewById(R.id.app_alert).getVisibility() == View.VISIBLE ? "*" : "").append(", ");
            // Clicking each cell in turn relies on opened() draining the start record, so each
            // entry shows only that cell's screen.
            grid.performItemClick(cell, i, i);
            shown.append(opened(home)).append("; ");
        }
        // Order and badges must match exactly; only the class zone carries a visible badge.
        assertEquals("Growth record, GrowHandBookActivity 11; Class zone*, HubActivity 11; School site, WebBrowerActivity; "
                + "Baby album, HubGalleryActivity 11; Practice, HomeworkAndNotifyActivity 11; Leave request, AttendanceDetailsActivity 11; "
                + "Me, AccountActivity; Tree house, HubActivity; Evaluation, EvaluationActivity 11; ", shown.toString());
    }

    @Test
    @Config(shadows = PlaceHere.class)
    public void h2TheBlackboardShowsAPostIsForwardedToTheTreeHouseAndAPostCarriesAPickedPlace() throws Exception {
        ClassZoneFragment2 zone = classZone();   // Liu Yan, child 302
        shows(zone.getActivity(), "Sports day on Friday: wear trainers.");   // class 11's blackboard, from class/feed_list

        // the garden post's forward button -> "Forward to the tree house" -> the picture composer holds its text and pictures
        int at = position(zone, "Our class garden is growing!");
        // The row is built fresh at the adapter position found by text, and its forward button
        // opens a dialog list.
        zone.adapter.getView(at, null, zone.listView).findViewById(R.id.forward_2_tree_house).performClick();
        android.widget.ListView items = (android.widget.ListView) inDialog(R.id.dialog_custom_list);
        // Row 1 of that dialog list is the forward-to-tree-house choice, which starts the picture
        // composer.
        items.performItemClick(null, 1, 1);
        Activity forward = StartApp.launch(started(zone.getActivity()).intent);
        AdapterView<?> cells = (AdapterView<?>) forward.findViewById(R.id.publish_photo_grid);
        // The composer arrives holding the post's two pictures before anything is picked.
        assertEquals(2, ((PhotoGridAdapter) cells.getAdapter()).getPhotoPaths().size());
        publish(zone, forward);
        // A fresh token for the same parent lets the backend's tree list for child 302 be read
        // directly.
        final String verify = verify("13900000203");
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {   // in Tiantian's tree house, with both pictures
            public Boolean call() throws Exception {
                for (Object o : api("tree/list", "verify=" + verify + "&child_id=302").getJSONObject("data").getJSONArray("list")) {
                    JSONObject e = (JSONObject) o;
                    // Only the first entry with this text is checked; the wait ends well only if
                    // it carries both pictures.
                    if ("Our class garden is growing!".equals(e.getString("words"))) return e.getJSONArray("pictures").size() == 2;
                }
                return false;
            }
        }, 15000));

        // a tree-house text entry with a place: the composer's place line -> the map's places near the stand-in's fix -> the first
        System.setProperty("amap.location", "31.2304,121.4737,Shanghai");
        try {
            // the garden post's place opens the map screen showing that place (P9)
            zone.adapter.getView(at, null, zone.listView).findViewById(R.id.map_action_map).performClick();
            // The map action starts its screen without asking for a result, so the plain start
            // queue is read here.
            final Activity garden = StartApp.launch(shadowOf(zone.getActivity()).getNextStartedActivity());
            assertTrue(StartApp.waitFor(new Callable<Boolean>() {
                public Boolean call() { return StartApp.texts(garden).contains("School garden (39.90000, 116.40000)"); }
            }, 15000));
            TreeHouseFragment tree = treeHouse();
            Activity text = fromBar(tree, 0);
            text.findViewById(R.id.publish_map).performClick();
            Intent search = started(text).intent;
            final Activity map = StartApp.launch(search);
            // The pull-to-refresh wrapper holds the real ListView, whose count includes header
            // views.
            final android.widget.ListView places = ((com.quanenix.handmark.pulltorefresh.library.PullToRefreshListView) map.findViewById(R.id.search_result_list)).getRefreshableView();
            assertTrue(StartApp.waitFor(new Callable<Boolean>() {
                // Waits until exactly one place is listed below the headers, the single address
                // PlaceHere gives.
                public Boolean call() { return places.getCount() - places.getHeaderViewsCount() == 1; }
            }, 15000));
            // Positions include the list's header views, so position 1 picks the first place.
            places.performItemClick(null, 1, 1);
            // Sends the map's chosen place back to the text composer as the result of its search
            // intent.
            shadowOf(text).receiveResult(search, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
            String words = "H2 place " + System.nanoTime();
            StartApp.type(text, R.id.publish_edit_text, words);
            publish(tree, text);
            // The published entry's position is PlaceHere's address line, which shows that the
            // place went from map to composer to backend and back.
            assertEquals("People's Park, Huangpu, Shanghai", post(tree, words).getPosition());
        } finally {
            System.clearProperty("amap.location");
        }
    }

    @Test
    public void h3TheTreeHouseRefusesAnEmptyPostAndAVoicePostReachesTheListAndTheBackend() throws Exception {
        StartApp.launch(StartApp.signedIn("13900000203", "123456"));   // Liu Yan, child 302
        TreeHouseFragment tree = treeHouse();
        Activity pictures = fromBar(tree, 1);
        // The picture composer is sent while still empty.
        pictures.findViewById(R.id.action_bar_button_right_container).performClick();
        // An empty composer refuses to send: it shows the no-content toast and stays open.
        assertEquals(pictures.getString(R.string.no_content_to_send), ShadowToast.getTextOfLatestToast());
        assertTrue(!pictures.isFinishing());

        Activity voice = fromBar(tree, 2);
        // The first click starts recording and the second stops it, with three seconds of
        // main-looper time in between.
        voice.findViewById(R.id.send_message_voice_control).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));   // three seconds of recording
        voice.findViewById(R.id.send_message_voice_control).performClick();
        String said = "H3 voice " + System.nanoTime();
        StartApp.type(voice, R.id.publish_edit_text, said);
        publish(tree, voice);
        // A recorded length of at least 2 shows the three-second recording was kept rather than
        // refused as too short.
        assertTrue(post(tree, said).getVoiceLength() >= 2);
        String list = api("tree/list", "verify=" + verify("13900000203") + "&child_id=302").toJSONString();
        assertTrue(list, list.contains(said));
    }

    @Test
    public void h4ACommentAndALikeShowOnThePostAndInTheAuthorsHubLogAndTheAuthorDeletesThePost() throws Exception {
        // Liu Yan (203) taps Wang Fang's post, likes it and comments on it
        ClassZoneFragment2 zone = classZone();
        // Adds the list's header count, because position() gives adapter positions while ListView
        // clicks count headers.
        int at = position(zone, "Thanks for the trip photos.") + zone.listView.getHeaderViewsCount();
        zone.listView.performItemClick(zone.listView.getAdapter().getView(at, null, zone.listView), at, at);
        final Activity details = StartApp.launch(started(zone.getActivity()).intent);
        // The like is made before the comment, and both the details screen and the author's log
        // then show them.
        details.findViewById(R.id.hub_details_like).performClick();
        details.findViewById(R.id.hub_details_comment).performClick();
        String words = "H4 comment " + System.nanoTime();
        StartApp.type(details, R.id.hub_comment_edit, words);
        details.findViewById(R.id.hub_comment_send).performClick();
        shows(details, words);
        // Reads the details screen's private detailsData by reflection, so the like can be checked
        // on the post object itself.
        final HubInfo post = (HubInfo) org.robolectric.util.ReflectionHelpers.getField(details, "detailsData");
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            // Two favorites are expected: the seeded one plus this like.
            public Boolean call() { return post.getFavorites().size() == 2; }   // seeded: Li Wei
        }, 15000));

        // Wang Fang (201): her class zone's "new messages" header opens the hub log with both
        StartApp.launch(StartApp.signedIn("13900000201", "123456"));
        final ClassZoneFragment2 mine = (ClassZoneFragment2) ((HubActivity) StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), HubActivity.class)
                .putExtra("user_hub_type", 0).putExtra("class_id", 11))).getSupportFragmentManager().findFragmentById(R.id.user_hub_container);
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {   // the header is made when the alert arrives
            // The list view's newMessageView is read by reflection; it exists only after an alert
            // arrives, so both null and hidden mean "not yet".
            public Boolean call() { View header = (View) org.robolectric.util.ReflectionHelpers.getField(mine.listView, "newMessageView");
                return header != null && header.getVisibility() == View.VISIBLE; }
        }, 15000));
        ((View) org.robolectric.util.ReflectionHelpers.getField(mine.listView, "newMessageView")).performClick();
        Activity log = StartApp.launch(started(mine.getActivity()).intent);
        shows(log, words);
        shows(log, "Liu Yan");

        // she deletes the post from its delete icon (shown on her own posts only): gone from her list and from the backend
        assertEquals(View.GONE, rowView(mine, position(mine, "Our class garden is growing!")).findViewById(R.id.delete).getVisibility());
        View delete = rowView(mine, position(mine, "Thanks for the trip photos.")).findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertTrue(((android.widget.ImageView) delete).getDrawable() != null);   // an icon, not an empty target
        // Deleting asks first, and row 1 of the confirm list carries out the delete.
        delete.performClick();
        ((android.widget.ListView) inDialog(R.id.dialog_custom_list)).performItemClick(null, 1, 1);   // it asks first: "Delete"
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return position(mine, "Thanks for the trip photos.") < 0; }
        }, 15000));
        // A third account (202 with child 301) reads the feed, so the check covers the backend and
        // not just the author's local list.
        String feed = api("class/feed_list", "verify=" + verify("13900000202") + "&child_id=301&class_id=11&type=new&num=20").toJSONString();
        assertTrue(feed, !feed.contains("Thanks for the trip photos."));
    }

    @Test
    public void h4bAPullUpOnAPostsDetailsAddsItsOlderComments() throws Exception {
        ClassZoneFragment2 zone = classZone();   // Liu Yan (203); the garden post has one seeded comment
        String verify = verify("13900000203");
        // Adds 21 comments to feed 1. With the one seeded comment this makes 22, so the first page
        // of 20 leaves exactly 2 older ones.
        for (int i = 0; i < 21; i++) api("comment/send", "verify=" + verify + "&feed_id=1&content=H4b+comment+" + i);
        int at = position(zone, "Our class garden is growing!") + zone.listView.getHeaderViewsCount();
        zone.listView.performItemClick(zone.listView.getAdapter().getView(at, null, zone.listView), at, at);
        HubDetailsActivity<?> details = (HubDetailsActivity<?>) StartApp.launch(started(zone.getActivity()).intent);
        final HubInfo post = (HubInfo) org.robolectric.util.ReflectionHelpers.getField(details, "detailsData");
        // Calls the pull-down handler directly; the null argument stands in for the refresh view
        // the callback receives.
        details.onPullDownToRefresh(null);   // the newest page of 20
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return post.getComments() != null && post.getComments().size() == 20; }
        }, 15000));
        details.onPullUpToRefresh(null);   // the two older comments follow
        assertTrue(String.valueOf(post.getComments().size()), StartApp.waitFor(new Callable<Boolean>() {
            // 20 from the first page plus 2 from the second gives 22; more would mean pages
            // overlap, fewer that the older page was not fetched.
            public Boolean call() { return post.getComments().size() == 22; }
        }, 15000));
    }

    @Test
    public void h5TreeHouseListsTheChildsEntriesWithTagsAndEntriesArePublishedFromTheBarTaggedFromTheRowAndDeletedFromTheIcon() throws Exception {
        // This account's tree house shows its first child, 301, whose seeded entry carries a tag.
        StartApp.launch(StartApp.signedIn("13900000201", "123456"));   // Wang Fang: her first child, Mingming (301)
        final TreeHouseFragment tree = treeHouse();
        assertTrue(post(tree, "Mingming rode his bike without help today.") != null);   // seeded with the tag "First steps"
        // The row's mark text is this prefix followed by the tag name.
        String mark = tree.getString(R.string.hub_tree_house_mark);
        assertEquals(mark + "First steps", ((android.widget.TextView) rowView(tree, position(tree, "Mingming rode his bike without help today.")).findViewById(R.id.mark)).getText().toString());

        // The text, then picture entries are sent from the bar menu, and each must come back as a
        // list post with a server id.
        Activity text = fromBar(tree, 0);
        final String words = "H5 entry " + System.nanoTime();
        StartApp.type(text, R.id.publish_edit_text, words);
        publish(tree, text);
        assertTrue(post(tree, words) != null);
        Activity pictures = fromBar(tree, 1);
        twoPictures(pictures);
        String shown = "H5 pictures " + System.nanoTime();
        StartApp.type(pictures, R.id.publish_edit_text, shown);
        publish(tree, pictures);
        assertEquals(2, post(tree, shown).getPictures().size());

        // the text entry's "add a tag" link -> the first tag and its first sub-tag: the row shows its name, the backend has it
        android.widget.TextView link = (android.widget.TextView) rowView(tree, position(tree, words)).findViewById(R.id.mark);
        ((android.text.Spanned) link.getText()).getSpans(0, link.length(), android.text.style.ClickableSpan.class)[0].onClick(link);
        // Confirms the wheel dialog unchanged, which picks the first tag and its first sub-tag.
        inDialog(R.id.wheel_dialog_confirm).performClick();
        assertEquals(mark + "First steps", ((android.widget.TextView) rowView(tree, position(tree, words)).findViewById(R.id.mark)).getText().toString());
        // A token for account 202 reads child 301's tree list, so the check goes through the
        // backend.
        final String verify = verify("13900000202");
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (Object o : api("tree/list", "verify=" + verify + "&child_id=301").getJSONObject("data").getJSONArray("list")) {
                    // Matches the raw JSON of each entry, so the tag must be stored under the tag
                    // key with that value.
                    if (o.toString().contains(words) && o.toString().contains("\"tag\":\"First steps\"")) return true;
                }
                return false;
            }
        }, 15000));

        View delete = rowView(tree, position(tree, words)).findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertTrue(((android.widget.ImageView) delete).getDrawable() != null);
        delete.performClick();
        ((android.widget.ListView) inDialog(R.id.dialog_custom_list)).performItemClick(null, 1, 1);
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return position(tree, words) < 0; }
        }, 15000));
        assertTrue(!api("tree/list", "verify=" + verify + "&child_id=301").toJSONString().contains(words));
    }

    /** The tree house's composer of the given content type (1 text, 2 pictures, 3 voice), as the bar opens it. */
    static Intent composer(int contentType) {
        // from_type 3 opens the composer as the tree house bar does, and content_type selects
        // text, pictures or voice as listed above.
        return new Intent(RuntimeEnvironment.getApplication(), com.mirotec.client.ui.operation.PublishContentActivity.class)
                .putExtra("from_type", 3).putExtra("content_type", contentType);
    }

    @Test
    public void h5bATextDraftOutlivesTheComposersRecreation() throws Exception {
        org.robolectric.android.controller.ActivityController<com.mirotec.client.ui.operation.PublishContentActivity> c =
                Robolectric.buildActivity(com.mirotec.client.ui.operation.PublishContentActivity.class, composer(1)).setup();
        StartApp.type(c.get(), R.id.publish_edit_text, "H5 draft");
        // recreate() destroys and rebuilds the activity with saved state, so the text must come
        // back from that state.
        c.recreate();   // a rotation
        assertEquals("H5 draft", ((android.widget.TextView) c.get().findViewById(R.id.publish_edit_text)).getText().toString());
    }

    @Test
    public void h5cAPictureRemovedWhileAnImportIsCompressingIsNotSent() throws Exception {
        Activity pictures = StartApp.launch(composer(2));
        AdapterView<?> cells = (AdapterView<?>) pictures.findViewById(R.id.publish_photo_grid);
        final PhotoGridAdapter grid = (PhotoGridAdapter) cells.getAdapter();
        // The composer's content fragment is looked up so that its monitor can be held.
        Object fragment = ((android.support.v4.app.FragmentActivity) pictures).getSupportFragmentManager().findFragmentById(R.id.publish_content_container);
        // Holding the fragment's monitor keeps the gallery import from completing until the block
        // ends, so the photo below is taken and removed while the import is still pending.
        synchronized (fragment) {   // the import's compression waits
            grid.getView(0, null, cells).findViewById(R.id.share_photo_galary).performClick();
            Intent gallery = started(pictures).intent;
            shadowOf(pictures).receiveResult(gallery, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("picture_list", new ArrayList<String>(Arrays.asList(picture("c.jpg")))));
            grid.getView(0, null, cells).findViewById(R.id.share_photo_take_picture).performClick();
            Intent camera = started(pictures).intent;
            // The camera intent names its output file through EXTRA_OUTPUT; the test writes a real
            // JPEG there, as a camera would.
            File shot = new File(((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
            shot.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(shot);
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            shadowOf(pictures).receiveResult(camera, Activity.RESULT_OK, null);
            // Only the camera photo is listed, because the blocked gallery import has not yet
            // added its picture.
            assertEquals(1, grid.getPhotoPaths().size());
            cells.getOnItemLongClickListener().onItemLongClick(cells, null, 0, 0);   // the photo just taken
            ((android.widget.ListView) inDialog(R.id.dialog_custom_list)).performItemClick(null, 1, 1);
        }
        // Once the monitor is released the import completes, and the grid must settle on one
        // picture, the gallery one, rather than bringing back the removed photo.
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return grid.getPhotoPaths().size() == 1; }
        }, 15000));
        pictures.findViewById(R.id.action_bar_button_right_container).performClick();
        ArrayList<String> sent = shadowOf(pictures).getResultIntent().getStringArrayListExtra("picture_send_list");
        // The grid keeps file URIs while the result carries plain paths, so the sent path is
        // turned into a URI before comparing.
        assertEquals(Arrays.asList(grid.getPhotoPaths().get(0)), Arrays.asList(android.net.Uri.fromFile(new File(sent.get(0))).toString()));
        // Exactly one path is sent, so the removed photo did not go out with the post.
        assertEquals(1, sent.size());
    }

    @Test
    public void h5dARecordingUnderTwoSecondsAfterADeletedOneIsRefused() throws Exception {
        Activity voice = StartApp.launch(composer(3));
        View control = voice.findViewById(R.id.send_message_voice_control);
        control.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));   // three seconds of recording
        control.performClick();
        // Deleting the first recording must reset the state, so the next one is judged on its own
        // length.
        voice.findViewById(R.id.send_message_voice_delete).performClick();
        ((android.widget.ListView) inDialog(R.id.dialog_custom_list)).performItemClick(null, 1, 1);
        control.performClick();
        // Half a second of looper time is too short, so stopping here must be refused with the
        // invalid-time toast.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        control.performClick();
        assertEquals(voice.getString(R.string.record_time_invalid), ShadowToast.getTextOfLatestToast());
        // With no valid recording the send button does nothing, and the composer stays open.
        voice.findViewById(R.id.action_bar_button_right_container).performClick();
        assertTrue(!voice.isFinishing());
    }

    @Test
    public void h5eARecoveredVoiceLeftUnsentStaysWithTheCaller() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "h5e.amr");
        // An empty file is enough, because the test checks only that it still exists.
        new FileOutputStream(clip).close();
        // recover_mode with an existing clip path and length 5 opens the composer on that voice;
        // the full lifecycle runs to destroy without a send.
        Robolectric.buildActivity(com.mirotec.client.ui.operation.PublishContentActivity.class, composer(3).putExtra("recover_mode", true)
                .putExtra("publish_voice", clip.getPath()).putExtra("publish_voice_time", 5)).setup().pause().stop().destroy();   // left without publishing
        // The clip must survive the composer's teardown, because the caller still holds it.
        assertTrue(clip.exists());
    }

    @Test
    public void h6ClassAlbumShowsPicturesByDayAndTheBrowserPagesThroughThem() throws Exception {
        StartApp.launch(StartApp.signedIn("13900000203", "123456"));
        final Activity album = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), HubGalleryActivity.class)
                .putExtra("target_id", 11).putExtra("album_type", 2));   // as the app box's "Baby album" opens it
        shows(album, "12月12日");   // the seeded post of 2026-12-12 with two pictures
        AdapterView<?> days = ((com.quanenix.handmark.pulltorefresh.library.PullToRefreshListView) album.findViewById(R.id.galary_list_view_classzone)).getRefreshableView();
        View day = null;
        // Builds each row to find the day that holds the seeded two-picture post; rows with other
        // text are skipped.
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            View v = days.getAdapter().getView(i, null, days);
            if (texts(v).contains("12月12日")) day = v;   // (the pull-to-refresh list's own rows come first)
        }
        AdapterView<?> grid = (AdapterView<?>) day.findViewById(R.id.nsGridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicking the first picture starts the picture browser, which is then launched from its
        // recorded intent.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Activity browser = StartApp.launch(started(album).intent);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) browser.findViewById(R.id.picture_browse_pager);
        android.widget.TextView index = (android.widget.TextView) browser.findViewById(R.id.picture_browse_index);
        int at = pager.getCurrentItem(), total = pager.getAdapter().getCount();
        // The index text is one-based: with the pager at item 0 and 2 items it reads "1/2", and
        // after moving on one it reads "2/2".
        assertEquals((at + 1) + "/" + total, index.getText().toString());
        pager.setCurrentItem(at + 1);
        assertEquals((at + 2) + "/" + total, index.getText().toString());
    }

    @Test
    public void h7GrowBookStepsThroughMonths() throws Exception {
        StartApp.launch(StartApp.signedIn("13900000201", "123456"));   // Mingming (301): a record of 2026-12-15
        final Activity book = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), GrowHandBookActivity.class).putExtra("class_id", 11));
        // The month label is set on opening and changes with the previous and next buttons, so it
        // shows the month the list is for.
        android.widget.TextView month = (android.widget.TextView) book.findViewById(R.id.grow_hand_book_current_date_text);
        assertEquals("2026-12", month.getText().toString());
        shows(book, "Helped tidy the classroom.");
        book.findViewById(R.id.grow_hand_book_previous_date).performClick();
        assertEquals("2026-11", month.getText().toString());
        // A month without records shows the empty message and an adapter with no rows.
        shows(book, book.getString(R.string.hub_grow_book_empty));
        assertEquals(0, ((AdapterView<?>) book.findViewById(R.id.grow_hand_book_list)).getAdapter().getCount());
        // Going forward again must reload the first month's record, not keep the empty list.
        book.findViewById(R.id.grow_hand_book_next_date).performClick();
        assertEquals("2026-12", month.getText().toString());
        shows(book, "Helped tidy the classroom.");
    }

    @Test
    public void h7bGrowBookWithNoClassShowsAnEarlierMonthsRecord() throws Exception {
        // Li Wei records Tiantian (302) on 2026-11-20; Tiantian has nothing in 2026-12
        assertEquals(0, api("class/record", "verify=" + verify("13800000101") + "&class_id=11&classes=11&date=2026-11-20&record="
                + java.net.URLEncoder.encode("{\"student_id\":302,\"mood\":1,\"temperature\":\"36.5\",\"stool_num\":1,\"water\":2,\"sleep\":1,\"words\":\"H7b November record\"}", "UTF-8")).getIntValue("err_code"));
        StartApp.launch(StartApp.signedIn("13900000203", "123456"));   // Liu Yan, child 302
        // Opened without class_id, so the book must find its class and child by itself.
        final Activity book = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), GrowHandBookActivity.class));   // no class chosen
        // Gives the book time to load its first month before it is paged back.
        StartApp.idle(2000);
        book.findViewById(R.id.grow_hand_book_previous_date).performClick();
        // Paging back one month from the opening month must reach the month of that record.
        assertEquals("2026-11", ((android.widget.TextView) book.findViewById(R.id.grow_hand_book_current_date_text)).getText().toString());
        shows(book, "H7b November record");
    }

    @Test
    public void h9AClassContactOpensAChat() throws Exception {
        final Activity home = StartApp.launch(StartApp.signedIn("13900000203", "123456"));   // Liu Yan, class 11
        ((EdugateHomeActivity) home).openClassContacts();   // the message page's "new message" menu item
        Activity classes = StartApp.launch(started(home).intent);
        final android.net.Uri classmates = android.net.Uri.parse("content://edugate.family/classmate");
        // Waits until the sign-in's class sync has stored classmates in the content provider.
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {   // the sign-in's class sync has stored them
            public Boolean call() {
                android.database.Cursor c = home.getContentResolver().query(classmates, null, null, null, null);
                try { return c.getCount() > 0; } finally { c.close(); }
            }
        }, 15000));
        // Deleting the stored classmates forces the student list to load the class from the
        // backend.
        home.getContentResolver().delete(classmates, null, null);   // none stored: the list fetches the class first
        // Each tap goes one level down, from class to student to parent; the last one opens a
        // chat.
        Activity students = tapContact(classes, "Grade 3 Class 1");
        Activity parents = tapContact(students, "Wang Xiaoming");
        Activity chat = tapContact(parents, "Wang Fang");
        assertEquals("com.mirotec.client.ui.im.ChatActivity", chat.getClass().getName());
        // The chat is opened for the tapped parent's user id, 201.
        assertEquals(201, chat.getIntent().getIntExtra("User_ID", 0));
    }

    @Test
    public void h10DiscoveryListsTheSectionsAndOpensTheirPages() throws Exception {
        final Activity home = StartApp.launch(StartApp.signedIn("13900000203", "123456"));
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        final StringBuilder opened = new StringBuilder();
        // Each section is found by its text, so row order does not matter; the starts are read and
        // drained after each click.
        for (final String name : new String[] {"Parenting tips", "User guide", "Reading list", "Games"}) {
            final int[] at = {-1};
            assertTrue(StartApp.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    AdapterView<?> list = (AdapterView<?>) home.findViewById(R.id.discovery_list);
                    for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                        if (texts(list.getAdapter().getView(i, null, list)).contains(name)) at[0] = i;
                    }
                    return at[0] >= 0;
                }
            }, 15000));
            AdapterView<?> list = (AdapterView<?>) home.findViewById(R.id.discovery_list);
            // Clicks with the row's own view at the index found.
            list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
            Activity page = StartApp.launch(started(home).intent);
            opened.append(page.getClass().getSimpleName()).append(' ');
            // Only pages that hold a web view add a URL; the last URL that view loaded is
            // recorded.
            if (page.findViewById(R.id.base_web_view) != null)
                opened.append(shadowOf((android.webkit.WebView) page.findViewById(R.id.base_web_view)).getLastLoadedUrl()).append(' ');
        }
        // type 0: a web page; type 1: the user guide bundled in the app (the build packs src/main/assets)
        assertEquals("WebBrowerActivity http://uc.school.example/tips WebBrowerActivity file:///android_asset/introduce/index.html "
                + "WebBrowerActivity http://uc.school.example/reading WebBrowerActivity http://uc.school.example/games ", opened.toString());
        // Reads the bundled guide from the app's assets and checks its title, which shows that the
        // asset file is packed with the app.
        String guide = new java.util.Scanner(home.getAssets().open("introduce/index.html"), "UTF-8").useDelimiter("\\A").next();
        assertTrue(guide, guide.contains("<title>User guide</title>"));
    }

    @Test
    public void h11APostPassedToAnotherScreenKeepsItsPlace() {
        HubInfo post = new HubInfo();
        post.setAddress("School garden");
        post.setAuthor("Wang Fang");
        post.setVoiceId(7);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        // Writes the post, then rewinds the parcel with setDataPosition(0) so CREATOR reads from
        // the start.
        post.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        HubInfo passed = HubInfo.CREATOR.createFromParcel(parcel);
        // The parcel goes back to the pool after it is read, and only the read copy is checked.
        parcel.recycle();
        assertEquals("School garden", passed.getAddress());
        assertEquals("Wang Fang", passed.getAuthor());
        assertEquals(7, passed.getVoiceId());   // a notice's voice, read by the details screen
    }

    @Test
    public void h12AWebPageClosedByItsBarOrTheBackKeyReturnsOk() throws Exception {
        // Runs once with the bar's left button and once with the back key; both must finish with
        // the same result.
        for (boolean key : new boolean[] {false, true}) {
            Activity page = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), WebBrowerActivity.class)
                    .putExtra("title", "Tips").putExtra("web_site", "http://uc.school.example/tips"));
            // Calls onKeyDown directly with an ACTION_DOWN back event.
            if (key) page.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            else page.findViewById(R.id.action_bar_button_left_container).performClick();
            assertTrue(page.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());   // what the caller gets on finishing
        }
    }

    @Test
    @Config(shadows = PlaceHere.class)
    public void h13TheMapsFirstPlaceIsTakenWhenNoPlaceWasPassedIn() throws Exception {
        // The map screen here is opened with no place passed in.
        System.setProperty("amap.location", "31.2304,121.4737,Shanghai");
        try {
            Activity map = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), com.mirotec.client.ui.map.MapSearch.class));
            final android.widget.ListView places = ((com.quanenix.handmark.pulltorefresh.library.PullToRefreshListView) map.findViewById(R.id.search_result_list)).getRefreshableView();
            assertTrue(StartApp.waitFor(new Callable<Boolean>() {
                // Waits until exactly one place is listed below the headers, PlaceHere's single
                // address.
                public Boolean call() { return places.getCount() - places.getHeaderViewsCount() == 1; }
            }, 15000));
            // Positions include the header views, so position 1 is the only place.
            places.performItemClick(null, 1, 1);
            assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
            com.mirotec.client.framework.map.MapInfo chosen = shadowOf(map).getResultIntent().getParcelableExtra("map_info");
            // The null check makes a missing map_info extra fail as a mismatch instead of a
            // NullPointerException.
            assertEquals("People's Park, Huangpu, Shanghai", chosen == null ? null : chosen.getAddress());
        } finally {
            System.clearProperty("amap.location");
        }
    }

    @Test
    public void h11bTheShareDialogCopiesTheLinkToThePostItShows() throws Exception {
        Activity home = StartApp.launch(StartApp.signedIn("13900000203", "123456"));   // Liu Yan, user 203
        HubInfo post = new HubInfo();
        post.setFeedId(7);
        post.setType(17);   // a parent's post
        // Builds the share dialog for the post, whose feed id and type shape the link it copies.
        com.mirotec.client.ui.widget.EdugateDialog share = new com.mirotec.client.ui.widget.EdugateDialog(home, 4);
        share.setFeedData(post);
        share.showIn(home);
        AdapterView<?> platforms = (AdapterView<?>) inDialog(R.id.share_grid);
        // Position 5 in the platform grid is the copy-link item.
        platforms.performItemClick(null, 5, 5);   // "Copy link"
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) home.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The copied link carries the signed-in user's id (203) and the post's feed id (7).
        assertEquals("http://m.parent-share.example/share/parent/index.html?uid=203&feed_id=7", String.valueOf(clipboard.getText()));
    }

    /** The texts of a list's rows, as its adapter gives them. */
    static String rows(AdapterView<?> list) {
        StringBuilder out = new StringBuilder();
        // Each row is built fresh with no recycled view, and their texts are joined in adapter
        // order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.append(texts(list.getAdapter().getView(i, null, (android.view.ViewGroup) list)));
        return out.toString();
    }

    @Test
    public void h7cAGrowBookAnswerForADayPagedPastStaysWithThatDay() throws Exception {
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA);
        // Yesterday is taken as now minus 24 hours, formatted as a day in the pattern the record
        // API uses.
        String yesterday = day.format(new java.util.Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000L));
        String words = "H7c record " + System.nanoTime();
        // A teacher account records child 302 for yesterday with a unique text, so only this
        // record can match.
        assertEquals(0, api("class/record", "verify=" + verify("13800000101") + "&class_id=11&classes=11&date=" + yesterday + "&record="
                + java.net.URLEncoder.encode("{\"student_id\":302,\"mood\":1,\"temperature\":\"36.5\",\"stool_num\":1,\"water\":2,\"sleep\":1,\"words\":\"" + words + "\"}", "UTF-8")).getIntValue("err_code"));
        StartApp.launch(StartApp.signedIn("13900000203", "123456"));
        final Activity book = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), com.mirotec.client.ui.operation.ShareGrowBookActivity.class)
                .putExtra("class_id", 11).putExtra("from_type", 0));
        final AdapterView<?> list = (AdapterView<?>) book.findViewById(R.id.grow_book_list);
        // A non-null adapter shows that today's answer has been applied.
        assertTrue(StartApp.waitFor(new Callable<Boolean>() {   // today's answer is in
            public Boolean call() { return list.getAdapter() != null; }
        }, 15000));
        book.findViewById(R.id.previous_date).performClick();   // yesterday
        // The second click moves on before yesterday's answer arrives, so that late answer must
        // not fill the day now shown.
        book.findViewById(R.id.previous_date).performClick();   // the day before, while yesterday's answer is still out
        StartApp.idle(3000);
        // After the idle the late answer has surely arrived, and it must not appear under the
        // earlier day.
        assertTrue(!rows(list).contains(words));
        book.findViewById(R.id.next_date).performClick();   // yesterday again, from what was kept
        // Moving forward shows yesterday from the answer kept for that day, with no new request
        // awaited.
        assertTrue(rows(list), rows(list).contains(words));
    }
}
