/*
 * Runs the class zone's feed-and-post flow from start to finish against the test backend under
 * Robolectric. A parent signed in with child 302 opens the hub for class 11, and the test waits
 * until the fragment's adapter holds seeded posts. It then hands the fragment the result a
 * composer would return, with text and two picture files. The post counts as sent only when a
 * later poll of the adapter finds an entry whose content equals that unique text.
 */
package com.mirotec.client.ui.home;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.mirotec.client.StartApp;
import com.mirotec.client.family.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** H2: parent 203 (child 302, class 11) opens the class zone, reads the feed and posts text with two pictures. */
@RunWith(StartApp.Runner.class)
public class ClassZoneFlowTest {
    @BeforeClass
    public static void backend() {
        // The backend runs once for the whole class, so it is up before any test signs in.
        StartApp.startBackend();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @Test
    public void feedListsPostsAndANewPostComesBackFromTheServer() throws Exception {
        StartApp.signedIn("13900000203", "123456");
        // what the home does on start: the first child becomes the action target
        com.mirotec.client.EdugateApplication.setActionTargetValue(RuntimeEnvironment.getApplication(), 302);
        // Lets the sign-in's queued work settle before the hub is launched; otherwise the fragment
        // could start without a target child.
        StartApp.idle(4000);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HubActivity.class);
        open.putExtra("user_hub_type", 0);
        open.putExtra("class_id", 11);
        Activity hub = StartApp.launch(open);
        final ClassZoneFragment2 zone = (ClassZoneFragment2) ((HubActivity) hub).getSupportFragmentManager()
                .findFragmentById(R.id.user_hub_container);
        assertTrue("seeded posts listed", StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return zone.adapter != null && zone.adapter.getCount() > 0; }
        }, 8000));

        // The nanoTime suffix makes the text unique, so a post left by an earlier run cannot
        // satisfy the final check.
        final String words = "hub test post " + System.nanoTime();
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(f);
            // Each file holds three bytes: the JPEG start marker 0xFF 0xD8, then the loop index,
            // so the two files differ.
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) i});
            out.close();
            paths.add(f.getPath());
        }
        Intent data = new Intent();
        data.putExtra("publish_text", words);
        data.putStringArrayListExtra("picture_send_list", paths);
        data.putExtra("class_id", 11);
        // Calls onActivityResult directly with the composer's extras, so the upload starts without
        // a composer screen being launched.
        zone.onActivityResult(102, Activity.RESULT_OK, data);
        assertTrue("the post comes back in the feed from class/feed_list", StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is read again on each poll, so posts that arrive after the send are
                // seen.
                for (int i = 0; i < zone.adapter.getCount(); i++)
                    if (words.equals(((com.mirotec.client.ui.widget.HubInfo) zone.adapter.getPost(i)).getContent())) return true;
                return false;
            }
        }, 10000));
    }
}
