/*
 * Checks the schema DatabaseHelper creates on first open and the content provider serving it. The
 * provider's allow-list is read from the helper's private static knownTables set through
 * reflection. Each listed name must exist in sqlite_master unless it is in LEFT_OUT, there must be
 * exactly 19 views, and each view must run a select. The provider must then answer a query for
 * each created name, apply insert, update and delete as shown, and reject a table that is not on
 * the list.
 */
package com.mirotec.client.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseHelperTest {

    /** On the provider's allow-list but read or written by no job: never created. */
    private static final List<String> LEFT_OUT = Arrays.asList("app_box", "class_leave", "student_leave",
            "student_parent", "unsend_classzone_view");

    /**
     * The cast is unchecked because reflection returns the field as Object.
     */
    @SuppressWarnings("unchecked")
    private static Set<String> knownTables() throws Exception {
        Field f = DatabaseHelper.class.getDeclaredField("knownTables");
        f.setAccessible(true);
        return (Set<String>) f.get(null);
    }

    @Test
    public void freshDatabaseHasEveryTableAndViewAndEachViewReads() throws Exception {
        // Opening for writing on the test's new application creates the whole schema.
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        Set<String> names = new HashSet<String>();
        Set<String> views = new HashSet<String>();
        // sqlite_master lists tables and views together; the type column tells them apart.
        Cursor c = db.rawQuery("SELECT name, type FROM sqlite_master WHERE type IN ('table','view')", null);
        while (c.moveToNext()) {
            names.add(c.getString(0));
            if ("view".equals(c.getString(1))) views.add(c.getString(0));
        }
        c.close();
        for (String name : knownTables()) {
            assertTrue(name, names.contains(name) || LEFT_OUT.contains(name));
        }
        // The view count is exact, so adding or dropping a view in the helper means changing this
        // number.
        assertEquals(19, views.size());
        for (String v : views) {
            // Selecting from each view makes SQLite resolve its query, so a view naming a missing
            // table or column fails here.
            db.rawQuery("SELECT * FROM " + v, null).close();
        }
    }

    @Test
    public void providerAnswersItsUris() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String name : knownTables()) {
            if (LEFT_OUT.contains(name)) continue;
            // Each created name must yield a non-null cursor.
            Cursor c = resolver.query(Uri.parse("content://edugate.family/" + name), null, null, null, null);
            assertNotNull(name, c);
            c.close();
        }
        // insert replaces a row with the same key; /table/id reads by _id; update and delete report counts
        Uri uri = Uri.parse("content://edugate.family/school");
        ContentValues v = new ContentValues();
        v.put("school_id", 7);
        v.put("school_name", "A");
        assertNotNull(resolver.insert(uri, v));
        v.put("school_name", "B");
        resolver.insert(uri, v);
        // The replaced row is read through school_view, and exactly one row with name B remains.
        Cursor c = resolver.query(Uri.parse("content://edugate.family/school_view"), null, "school_id=?", new String[]{"7"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("B", c.getString(c.getColumnIndex("school_name")));
        assertEquals(1, c.getCount());
        c.close();
        ContentValues n = new ContentValues();
        n.put("words", "hello");
        n.put("user_id", 3);
        // The returned row Uri is queried directly and yields the inserted words.
        Uri row = resolver.insert(Uri.parse("content://edugate.family/unsent_notice"), n);
        c = resolver.query(row, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("hello", c.getString(c.getColumnIndex("words")));
        c.close();
        ContentValues u = new ContentValues();
        u.put("school_name", "C");
        assertEquals(1, resolver.update(uri, u, "school_id=?", new String[]{"7"}));
        assertEquals(1, resolver.delete(uri, "school_id=?", new String[]{"7"}));
        // Reaching the throw means the provider accepted an unknown name; the expected path is the
        // IllegalArgumentException.
        try {
            resolver.query(Uri.parse("content://edugate.family/nosuch"), null, null, null, null);
            throw new AssertionError("unknown table accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
