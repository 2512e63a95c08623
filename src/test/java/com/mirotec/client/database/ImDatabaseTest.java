/*
 * Drives DBHelper over the IM database as the chat code does. User 5 is stored and made current
 * before DBHelper.init, and getInstance is called only after init. One conversation with three
 * messages is inserted, then paging, keyword search, latest message, offset, count, lookup by
 * remote id, conversation lookup and mute lookup are checked.
 */
package com.mirotec.client.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;

import com.mirotec.client.database.family.StatusTable2;
import com.mirotec.client.database.im.Conversations;
import com.mirotec.client.database.im.DBHelper;
import com.mirotec.client.database.im.Messages;
import com.mirotec.client.database.im.MuteContact;
import com.mirotec.client.ui.util.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

/** im-db.db through DBHelper, as the chat screens and IMService use it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImDatabaseTest {

    @Test
    public void dbHelperStoresAndReads() {
        Logger.init();
        Application app = RuntimeEnvironment.getApplication();
        ContentValues user = new ContentValues();
        user.put("user_id", 5);
        app.getContentResolver().insert(Uri.parse("content://edugate.family/user"), user);
        new StatusTable2(app).setCurrentUserId(5);
        DBHelper.init(app);
        DBHelper h = DBHelper.getInstance();
        // The id is null, and insert fills it in, so conv.getId() can be used for the messages.
        Conversations conv = new Conversations(null, 5, 9, 1, 0, new Date(), null, null, null, null, null, null, 0, null);
        h.getConversationsDao().insert(conv);
        for (int i = 0; i < 3; i++) {
            Messages m = new Messages();
            m.setConversation_ID(conv.getId()); m.setMessage_type(1); m.setContent("t" + i); m.setDirect(0);
            // Dates 1000, 1001 and 1002 ms and remote ids 50, 51 and 52 make t2 the newest message
            // and t0 the one with remote id 50.
            m.setDate(new Date(1000L + i)); m.setRemote_id(50L + i); m.setOpposite_id(9); m.setChat_type(1);
            h.insertMessage(m);
        }
        // A page of 2 at offset 0 is newest first, so it holds t2, then t1.
        List<Messages> page = h.getMessageByConversationID(conv.getId(), 2, 0);
        assertEquals("t2", page.get(0).getContent());
        assertEquals(1, h.getMessageByConversationIDAndKeyword(conv.getId(), "t1", 10, 0).size());
        assertEquals("t2", h.getLatestMsg(conv.getId()).getContent());
        // t1 sits at offset 1 in that newest-first order.
        assertEquals(1, h.getMessageOffsetById(conv.getId(), page.get(1).getId()));
        assertEquals(3, h.getAllMessageNumByConversationID(conv.getId()));
        assertEquals("t0", h.getMsgByMid(50L, app).getContent());
        // The lookup returns the very object inserted, since the session hands out one object per
        // row.
        assertSame(conv, h.getConversationByUserID(9, 1, 0, app));
        assertEquals(9, page.get(0).getConversations().getOpposite_id());
        // No mute row matches until one is inserted with the same three values.
        assertNull(h.getMute(40, 24, 5));
        h.getMuteContactDao().insert(new MuteContact(null, 40, 5, 24));
        assertNotNull(h.getMute(40, 24, 5));
    }
}
