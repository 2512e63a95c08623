package com.mirotec.client.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mirotec.client.database.im.Conversations;
import com.mirotec.client.database.im.DaoMaster;
import com.mirotec.client.database.im.DaoSession;
import com.mirotec.client.database.im.Messages;
import com.mirotec.client.database.im.MessagesDao;
import com.mirotec.client.database.im.MuteContact;
import com.mirotec.client.database.im.MuteContactDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

/** im-db.db as DBHelper.getDaoMaster/getDaoSession open it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImDatabaseTest {

    private DaoSession open() {
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "im-db.db", null);
        return new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    @Test
    public void storesAndReadsConversationsMessagesAndMutes() {
        DaoSession session = open();
        Conversations conv = new Conversations(null, 5, 9, 1, 2, new Date(1000L), "draft", 3, null, null, null, null, 0, null);
        session.getConversationsDao().insert(conv);

        for (int i = 0; i < 3; i++) {
            Messages m = new Messages();
            m.setConversation_ID(conv.getId());
            m.setMessage_type(1);
            m.setContent("text" + i);
            m.setDirect(i == 2 ? 1 : 0);
            m.setDate(new Date(2000L + i));
            m.setRemote_id(100L + i);
            m.setReaded(i == 0);
            m.setFrom_contact_id(9);
            m.setOpposite_id(9);
            m.setChat_type(1);
            session.getMessagesDao().insert(m);
        }
        session.clear();

        // DBHelper.getMessageByConversationID: newest id first, paged
        QueryBuilder<Messages> qb = session.getMessagesDao().queryBuilder();
        qb.where(MessagesDao.Properties.Conversation_ID.eq(conv.getId()));
        qb.limit(2);
        qb.offset(0);
        qb.orderDesc(MessagesDao.Properties.Id);
        List<Messages> page = qb.list();
        assertEquals(2, page.size());
        Messages newest = page.get(0);
        assertEquals("text2", newest.getContent());
        assertEquals(1, newest.getDirect());
        assertEquals(Long.valueOf(102L), newest.getRemote_id());
        assertEquals(2002L, newest.getDate().getTime());
        assertFalse(newest.getReaded());
        assertEquals(Integer.valueOf(9), newest.getFrom_contact_id());
        assertEquals(9, newest.getConversations().getOpposite_id());
        assertEquals("draft", newest.getConversations().getDraft());

        // DBHelper.getLatestMsg: incoming only, by date
        Messages latestIn = session.getMessagesDao().queryBuilder()
                .where(MessagesDao.Properties.Direct.eq(0), MessagesDao.Properties.Conversation_ID.eq(conv.getId()))
                .orderDesc(MessagesDao.Properties.Date).limit(1).list().get(0);
        assertEquals("text1", latestIn.getContent());
        latestIn.setStatus(2);
        session.getMessagesDao().update(latestIn);
        assertSame(latestIn, session.getMessagesDao().load(latestIn.getId()));

        // ContactRegistry.toggleMute / DBHelper.getMute
        MuteContactDao mutes = session.getMuteContactDao();
        MuteContact mc = new MuteContact(null, 40, 5, 24);
        mutes.insert(mc);
        session.clear();
        List<MuteContact> found = mutes.queryBuilder().where(MuteContactDao.Properties.Local_id.eq(5),
                MuteContactDao.Properties.Type.eq(24), MuteContactDao.Properties.Contact_id.eq(40)).list();
        assertEquals(1, found.size());
        assertTrue(mutes.queryBuilder().where(MuteContactDao.Properties.Type.eq(1)).list().isEmpty());
        mutes.delete(found.get(0));
        assertNull(mutes.load(mc.getId()));
    }
}
