/*
 * Robolectric tests of the DAO rules over the family database, reached through the content
 * provider. Before each test the static DatabaseHelper instance is cleared and Logger is
 * initialised, so every DAO opens a new database for the current application. Several DAO reads
 * filter on the current user stored by StatusTable2, so each test sets that user before reading,
 * and rows of another user are added to show they are left out. Small builders fill in the fixed
 * fields, so each test only varies the values its assertions tell apart.
 */
package com.mirotec.client.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.EdugateApplication;

import com.mirotec.client.database.dao.GrowBookTable;
import com.mirotec.client.database.dao.SettingsTable2;
import com.mirotec.client.database.family.FamilyNotificationDao;
import com.mirotec.client.database.family.StatusTable2;
import com.mirotec.client.database.family.UnsendTreeDao;
import com.mirotec.client.framework.object.SettingsInfo;
import com.mirotec.client.framework.object.family.FamilyNotificationInfo;
import com.mirotec.client.framework.object.family.UnreadGrowTreeInfo;
import com.mirotec.client.framework.object.teacher.GrowBookInfo;
import com.mirotec.client.ui.util.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the jobs rest on, over edugate.db through the provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoRulesTest {

    /**
     * The application Robolectric builds for the test; every DAO and the content resolver share
     * it, so they all see the same database.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** DatabaseHelper is a process-wide singleton; each test gets the new application's empty edugate.db. */
    @Before
    public void freshDatabase() throws Exception {
        // Without this reset, getInstance would return the helper bound to the previous test's
        // application and its rows.
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null target because the field is static.
        instance.set(null, null);
        Logger.init();
    }

    /**
     * Child 3 and the two comma-joined picture names and paths are fixed, so queue entries differ
     * only by user id and words.
     */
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
        // The queue is read for user 7 only, so the user-8 row inserted below is excluded and the
        // queue holds 2 entries.
        new StatusTable2(context).setCurrentUserId(7);
        UnsendTreeDao dao = new UnsendTreeDao(context);
        // insertUnsendTree returns the new row's id, which is used later to check the order and to
        // delete by id.
        int first = dao.insertUnsendTree(tree(7, "first"));
        dao.insertUnsendTree(tree(8, "other user"));
        int second = dao.insertUnsendTree(tree(7, "second"));

        // Entries come back in insertion order: first, then second, with the picture path string
        // unchanged.
        List<UnreadGrowTreeInfo> queue = dao.getUnsendTrees();
        assertEquals(2, queue.size());
        assertEquals(first, queue.get(0).getId());
        assertEquals("first", queue.get(0).getWords());
        assertEquals("/p/a.jpg,/p/b.jpg", queue.get(0).getPicture_path());
        assertEquals(second, queue.get(1).getId());

        // setSending marks the head; resetSending then clears the flag back to 0.
        dao.setSending(first, 1);
        assertEquals(1, dao.getUnsendTrees().get(0).getSending());
        dao.resetSending();
        assertEquals(0, dao.getUnsendTrees().get(0).getSending());

        // deleteUnsendTree takes a raw where clause; once first is removed, second becomes the
        // head.
        dao.deleteUnsendTree("id=" + first);
        assertEquals(second, dao.getUnsendTrees().get(0).getId());
        dao.deleteUnsendTree("id=" + second);
        // An empty queue yields null rather than an empty list, so callers must check for null.
        assertNull(dao.getUnsendTrees());
    }

    /** P5/B3: settings written by the handlers' DAO and read back by loadSettings for the current user only. */
    @Test
    public void settingsWrittenAndReadBack() {
        // Rows for users 7 and 8 are created, so a settings row of user 8 can show it is not read
        // for user 7.
        ContentValues user = new ContentValues();
        user.put("user_id", 7);
        context.getContentResolver().insert(Uri.parse("content://edugate.family/user"), user);
        user.put("user_id", 8);
        context.getContentResolver().insert(Uri.parse("content://edugate.family/user"), user);
        new StatusTable2(context).setCurrentUserId(7);
        FamilyDbQuery query = new FamilyDbQuery(context);
        // With no settings row for the current user, loadSettings returns an object whose isGood
        // is false.
        assertFalse(query.loadSettings().isGood());

        SettingsTable2 table = new SettingsTable2(context);
        // User 8's row is inserted first, yet the read gives settings id 2 with only-wifi 1, so
        // loadSettings picks the current user's row and not the first row.
        table.insertSettings(settings(1, 8, 0));
        table.insertSettings(settings(2, 7, 1));
        SettingsInfo read = query.loadSettings();
        assertTrue(read.isGood());
        assertEquals(2, read.getSettingsId());
        assertEquals(1, read.getIsOnlyWifi());
        assertEquals("22:00", read.getDNDStartTime());

        ContentValues off = new ContentValues();
        off.put("is_only_wifi", 0);
        // The where clause limits the update to user 7's row, and the next read shows only-wifi
        // changed from 1 to 0.
        table.updateSettings(off, "settings_user_id=7");
        assertEquals(0, query.loadSettings().getIsOnlyWifi());
    }

    private static SettingsInfo settings(int id, int userId, int onlyWifi) {
        SettingsInfo s = new SettingsInfo();
        s.setSettingsId(id);
        s.setSettingsUserId(userId);
        s.setIsOnlyWifi(onlyWifi);
        s.setIsDND(1);
        s.setDNDStartTime("22:00");
        s.setDNDEndTime("07:00");
        return s;
    }

    /** N1/B3: unread counts are kept per sender row; reading one sender's thread clears only that sender. */
    @Test
    public void unreadCountsPerSender() {
        // Child 3 has rows from senders 100 (2 unread) and 200 (3 unread), and child 4 has a row
        // from sender 100 (5 unread); getUnreadCount sums a child's rows, giving 2 + 3 = 5 for
        // child 3.
        FamilyNotificationDao dao = new FamilyNotificationDao(context);
        List<FamilyNotificationInfo> list = new ArrayList<FamilyNotificationInfo>();
        list.add(notification(3, 100, 1, 2));
        list.add(notification(3, 200, 1, 3));
        list.add(notification(4, 100, 1, 5));
        dao.saveNotifications(list);
        assertEquals(5, dao.getUnreadCount(3));
        // Both children with a type-1 row from sender 100 are returned, 3 before 4.
        assertEquals(Arrays.asList(3, 4), dao.getChildIdsByFromAndType(100, 1));

        // markNotificationRead acts on the action-target child, so only child 3's row from sender
        // 100 is cleared: 5 - 2 leaves 3, child 4 keeps 5, and a child with no rows reads 0.
        EdugateApplication.setActionTarget(context, 3);
        new FamilyDbQuery(context).markNotificationRead(100, 1);
        assertEquals(3, dao.getUnreadCount(3));
        assertEquals(5, dao.getUnreadCount(4));
        assertEquals(0, dao.getUnreadCount(9));
    }

    /** Alert badges load from the status row a sign-in starts with, before any tree badges came. */
    @Test
    public void alertsLoadFromAStatusRowWithoutTreeBadges() {
        // Only the status row exists, and loadNotificationAlert still returns an empty tree-house
        // array.
        new StatusTable2(context).setCurrentUserId(7);
        assertEquals(0, new FamilyDbQuery(context).loadNotificationAlert().getTreeHouseArray().size());
    }

    /** A reload of one class's records for a day first deletes the stored rows of that date. */
    @Test
    public void growBookRowsOfADayAreDeletedBeforeAReload() {
        // The record belongs to child 3 of user 7, so the user and child rows are created first.
        ContentValues user = new ContentValues();
        user.put("user_id", 7);
        context.getContentResolver().insert(Uri.parse("content://edugate.family/user"), user);
        ContentValues child = new ContentValues();
        child.put("child_id", 3);
        child.put("child_user_id", 7);
        context.getContentResolver().insert(Uri.parse("content://edugate.family/child"), child);
        GrowBookInfo record = new GrowBookInfo();
        record.setGrowBookId(1);
        record.setChildId(3);
        record.setGrowBookClassId(11);
        record.setGrowBookUserId(7);
        record.setDate("2026-12-15");
        GrowBookTable table = new GrowBookTable(context);
        // Both calls report success: the insert of one row for class 11, then the delete of that
        // class's rows for the same date.
        assertTrue(table.insertGrowBooks(Arrays.asList(record)));
        assertTrue(table.deleteGrowBooksByDate(11, "2026-12-15"));
    }

    private static FamilyNotificationInfo notification(int childId, int fromId, int type, int unread) {
        FamilyNotificationInfo n = new FamilyNotificationInfo();
        n.setNotification_child_id(childId);
        n.setNotification_from_id(fromId);
        n.setNotification_type(type);
        n.setUnread(unread);
        return n;
    }
}
