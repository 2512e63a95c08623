/*
 * Robolectric tests of the IM features beyond plain sending: the message menu, pictures and
 * videos, gifts and coin balances, pushed messages with unread counts and notifications, a class
 * group @mention, chat settings, history search, contact profiles and chat groups. Most tests sign
 * in a parent through ImTestSupport, open a ChatActivity with a teacher or a group, and keep that
 * screen and its MessageLoader in the chat and session fields. The teacher's side is played by
 * direct HTTP calls to the IM server with the teacher's verify value: teacherSends writes to a
 * parent, and sms/unread reads what the parent sent. Sending, pushing and notifying finish later
 * than the taps that start them, so checks poll through ImTestSupport.waitFor with timeouts.
 * signOut runs after every test.
 */
package com.mirotec.client.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.StartApp;
import com.mirotec.client.database.dao.ChatGroupTable;
import com.mirotec.client.database.im.DBHelper;
import com.mirotec.client.database.im.Messages;
import com.mirotec.client.family.R;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mirotec.client.framework.im.ImTestSupport;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.framework.im.immanager.ContactRegistry;
import com.mirotec.client.framework.im.immanager.GiftManager;
import com.mirotec.client.framework.im.immanager.ConversationManager;
import com.mirotec.client.framework.im.immanager.MessageLoader;
import com.mirotec.client.framework.object.teacher.ChatGroupInfo;
import com.mirotec.client.framework.video.VideoInputActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.quanenix.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** I3 managing a message, I8 a picked and a recorded video, I1 a failed send and its resend, I7 receiving, I2 class group with an @mention, I4 gifts and coins, I5 chat settings, I6 a contact's profile. */
@RunWith(StartApp.Runner.class)
public class ImJobsTest {
    /**
     * Set by open. videoReachesTheTeacherFrom also reads it, so a chat must be opened before that
     * helper is called.
     */
    private ChatActivity chat;
    private MessageLoader session;

    @After
    public void signOut() throws Exception {
        ImTestSupport.signOut();
    }

    /** The teacher (plain IM API calls) writes to a parent; returns the remote id. */
    private static long teacherSends(int parentId, String body) throws Exception {
        // The body is appended as it stands, so callers pass it already in form encoding, with
        // spaces as +. The mid is read from data[0].content of the reply. The recipient type is
        // fixed here; the group test builds its own request for a different target.
        return ImTestSupport.post(ImTestSupport.IM + "sms/send", "verify=" + ImTestSupport.verifyOf("13800000101") + "&to_id="
                + parentId + "&to_type=22&to_objid=0&objid=11&" + body).getJSONArray("data")
                .getJSONObject(0).getJSONObject("content").getLongValue("mid");
    }

    /** Waits until the pushed message is stored and its conversation (counted, as the list shows it) ends with it. */
    private static Messages arrived(final long mid) throws Exception {
        // Succeeds only once the stored message is also the last message of its conversation, so a
        // row that is stored but not yet at the end of the conversation list is not enough.
        // Returns a fresh read from the database, not the object seen while polling.
        ImTestSupport.waitFor("push " + mid, new Callable<Boolean>() {
            public Boolean call() {
                Messages m = DBHelper.getInstance().getMessageByRemoteId(mid), last = m == null ? null
                        : ConversationManager.getInstance(RuntimeEnvironment.getApplication()).getConversationById(m.getConversation_ID()).getLastMessage();
                return last != null && Long.valueOf(mid).equals(last.getRemote_id());
            }
        }, 15000);
        return DBHelper.getInstance().getMessageByRemoteId(mid);
    }

    /** Follows home to the chat it started; keeps the screen and its conversation. */
    private void open(Activity home) throws Exception {
        // The intent is peeked before follow, so its CONVERSATION_ID can still be read after
        // follow.
        Intent started = shadowOf(home).peekNextStartedActivity();
        chat = (ChatActivity) StartApp.follow(home);
        session = ConversationManager.getInstance(chat).getConversationById(started.getLongExtra("CONVERSATION_ID", 0));
    }

    private static void waitSent(final Messages m) throws Exception {
        ImTestSupport.waitFor("sent", new Callable<Boolean>() {
            public Boolean call() {
                // Reads the status of this exact object, so the check depends on the sender
                // updating the instance the conversation holds. It fails after 15 s.
                return m.getStatus() == 1;
            }
        }, 15000);
    }

    /** The user's coin total (gift -1) or what gift N costs, as user/persent answers. */
    private static int coins(String verify, int gift) throws Exception {
        // Each call makes a fresh user/persent request. It returns the coin value of the persents
        // entry whose id matches; when none matches, as with -1, it returns user_coin.coin_total.
        // Example: coins(v, 4) is gift 4's price, and coins(v, -1) is the current balance.
        JSONObject data = ImTestSupport.post(ImTestSupport.IM + "user/persent", "verify=" + verify).getJSONObject("data");
        for (int i = 0; i < data.getJSONArray("persents").size(); i++) {
            if (data.getJSONArray("persents").getJSONObject(i).getIntValue("id") == gift) {
                return data.getJSONArray("persents").getJSONObject(i).getIntValue("coin");
            }
        }
        return data.getJSONObject("user_coin").getIntValue("coin_total");
    }

    /** Opens the chat of the signed-in parent with teacher 101, as the contact list does. */
    private void chatWithTeacher(Activity home) throws Exception {
        ChatHelper.openChatWithUser(101, ContactRegistry.getRelation(101, true), ContactRegistry.getSubject(101, true), home);
        open(home);
    }

    /** Taps the entry of the message menu (the popup shown last) that has this text. */
    private void menu(int text) {
        // The latest popup the application knows of, so this must follow straight after the long
        // click that opens the menu. The entry is found by the string resource's text in the
        // current locale.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ImTestSupport.find(menu.getContentView(), chat.getString(text)).performClick();
    }

    /** The visible view with this id under v, or null. */
    private static View shown(View v, int id) {
        // A view that is not VISIBLE hides its whole subtree, so a msg_status icon inside a gone
        // row is not returned.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        View found = v.getId() == id ? v : null;
        // Depth-first search that stops at the first match. A view that is not a ViewGroup ends
        // the search at itself.
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = shown(((ViewGroup) v).getChildAt(i), id);
        }
        return found;
    }

    @Test
    public void aMessageIsCopiedPreviewedAndDeletedAndAPictureOpensBig() throws Exception {
        chatWithTeacher(ImTestSupport.signIn("13900000202"));
        StartApp.type(chat, R.id.et_sendmessage, "Copy me then delete me");
        chat.findViewById(R.id.btn_send).performClick();
        // Taken right after the tap and before the picture is added, so this is the text message.
        Messages text = session.getLastMessage();
        File picture = new File(chat.getFilesDir(), "board.jpg");
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picture));
        chat.findViewById(R.id.view_photo).performClick();             // the picture selector answers with the chosen file
        ArrayList<String> chosen = new ArrayList<String>();
        chosen.add(picture.getPath());
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("picture_list", chosen));
        // Drops the selector's intent, so only activities started after this point are left in the
        // queue.
        shadowOf(chat).clearNextStartedActivities();
        StartApp.idle(300);
        // Both sends must finish before the bubbles are used.
        waitSent(text);
        waitSent(session.getLastMessage());
        StartApp.idle(300);
        View screen = chat.getWindow().getDecorView();
        TextView bubble = ImTestSupport.find(screen, "Copy me then delete me");
        bubble.performLongClick();
        menu(R.string.copy);
        assertEquals("Copy me then delete me", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        for (int i = 0; i < 2; i++) {                                   // a double tap previews the text
            bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        }
        Activity preview = StartApp.follow(chat);
        assertEquals(MessagePreviewActivity.class, preview.getClass());
        assertTrue(ImTestSupport.texts(preview.getWindow().getDecorView()).contains("Copy me then delete me"));
        // Taps the last iv_sendPicture under the screen, which opens the full-size picture.
        ImTestSupport.last(screen, R.id.iv_sendPicture).performClick();
        final ImageView big = (ImageView) StartApp.follow(chat).findViewById(R.id.image);
        // The full-size view fills in later. A 40-pixel-wide bitmap shows that it holds the 40x30
        // picture sent above.
        ImTestSupport.waitFor("the big picture", new Callable<Boolean>() {
            public Boolean call() {
                return big.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth() == 40;
            }
        }, 15000);
        // The bubble is looked up again by its text before the second long click.
        ImTestSupport.find(screen, "Copy me then delete me").performLongClick();
        menu(R.string.delete);
        StartApp.idle(300);
        // Deletion is checked in three places: the bubble is gone from the screen, the object is
        // gone from the conversation, and the row is gone from storage.
        assertNull(ImTestSupport.find(screen, "Copy me then delete me"));
        assertFalse(session.getAllMessages().contains(text));
        assertNull(ImTestSupport.stored(text.getId()));
    }

    @Test
    public void aVideoPickedOnThePhoneIsSentOnceItsSizeIsConfirmed() throws Exception {
        chatWithTeacher(ImTestSupport.signIn("13900000204"));
        File clip = new File(chat.getFilesDir(), "picked.mp4");
        FileOutputStream out = new FileOutputStream(clip);
        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        out.close();
        // what the phone's media framework reads from the clip: 3 s, and a first frame
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 100, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        chat.findViewById(R.id.view_photo).performClick();             // the selector answers with the chosen video
        // Unlike the picture tests, this answer carries a video_path extra and no picture_list.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("video_path", clip.getPath()));
        // Waits up to 15 s for a showing popup that has a right button; tapping it confirms the
        // size.
        ImTestSupport.waitFor("the size dialog", new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return p != null && p.isShowing() && p.getContentView().findViewById(R.id.dialog_right_button) != null;
            }
        }, 15000);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_right_button).performClick();
        videoReachesTheTeacherFrom(204);
    }

    /** The chat's last message is a video, sent, and the teacher (101) has it from the user, 3 s long. */
    void videoReachesTheTeacherFrom(int userId) throws Exception {
        // Takes the conversation's last message, so it must be called right after the video is
        // added.
        Messages video = session.getLastMessage();
        // Type 7 is what the chat is expected to store for a video message.
        assertEquals(7, video.getMessage_type());
        waitSent(video);
        // Only the last unread item is checked. Its videoTime must be 3, matching the 3000 ms
        // duration given to the picked clip, and also the 3.5 s hold in the recording test.
        JSONArray items = ImTestSupport.post(ImTestSupport.IM + "sms/unread", "verify=" + ImTestSupport.verifyOf("13800000101"))
                .getJSONObject("data").getJSONArray("items");
        JSONObject item = items.getJSONObject(items.size() - 1);
        assertEquals(userId, item.getJSONObject("user").getIntValue("id"));
        assertEquals(3, item.getJSONObject("content").getJSONObject("exinfo").getJSONObject("video").getIntValue("videoTime"));
    }

    @Test
    public void aVideoRecordedInTheChatIsSent() throws Exception {
        chatWithTeacher(ImTestSupport.signIn("13900000203"));
        chat.findViewById(R.id.view_video).performClick();
        ShadowActivity.IntentForResult record = shadowOf(chat).getNextStartedActivityForResult();
        // The recorder is launched with the chat's own request intent, so it carries the same
        // extras, CONVERSATION_ID among them.
        final Activity recorder = StartApp.launch(record.intent);
        SurfaceView preview = (SurfaceView) recorder.findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());                     // the preview is on screen: the camera opens
        }
        View shoot = recorder.findViewById(R.id.shoot_button);
        shoot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Reflection reads the private rawVideoFile after the press, and the test writes the
        // recording's bytes into that file.
        Field raw = recorder.getClass().getDeclaredField("rawVideoFile");
        raw.setAccessible(true);
        File clip = (File) raw.get(recorder);                          // what the camera records into the recorder's file
        new FileOutputStream(clip).write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The frame is registered under the same file name in the conversation's IM video
        // directory, where the test expects the thumbnail to be read from. The cast keeps only the
        // low 32 bits of the conversation id.
        ShadowMediaMetadataRetriever.addFrame(new File(CommonUtils.getImVideoDir((int) record.intent.getLongExtra("CONVERSATION_ID", 0)),
                clip.getName()).getPath(), 100, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // Advances the main looper's clock rather than sleeping, so delayed work posted on it
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));   // held for 3 s
        shoot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Finishing means the recorder has set its result. The two screens were started
        // separately, so the result is passed to the chat by hand with receiveResult.
        ImTestSupport.waitFor("the recorder's answer", new Callable<Boolean>() {
            public Boolean call() {
                return recorder.isFinishing();
            }
        }, 15000);
        shadowOf(chat).receiveResult(record.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        videoReachesTheTeacherFrom(203);
    }

    /** The clip recorder on the front camera at 720p, which only the back camera has: it records with the front camera's own profile. */
    @Test
    public void aClipRecordedWithTheFrontCameraTakesThatCamerasProfile() throws Exception {
        // Only a front camera with id 1 is registered. Camera 0 gets a 720P profile at 1280x720,
        // and camera 1 gets only QUALITY_HIGH at 640x480.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_720P,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 4000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_HIGH,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 1000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        Activity recorder = StartApp.launch(new Intent(app, VideoInputActivity.class)
                .putExtra("intent_extra_video_path", new File(app.getFilesDir(), "clip.mp4").getPath())
                .putExtra("intent_extra_video_quality", VideoInputActivity.QUALITY_720P));
        // The switch must come before capture, so that recording starts on the front camera.
        recorder.findViewById(R.id.button_ChangeCamera).performClick();   // to the front camera
        recorder.findViewById(R.id.button_capture).performClick();
        Field field = VideoInputActivity.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        MediaRecorder mediaRecorder = (MediaRecorder) field.get(recorder);
        // Camera 1 is open, and the recorder took 640x480 from camera 1's QUALITY_HIGH profile,
        // not the 1280x720 that was asked for.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(640, shadowOf(mediaRecorder).getVideoWidth());
        assertEquals(480, shadowOf(mediaRecorder).getVideoHeight());
    }

    @Test
    public void aGiftTheServerRefusesShowsFailedAndIsResentOnceTheCoinsAreThere() throws Exception {
        chatWithTeacher(ImTestSupport.signIn("13900000201"));
        String parent = ImTestSupport.verifyOf("13900000201");
        // Gift 4's price, read from the server before anything is spent.
        final int price = coins(parent, 4);
        // Polls the app's own known balance until it covers the price.
        ImTestSupport.waitFor("the balance", new Callable<Boolean>() {
            public Boolean call() {
                return GiftManager.getCoinTotal() >= price;
            }
        }, 15000);
        chat.findViewById(R.id.btn_more).performClick();
        StartApp.idle(300);
        chat.findViewById(R.id.view_gift).performClick();              // gift 4 is offered: the balance the app knows covers it
        // Sends gift 4 through the API as this parent until the server balance is below the price.
        // The chat screen is not involved in this.
        while (coins(parent, -1) >= price) {                           // meanwhile the coins are spent on another phone
            ImTestSupport.post(ImTestSupport.IM + "sms/send", "verify=" + parent + "&to_id=101&to_type=21&to_objid=0&objid=11&content_type=5&present_id=4&content=x");
        }
        ((LinearLayout) chat.findViewById(R.id.gift_bottons)).getChildAt(0).performClick();
        chat.findViewById(R.id.btn_send).performClick();
        final Messages gift = session.getLastMessage();
        // A status of 0 together with a visible msg_status icon is the failed state waited for.
        ImTestSupport.waitFor("failed", new Callable<Boolean>() {
            public Boolean call() {
                return gift.getStatus() == 0 && shown(chat.getWindow().getDecorView(), R.id.msg_status) != null;
            }
        }, 15000);
        // The teacher sends gift 4 to user 201, and this parent claims it through sms/feed with
        // its mid. The balance is then read again as left.
        ImTestSupport.post(ImTestSupport.IM + "sms/feed", "verify=" + parent + "&mid=" + teacherSends(201, "content_type=5&present_id=4&content=x"));
        int left = coins(parent, -1);                                  // a gift from the teacher, claimed on the other phone
        shown(chat.getWindow().getDecorView(), R.id.msg_status).performClick();   // tap the failed icon: resend
        waitSent(gift);
        // The resend must cost exactly one price. Example: with left at 30 and a price of 10, the
        // balance must end at 20.
        assertEquals(left - price, coins(parent, -1));
    }

    @Test
    public void aTeachersMessageArrivesByPushIsListedWithItsUnreadCountAndNotified() throws Exception {
        final Activity home = ImTestSupport.signIn("13900000202");
        StartApp.idle(4000);                        // the offline fetch 3 s after the XMPP login is over
        // arrived waits until the pushed text is stored and is last in its conversation.
        Messages m = arrived(teacherSends(202, "content_type=1&content=Bring+the+form+tomorrow"));
        assertEquals("Bring the form tomorrow", m.getContent());
        MessageLoader conversation = ConversationManager.getInstance(home).getConversationById(m.getConversation_ID());
        // The teacher is the opposite side, and the one new message is counted as unread.
        assertEquals(101, conversation.getOppositeId());
        assertEquals(1, conversation.getUnread());
        home.findViewById(R.id.action_bar_tab_btn_right).performClick();     // the conversations tab
        ImTestSupport.waitFor("the conversation listed", new Callable<Boolean>() {
            public Boolean call() {
                return StartApp.texts(home).contains("Bring the form tomorrow");
            }
        }, 15000);
        final NotificationManager notices = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the conversation id cut to an int.
        final int id = (int) m.getConversation_ID().longValue();
        ImTestSupport.waitFor("notification", new Callable<Boolean>() {
            public Boolean call() {
                Notification n = shadowOf(notices).getNotification(id);
                // Only the part after the colon is checked, so the sender label before it is not
                // fixed by this test.
                return n != null && String.valueOf(n.tickerText).endsWith(":Bring the form tomorrow");
            }
        }, 15000);
    }

    /** A class group message is notified with the class's logo as its icon. */
    @Test
    public void aClassGroupMessageIsNotifiedWithTheClassLogo() throws Exception {
        final Activity home = ImTestSupport.signIn("13900000202");
        StartApp.idle(4000);
        // Builds its own sms/send call because teacherSends fixes the recipient type. Here the
        // target is class 11 with to_type 23.
        long mid = ImTestSupport.post(ImTestSupport.IM + "sms/send", "verify=" + ImTestSupport.verifyOf("13800000101")
                + "&to_id=11&to_type=23&to_objid=0&objid=11&content_type=1&content=Sports+day+photos").getJSONArray("data")
                .getJSONObject(0).getJSONObject("content").getLongValue("mid");
        Messages m = arrived(mid);
        final NotificationManager notices = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        final int id = (int) m.getConversation_ID().longValue();
        ImTestSupport.waitFor("notification with the class logo", new Callable<Boolean>() {
            public Boolean call() {
                Notification n = shadowOf(notices).getNotification(id);
                // Only checks that a large icon is set, not which image it is.
                return n != null && n.getLargeIcon() != null;
            }
        }, 15000);
    }

    /** One IMService, one XMPP session (each session's push would be stored again): one row, each message counted once. */
    @Test
    public void unreadCountsGrowUntilTheChatIsOpenedAndStayZeroWhileItIsOpen() throws Exception {
        Activity home = ImTestSupport.signIn("13900000204");
        StartApp.idle(4000);
        arrived(teacherSends(204, "content_type=1&content=one"));
        Messages second = arrived(teacherSends(204, "content_type=1&content=two"));
        // The extra second gives any second copy of a push time to be stored. Then an unread count
        // of 2 and a single row show that each message was taken once.
        StartApp.idle(1000);
        MessageLoader conversation = ConversationManager.getInstance(home).getConversationById(second.getConversation_ID());
        assertEquals(2, conversation.getUnread());
        int rows = 0;
        // Counts the conversations with opposite 101 and the same type as this one; a second row
        // would count as a duplicate.
        for (MessageLoader l : ConversationManager.getInstance(home).getConversations()) {
            rows += l.getOppositeId() == 101 && l.getConversation().getConversation_type() == conversation.getConversation().getConversation_type() ? 1 : 0;
        }
        assertEquals(1, rows);
        // Opening the chat must bring the unread count to 0 straight away.
        ChatHelper.openConversation(home, conversation);
        StartApp.follow(home);
        assertEquals(0, conversation.getUnread());
        // A message that arrives while the chat is open keeps the count at 0 and becomes the last
        // message.
        arrived(teacherSends(204, "content_type=1&content=three"));
        assertEquals(0, conversation.getUnread());
        assertEquals("three", conversation.getLastMessage().getContent());
    }

    @Test
    public void anAtMentionInTheClassGroupReachesTheTeacher() throws Exception {
        Activity home = ImTestSupport.signIn("13900000201");
        // Opens the group chat for id 11 with type 23, then open keeps the screen and the
        // conversation as in the other tests.
        ChatHelper.openGroupChat(11, home, 23);
        open(home);
        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        assertTrue(input.isEnabled());
        input.append("@");                                       // opens the member picker
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        // The picker answers with member 101 in group_at_id. The content check below expects an
        // @name mention to come from this.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("group_at_id", 101));
        input.append(" please call me");
        chat.findViewById(R.id.btn_send).performClick();
        Messages sent = session.getLastMessage();
        waitSent(sent);
        // The content must start with "@" followed by teacher 101's name.
        assertTrue(sent.getContent(), sent.getContent().startsWith("@" + ContactRegistry.getTeacherOrParentName(101, true)));
        // The teacher's newest unread item must be this group message: user.types 23, types_id 11,
        // the same text, and uid 101 in the first im_at entry.
        JSONArray items = ImTestSupport.post(ImTestSupport.IM + "sms/unread", "verify=" + ImTestSupport.verifyOf("13800000101"))
                .getJSONObject("data").getJSONArray("items");
        JSONObject item = items.getJSONObject(items.size() - 1);
        assertEquals(23, item.getJSONObject("user").getIntValue("types"));
        assertEquals(11, item.getJSONObject("user").getIntValue("types_id"));
        assertEquals(sent.getContent(), item.getJSONObject("content").getString("text"));
        assertEquals(101, item.getJSONObject("content").getJSONObject("exinfo").getJSONArray("im_at").getJSONObject(0).getIntValue("uid"));
    }

    @Test
    public void aGiftIsSentAndAReceivedOneClaimedAndTheCoinsMove() throws Exception {
        Activity home = ImTestSupport.signIn("13900000203");
        String parent = ImTestSupport.verifyOf("13900000203");
        ChatHelper.openChatWithUser(101, ContactRegistry.getRelation(101, true), ContactRegistry.getSubject(101, true), home);
        open(home);
        // Three separate requests give the balance before, gift 4's price, and gift 6's value.
        int before = coins(parent, -1), first = coins(parent, 4), pennant = coins(parent, 6);
        chat.findViewById(R.id.btn_more).performClick();
        StartApp.idle(300);
        chat.findViewById(R.id.view_gift).performClick();           // the three basic gifts (ids 4 to 6), 4 first
        ((LinearLayout) chat.findViewById(R.id.gift_bottons)).getChildAt(0).performClick();
        chat.findViewById(R.id.btn_send).performClick();
        Messages gift = session.getLastMessage();
        // A gift message is stored as type 5.
        assertEquals(5, gift.getMessage_type());
        waitSent(gift);
        assertEquals(before - first, coins(parent, -1));
        // the teacher sends gift 6 back; the parent taps the bubble and claims it
        final long mid = teacherSends(203, "content_type=5&present_id=6&content=x");
        arrived(mid);
        StartApp.idle(300);
        // Taps the last gift bubble on the screen; the dialog it opens has the rec_gift button
        // that claims the gift.
        ImTestSupport.last(chat.getWindow().getDecorView(), R.id.gift_content).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        card.findViewById(R.id.rec_gift).performClick();
        ImTestSupport.waitFor("claimed", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Claiming must mark the message as read in storage. A null readed value counts as
                // not claimed yet.
                Boolean readed = ImTestSupport.stored(DBHelper.getInstance().getMessageByRemoteId(mid).getId()).getReaded();
                return readed != null && readed;
            }
        }, 15000);
        // Example: a balance of 100, gift 4 at 10 and gift 6 worth 5 must end at 95.
        assertEquals(before - first + pennant, coins(parent, -1));
        // The screen may update later than the server, so the text formatted with gift_yue is
        // polled for.
        final String balance = chat.getString(R.string.gift_yue, before - first + pennant);
        ImTestSupport.waitFor("balance shown", new Callable<Boolean>() {
            public Boolean call() {
                return balance.contentEquals(((TextView) chat.findViewById(R.id.user_coin)).getText());
            }
        }, 15000);
    }

    @Test
    public void chatSettingsMuteTheConversationAndClearItsHistory() throws Exception {
        Activity home = ImTestSupport.signIn("13900000204");
        ChatHelper.openChatWithUser(103, ContactRegistry.getRelation(103, true), ContactRegistry.getSubject(103, true), home);
        open(home);
        StartApp.type(chat, R.id.et_sendmessage, "Is the trip on Friday?");
        chat.findViewById(R.id.btn_send).performClick();
        waitSent(session.getLastMessage());
        chat.findViewById(R.id.img_right).performClick();
        Activity info = StartApp.follow(chat);
        ListView rows = (ListView) info.findViewById(R.id.chat_info_list);
        // Mute is looked up by opposite id and conversation type, and the row positions are fixed:
        // 0 contact, 1 mute, 2 search, 3 clear.
        int opposite = session.getConversation().getOpposite_id(), type = session.getConversation().getConversation_type();
        assertFalse(ContactRegistry.isMuted(opposite, type, info));
        rows.performItemClick(null, 1, 1);                         // 消息免打扰
        assertTrue(ContactRegistry.isMuted(opposite, type, info));
        rows.performItemClick(null, 3, 3);                         // 清空聊天记录, then the dialog's first entry
        StartApp.idle(300);
        // The confirmation list is the last dialog_custom_list inside the latest popup.
        ListView choices = (ListView) ImTestSupport.last(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView(), R.id.dialog_custom_list);
        choices.performItemClick(null, 0, 0);
        assertEquals(0, session.getTotalMessageCount());
    }

    @Test
    public void pullingTheHistorySearchBeforeSearchingKeepsTheScreenAndASearchThenListsTheMatch() throws Exception {
        Activity home = ImTestSupport.signIn("13900000204");
        ChatHelper.openChatWithUser(103, ContactRegistry.getRelation(103, true), ContactRegistry.getSubject(103, true), home);
        open(home);
        StartApp.type(chat, R.id.et_sendmessage, "Bring the red folder");
        chat.findViewById(R.id.btn_send).performClick();
        waitSent(session.getLastMessage());
        chat.findViewById(R.id.img_right).performClick();
        Activity info = StartApp.follow(chat);
        ((ListView) info.findViewById(R.id.chat_info_list)).performItemClick(null, 2, 2);   // 查找聊天记录
        Activity search = StartApp.follow(info);
        ((PullToRefreshListView) search.findViewById(R.id.search_result_list)).setRefreshing();
        StartApp.idle(700);
        assertFalse(search.isFinishing());
        StartApp.type(search, R.id.txt_search, "red folder");
        ((EditText) search.findViewById(R.id.txt_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StartApp.idle(300);
        assertTrue(ImTestSupport.texts(search.getWindow().getDecorView()).contains("Bring the red folder"));
    }

    @Test
    public void theProfileOfATeacherShowsTheNameAndOpensTheChat() throws Exception {
        Activity home = ImTestSupport.signIn("13900000201");
        ChatHelper.openChatWithUser(101, ContactRegistry.getRelation(101, true), ContactRegistry.getSubject(101, true), home);
        open(home);
        chat.findViewById(R.id.img_right).performClick();
        Activity settings = StartApp.follow(chat);
        ((ListView) settings.findViewById(R.id.chat_info_list)).performItemClick(null, 0, 0);   // the contact's row
        Activity info = StartApp.follow(settings);
        String shown = ImTestSupport.texts(info.getWindow().getDecorView());
        // The profile must show the teacher's name and the id 101.
        assertTrue(shown, shown.contains(ContactRegistry.getName(101, true)));
        assertTrue(shown, shown.contains("101"));
        info.findViewById(R.id.send_msg).performClick();
        // The send button must start ChatActivity with User_ID 101. The started intent is checked,
        // and the screen is not opened.
        Intent started = shadowOf(info).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(101, started.getIntExtra("User_ID", 0));
    }

    /** A chat group of the parent's school is known by its name and school once the contacts are loaded. */
    @Test
    public void aChatGroupIsKnownByNameAndSchoolOnceTheContactsAreLoaded() throws Exception {
        Activity home = ImTestSupport.signIn("13900000201");
        // The school of class 11 of type 23, used below as the group's school.
        int school = ContactRegistry.getSchoolId(11, 23);
        ChatGroupInfo group = new ChatGroupInfo();
        group.setUserId(201);
        group.setSchoolId(school);
        group.setGroupId(501);
        group.setName("Parents committee");
        group.setInGroup(1);
        ArrayList<ChatGroupInfo> groups = new ArrayList<ChatGroupInfo>();
        groups.add(group);
        // The group row for user 201 is written first, then the registry is re-initialised to read
        // it. After that, group 501 is looked up with type 24.
        new ChatGroupTable(home).insertChatGroups(groups);
        ContactRegistry.init(home);
        assertEquals("Parents committee", ContactRegistry.getClassOrGroupName(501, 24).toString());
        assertEquals(school, ContactRegistry.getSchoolId(501, 24));
    }

    /** The chat's own empty-history action asks first, then clears the conversation. */
    @Test
    public void emptyingTheHistoryInTheChatAsksAndThenClearsIt() throws Exception {
        Activity home = ImTestSupport.signIn("13900000204");
        ChatHelper.openChatWithUser(103, ContactRegistry.getRelation(103, true), ContactRegistry.getSubject(103, true), home);
        open(home);
        StartApp.type(chat, R.id.et_sendmessage, "Clear me");
        chat.findViewById(R.id.btn_send).performClick();
        waitSent(session.getLastMessage());
        // Calls the screen's handler directly with a null view. Its confirmation is then the
        // latest popup, and its right button confirms.
        chat.emptyHistory(null);
        PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ask.getContentView().findViewById(R.id.dialog_right_button).performClick();
        // The total count must be 0 once the right button has been tapped.
        assertEquals(0, session.getTotalMessageCount());
    }
}
