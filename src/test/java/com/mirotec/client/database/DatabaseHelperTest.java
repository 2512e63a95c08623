package com.mirotec.client.database;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseHelperTest {

    @Test
    public void freshDatabaseHasTablesAndViews() {
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        Set<String> names = new HashSet<String>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type IN ('table','view')", null);
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        for (String name : new String[] {"user", "status", "settings", "child", "notification", "notify_item",
                "notification_item_view", "unsend_tree", "settings_view", "user_view"}) {
            assertTrue(name, names.contains(name));
        }
    }
}
