package com.mirotec.client.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.mirotec.client.database.family.StatusTable2;
import com.mirotec.client.database.family.UnsendTreeDao;
import com.mirotec.client.framework.object.family.UnreadGrowTreeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The rules the jobs rest on, over edugate.db through the provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static UnreadGrowTreeInfo tree(int userId, String words) {
        UnreadGrowTreeInfo t = new UnreadGrowTreeInfo();
        t.setUser_id(userId);
        t.setChild_id(3);
        t.setWords(words);
        t.setPicture_name("a.jpg,b.jpg");
        t.setPicture_path("/p/a.jpg,/p/b.jpg");
        return t;
    }

    /** B2: the unsent tree queue, its head, the sending flag, the reset at start (J10) and removal. */
    @Test
    public void unsentTreeQueue() {
        new StatusTable2(context).setCurrentUserId(7);
        UnsendTreeDao dao = new UnsendTreeDao(context);
        int first = dao.insertUnsendTree(tree(7, "first"));
        dao.insertUnsendTree(tree(8, "other user"));
        int second = dao.insertUnsendTree(tree(7, "second"));

        List<UnreadGrowTreeInfo> queue = dao.getUnsendTrees();
        assertEquals(2, queue.size());
        assertEquals(first, queue.get(0).getId());
        assertEquals("first", queue.get(0).getWords());
        assertEquals("/p/a.jpg,/p/b.jpg", queue.get(0).getPicture_path());
        assertEquals(second, queue.get(1).getId());

        dao.setSending(first, 1);
        assertEquals(1, dao.getUnsendTrees().get(0).getSending());
        dao.migrateData();
        assertEquals(0, dao.getUnsendTrees().get(0).getSending());

        dao.deleteUnsendTree("id=" + first);
        assertEquals(second, dao.getUnsendTrees().get(0).getId());
        dao.deleteUnsendTree("id=" + second);
        assertNull(dao.getUnsendTrees());
    }
}
