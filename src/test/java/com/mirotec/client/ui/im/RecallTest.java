/*
 * Drives the chat screen's recall flow end to end against a signed-in parent. Two tests send a
 * text through sendText, press recall through recall, then poll the stored message until it
 * changes or until the refusal dialog appears. The third test has a teacher send and revoke a
 * message through the IM HTTP endpoints while the app only receives. sendText leaves the opened
 * ChatActivity and its MessageLoader in the chat and session fields, so recall works only after
 * sendText has run in the same test.
 */
package com.mirotec.client.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirotec.client.StartApp;
import com.mirotec.client.database.im.DBHelper;
import com.mirotec.client.database.im.Messages;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.ImTestSupport;
import com.mirotec.client.framework.im.chat.ChatHelper;
import com.mirotec.client.framework.im.immanager.ContactRegistry;
import com.mirotec.client.framework.im.immanager.ConversationManager;
import com.mirotec.client.framework.im.immanager.MessageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** I3: the message menu's recall, within and after the 30 s the server allows; a recall from the other side. */
@RunWith(StartApp.Runner.class)
public class RecallTest {
    /**
     * Set by sendText; recall searches this activity's window, and the first test reads resource
     * strings from it.
     */
    private ChatActivity chat;
    private MessageLoader session;

    @After
    public void signOut() throws Exception {
        // Runs after every test, whether it passed or failed, so the next test's sign-in with
        // another mobile number starts from no session.
        ImTestSupport.signOut();
    }

    /** Signs in, opens the chat with teacher 101, sends a text and waits for its bubble to turn sent. */
    private Messages sendText(String mobile, String text) throws Exception {
        Activity home = ImTestSupport.signIn(mobile);
        ChatHelper.openChatWithUser(101, ContactRegistry.getRelation(101, true), ContactRegistry.getSubject(101, true), home);
        // Peeking leaves the started intent queued; only its CONVERSATION_ID extra is read here,
        // defaulting to 0, to look up the session.
        Intent started = shadowOf(home).peekNextStartedActivity();
        chat = (ChatActivity) StartApp.follow(home);
        session = ConversationManager.getInstance(chat).getConversationById(started.getLongExtra("CONVERSATION_ID", 0));
        StartApp.type(chat, R.id.et_sendmessage, text);
        chat.findViewById(R.id.btn_send).performClick();
        // Taken right after the click, when the session's newest message is the one just sent; the
        // poll then watches that same object until its status reads 1, for up to 15 s.
        final Messages sent = session.getLastMessage();
        ImTestSupport.waitFor("sent", new Callable<Boolean>() {
            public Boolean call() {
                return sent.getStatus() == 1;
            }
        }, 15000);
        return sent;
    }

    /** Long-presses the bubble showing the text and taps the menu's recall button. */
    private void recall(String text) throws Exception {
        // Gives the list time to draw the bubble before it is searched for by its text.
        StartApp.idle(300);
        TextView bubble = ImTestSupport.find(chat.getWindow().getDecorView(), text);
        bubble.performLongClick();
        // The long press shows the message menu as a popup, so the application's latest popup
        // window is that menu.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ImTestSupport.find(menu.getContentView(), chat.getString(R.string.recall)).performClick();
    }

    @Test
    public void aMessageRecalledWithin30sBecomesANotice() throws Exception {
        final Messages sent = sendText("13900000201", "Oops wrong chat");
        recall("Oops wrong chat");
        ImTestSupport.waitFor("recalled", new Callable<Boolean>() {   // the app sets the type, then the text, on one object
            public Boolean call() {
                // Looks the message up again by its local id on each poll instead of trusting the
                // object sendText returned.
                Messages m = ImTestSupport.stored(sent.getId());
                return m.getMessage_type() == 101 && chat.getString(R.string.you_recall_a_messsage).equals(m.getContent());
            }
        }, 15000);
        assertEquals(chat.getString(R.string.you_recall_a_messsage), ImTestSupport.stored(sent.getId()).getContent());
    }

    @Test
    public void aMessageOlderThan30sIsRefusedWithTheDialog() throws Exception {
        final Messages sent = sendText("13900000202", "Too late to take back");
        // Waits past the 30 s window in real time, so the recall is only requested after the
        // limit.
        Thread.sleep(31000);
        recall("Too late to take back");
        // Remembered so the poll counts a popup as the refusal only once a newer one has replaced
        // the menu.
        final PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ImTestSupport.waitFor("refusal dialog", new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return dialog != menu && ImTestSupport.texts(dialog.getContentView()).contains("发送时间超过30秒的消息不能被撤销");
            }
        }, 15000);
        // After the refusal, the stored message still has type 1 rather than the 101 the recalled
        // case waits for.
        assertEquals(1, ImTestSupport.stored(sent.getId()).getMessage_type());
    }

    @Test
    public void aMessageTheTeacherRecallsWithin30sIsReplacedByANoticeOnTheParentsSide() throws Exception {
        ImTestSupport.signIn("13900000203");
        StartApp.idle(4000);                        // the offline fetch 3 s after the XMPP login is over
        // The teacher's verify token comes from an HTTP login; the shared address query, with
        // to_id 203, is reused unchanged for both the send and the revoke.
        String teacher = ImTestSupport.verifyOf("13800000101"), to = "&to_id=203&to_type=22&to_objid=0&objid=11";
        // The answer carries the server's message id at data[0].content.mid, the key both for
        // spotting the pushed row and for the revoke.
        final long mid = ImTestSupport.post(ImTestSupport.IM + "sms/send", "verify=" + teacher + to + "&content_type=1&content=Wrong+date")
                .getJSONArray("data").getJSONObject(0).getJSONObject("content").getLongValue("mid");
        ImTestSupport.waitFor("push", new Callable<Boolean>() {
            public Boolean call() {
                return DBHelper.getInstance().getMessageByRemoteId(mid) != null;
            }
        }, 15000);
        // The local id is read only once the push has stored the row, because the recall later
        // rewrites this same row.
        final long id = DBHelper.getInstance().getMessageByRemoteId(mid).getId();
        // An err_code of 0 means the server accepted the revoke, which is sent as soon as the push
        // has arrived and so inside the 30 s window.
        assertEquals(0, ImTestSupport.post(ImTestSupport.IM + "sms/revoke", "verify=" + teacher + "&mid=" + mid + to).getIntValue("err_code"));
        ImTestSupport.waitFor("recall notice", new Callable<Boolean>() {
            public Boolean call() {
                Messages m = ImTestSupport.stored(id);
                // Only the end of the notice text is fixed, so the check uses endsWith together
                // with the type.
                return m.getMessage_type() == 101 && m.getContent().endsWith("撤回了一条消息");
            }
        }, 15000);
        assertTrue(ImTestSupport.stored(id).getContent().endsWith("撤回了一条消息"));
    }
}
