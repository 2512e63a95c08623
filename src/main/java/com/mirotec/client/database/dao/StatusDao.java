/*
 * Keeps the current user's id in the status table of the edugate.family content provider, which
 * the code treats as holding at most one row. saveCurrentUser inserts that row, or rewrites it
 * through updateCurrentUser when exactly one row exists. updateCurrentUser and updateStatus both
 * find the row by first reading the id through getCurrentUserId. That reader returns -1 for a null
 * cursor or an empty table and throws IllegalArgumentException when more than one row is present,
 * so both update methods only take effect once the table holds a single row.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirotec.client.framework.object.teacher.StatusInfo;

public class StatusDao extends BaseTable {

    public StatusDao(Context context) {
        super(context);
    }

    // The status table is expected to hold a single row
    public boolean saveCurrentUser(final int currentUserId) {
        boolean result;
        final Uri uri = Uri.parse("content://edugate.family/status");
        Cursor cursor = resolver.query(uri, null, null, null, null);
        try {
            // Exactly one row is updated in place; a null cursor, an empty table or several rows
            // fall to the insert branch.
            if (cursor != null && cursor.getCount() == 1) {
                result = updateCurrentUser(currentUserId);
            } else {
                // Several rows would make getCurrentUserId throw, so all of them are deleted
                // before one fresh row is inserted.
                if (cursor != null && cursor.getCount() > 1) {
                    clearStatus();
                }
                final ContentValues values = new ContentValues();
                values.put("status_id", new StatusInfo()
                        .getStatusId());
                values.put("current_user_id",
                        currentUserId);
                // A null Uri from the provider means the insert failed and gives false.
                Uri sUri = resolver.insert(uri, values);
                if (sUri == null) {
                    return false;
                }
                return true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public boolean clearStatus() {
        Uri uri = Uri.parse("content://edugate.family/status");
        int result = resolver.delete(uri, null, null);
        return result > 0;
    }

    public boolean updateCurrentUser(final int newUserId) {
        final Uri uri = Uri.parse("content://edugate.family/status");
        // If the table is empty, getCurrentUserId gives -1, so the clause current_user_id=-1
        // matches nothing and false comes back.
        final String orignalUserId = "current_user_id"
                + "=" + getCurrentUserId();
        final ContentValues values = new ContentValues();
        values.put("current_user_id", newUserId);
        return resolver.update(uri, values, orignalUserId, null) > 0;
    }

    public int getCurrentUserId() {
        int currentUserId = -1;
        final Uri uri = Uri.parse("content://edugate.family/status");
        final Cursor cursor = resolver.query(uri, null, null, null, null);
        try {
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.getCount() != 1) {
                    throw new IllegalArgumentException(
                            "status table more than one case");
                } else {
                    while (cursor.moveToNext()) {
                        currentUserId = cursor
                                .getInt(cursor
                                        .getColumnIndex("current_user_id"));
                    }
                }
            } else {
                return -1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return currentUserId;
    }

    public boolean updateStatus(ContentValues values) {
        final Uri uri = Uri.parse("content://edugate.family/status");
        final String currentUserId = "current_user_id"
                + "=" + getCurrentUserId();
        return resolver.update(uri, values, currentUserId, null) > 0;
    }

}
