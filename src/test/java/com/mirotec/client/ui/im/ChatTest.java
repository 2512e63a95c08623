/*
 * Robolectric tests of one-to-one chat from the parent's side: most tests sign in a parent through
 * ImTestSupport, open a chat with teacher 101 the way the contact list does, and then drive
 * ChatActivity's views directly. A sent message is checked twice: in the local MessageLoader
 * conversation, and on the IM server, where the teacher's verify value reads sms/unread. Two tests
 * go below the screen and build a VoiceRecorder or VoicePlayer by hand. signOut runs after every
 * test, including the one that never signs in.
 */
package com.mirotec.client.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mirotec.client.StartApp;
import com.mirotec.client.database.im.Messages;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.ImTestSupport;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.framework.im.chat.VoicePlayer;
import com.mirotec.client.framework.im.chat.VoiceRecorder;
import com.mirotec.client.framework.im.immanager.ContactRegistry;
import com.mirotec.client.framework.im.immanager.ConversationManager;
import com.mirotec.client.framework.im.immanager.MessageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** I1: a parent chats with a teacher; the rule that an empty text is not sent. */
@RunWith(StartApp.Runner.class)
public class ChatTest {
    /**
     * Set by openChat and read by every test that opens a chat; the recorder test leaves it unset.
     */
    private ChatActivity chat;
    /**
     * The conversation the opened screen shows, looked up by the id carried in the start intent.
     */
    private MessageLoader session;

    @After
    public void signOut() throws Exception {
        // Also runs after aCancelledRecordingLetsGoOfTheMicrophone, which never signs in.
        ImTestSupport.signOut();
    }

    /** Signs in as the parent and opens the chat with a teacher of the child's class, as the contact list does. */
    private void openChat(String mobile, int teacherId) throws Exception {
        Activity home = ImTestSupport.signIn(mobile);
        ChatHelper.openChatWithUser(teacherId, ContactRegistry.getRelation(teacherId, true), ContactRegistry.getSubject(teacherId, true), home);
        // peekNextStartedActivity, unlike getNextStartedActivity, leaves the intent in the queue,
        // and it is read here before StartApp.follow(home) runs.
        Intent started = shadowOf(home).peekNextStartedActivity();
        chat = (ChatActivity) StartApp.follow(home);
        // A missing CONVERSATION_ID extra reads as 0, and that id is then passed to
        // getConversationById.
        session = ConversationManager.getInstance(chat).getConversationById(started.getLongExtra("CONVERSATION_ID", 0));
    }

    @Test
    public void parentSendsTextVoiceAndPictureAndEachTurnsSent() throws Exception {
        // The sign-in number ending 201 matches user id 201, which the teacher's unread list is
        // filtered by below.
        openChat("13900000201", 101);
        StartApp.type(chat, R.id.et_sendmessage, "Hello Ms Li");
        chat.findViewById(R.id.btn_send).performClick();

        chat.findViewById(R.id.btn_set_mode_voice).performClick();    // hold to talk for a second
        View talk = chat.findViewById(R.id.btn_press_to_speak);
        // The 1.2 s real sleep between ACTION_DOWN and ACTION_UP makes the hold last more than the
        // second the note above asks for.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(1200);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));

        File dir = chat.getFilesDir();
        File picture = new File(dir, "drawing.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A real 40x30 JPEG is written to disk because the chat is only given its path.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picture));
        chat.findViewById(R.id.view_photo).performClick();             // the picture selector answers with the chosen file
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        ArrayList<String> pictures = new ArrayList<String>();
        pictures.add(picture.getPath());
        // The selector's request is answered with RESULT_OK and a picture_list extra that holds
        // this one path.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picture_list", pictures));
        StartApp.idle(300);                                             // the picture goes out through the screen's handler

        // Polls for up to 20 s until exactly three messages are outgoing (direct 1) with status 1.
        // A fourth or a failed one keeps the check false until it times out.
        ImTestSupport.waitFor("three sent bubbles", new Callable<Boolean>() {
            public Boolean call() {
                int sent = 0;
                for (Messages m : session.getAllMessages()) {
                    sent += m.getDirect() == 1 && m.getStatus() == 1 ? 1 : 0;
                }
                return sent == 3;
            }
        }, 20000);
        // Concatenating the types in stored order gives "123" only if the text, voice and picture
        // are typed 1, 2 and 3 and stored in sending order. Every message also needs a server id
        // above 0.
        String types = "";
        for (Messages m : session.getAllMessages()) {
            types += m.getMessage_type();
            assertTrue(m.getRemote_id() > 0);
        }
        assertEquals("123", types);

        // Reads as the teacher. Only items from user 201 are kept, and endsWith lets items left by
        // earlier sends come before these three.
        JSONArray items = ImTestSupport.post(ImTestSupport.IM + "sms/unread", "verify=" + ImTestSupport.verifyOf("13800000101"))
                .getJSONObject("data").getJSONArray("items");
        String received = "";
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getJSONObject("user").getIntValue("id") == 201) {
                received += item.getJSONObject("content").getIntValue("type");
            }
        }
        assertTrue(received, received.endsWith("123"));
    }

    @Test
    public void anEmptyTextIsNotSent() throws Exception {
        openChat("13900000203", 101);
        // The count is taken first, so messages already in the conversation don't affect the
        // check. The 500 ms idle then gives any send time to be stored.
        int before = session.getMessageCount();
        StartApp.type(chat, R.id.et_sendmessage, "");
        chat.findViewById(R.id.btn_send).performClick();
        StartApp.idle(500);
        assertEquals(before, session.getMessageCount());
    }

    @Test
    public void aCancelledRecordingLetsGoOfTheMicrophone() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // No sign-in is needed: the recorder gets a main-looper handler and a directory in app
        // storage.
        VoiceRecorder voice = new VoiceRecorder(new Handler(Looper.getMainLooper()), app.getFilesDir().getPath());
        assertTrue(voice.startRecording(app));
        // The MediaRecorder is captured before cancelling so its shadow state can be read
        // afterwards.
        MediaRecorder mic = voice.recorder;
        voice.cancelRecording();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(mic).getState());
    }

    @Test
    public void aVoiceMessageOnTheEarpieceGivesTheAudioSettingsBackWhenStopped() throws Exception {
        openChat("13900000203", 101);
        ChatHelper.setNotifyEnabled(true, chat);                       // earpiece mode
        File clip = new File(chat.getFilesDir(), "clip.amr");
        // An empty file exists on disk, and ShadowMediaPlayer is told that this path plays for
        // 1000 ms with no preparation delay.
        new FileOutputStream(clip).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioManager audio = (AudioManager) chat.getSystemService(Context.AUDIO_SERVICE);
        // Speakerphone is turned on before playing, so the last assert shows the value was
        // restored.
        audio.setSpeakerphoneOn(true);
        // A hand-built outgoing message (id 1, direct 1) whose content is the clip path is what
        // the row is built from.
        Messages message = new Messages();
        message.setId(1L);
        message.setDirect(1);
        message.setContent(clip.getPath());
        ImageView icon = new ImageView(chat);
        VoicePlayer row = new VoicePlayer(message, icon, null, new ArrayAdapter<String>(chat, 0), chat);
        row.onClick(icon);                                             // plays on the earpiece
        // The first tap must switch to MODE_IN_CALL. The second tap must restore MODE_NORMAL and
        // turn speakerphone back on.
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        row.onClick(icon);                                             // the same row again stops it
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
    }
}
