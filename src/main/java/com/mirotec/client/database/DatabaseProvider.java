/*
 * Serves the helper's SQLite database through content URIs. QueryParams turns a URI into a table
 * plus a WHERE clause. The first path segment must be a name that DatabaseHelper.isKnownTable
 * accepts, optionally followed by a numeric row id. Each operation locks on the shared helper
 * singleton, so provider calls run one at a time within the process. Changes that touch rows
 * notify content observers unless the URI carries a notify query parameter other than "true".
 */
package com.mirotec.client.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;

import com.mirotec.client.ui.util.Logger;

import java.util.List;

public class DatabaseProvider extends ContentProvider {

    private static final UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    /**
     * Set in onCreate to the DatabaseHelper singleton. It is both the database source and the
     * monitor every operation synchronizes on.
     */
    private DatabaseHelper dbHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        QueryParams pathInfo;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            pathInfo = new QueryParams(uri, selection, selectionArgs);
            db.beginTransaction();
            int count = -1;
            // If db.delete throws, count was never assigned, so the caller gets -1 and the
            // transaction ends without being marked successful.
            try {
                count = db.delete(pathInfo.table, pathInfo.where,
                        pathInfo.whereArgs);

                if (count > 0) {
                    notifyChange(uri);
                }
                db.setTransactionSuccessful();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return count;
            } finally {
                db.endTransaction();
            }
            return count;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri newRowUri = null;
        QueryParams pathInfo = new QueryParams(uri);
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Replace rather than insert: a row clashing on a unique key is removed and the new
            // one written. A -1 result means nothing was written, so no URI is built, no
            // notification is sent and null is returned.
            long rowId = db.replace(pathInfo.table, null, values);
            if (rowId >= 0) {
                newRowUri = buildInsertUri(uri, values, rowId);
                notifyChange(newRowUri);
            }
        }
        return newRowUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        QueryParams pathInfo;
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // All rows go into one transaction. A -1 for any row returns before
            // setTransactionSuccessful, so the endTransaction in finally rolls back the earlier
            // rows too. For example, if the third of five rows fails, none is kept and -1 is
            // returned.
            db.beginTransaction();
            pathInfo = new QueryParams(uri);
            try {
                for (int i = 0; i < values.length; i++) {
                    long rowId = db.replace(pathInfo.table, null, values[i]);
                    if (rowId < 0) {
                        return -1;
                    }
                }
                db.setTransactionSuccessful();
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
        // One notification for the whole batch, on the base table URI rather than on each row.
        notifyChange(uri);
        return values.length;
    }

    private void notifyChange(Uri resourceID) {
        // Notifies when the parameter is absent or exactly "true". For example,
        // ".../student?notify=false" sends nothing and only logs a warning.
        String suppressNotify = resourceID.getQueryParameter("notify");
        if (
                (suppressNotify == null || "true".equals(suppressNotify))) {
            // Clears the remote caller's Binder identity so the resolver call runs as this
            // provider's own process. The identity is restored in finally even if notifyChange
            // throws.
            long callingID = Binder.clearCallingIdentity();
            try {
                // Passes a null observer, so every registered observer is told. The final argument
                // true asks for the change to be synced to the network.
                getContext().getContentResolver().notifyChange(resourceID,
                        null, true);
            } finally {
                Binder.restoreCallingIdentity(callingID);
            }
        } else
            Logger.getInstance().warn("notification supppressed:" + resourceID);
    }

    @Override
    public boolean onCreate() {
        dbHelper = DatabaseHelper.getInstance(this.getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String zoneShareAlbumOrder) {
        synchronized (dbHelper) {

            QueryParams pathInfo = new QueryParams(uri, selection, selectionArgs);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            SQLiteQueryBuilder querier = new SQLiteQueryBuilder();
            querier.setTables(pathInfo.table);
            // The last parameter becomes the ORDER BY clause; there is no GROUP BY or HAVING. The
            // open cursor is handed to the caller to close. For a row-id URI, the WHERE clause is
            // "_id=<id>".
            Cursor cursor = querier.query(db, projection, pathInfo.where,
                    pathInfo.whereArgs, null, null, zoneShareAlbumOrder);
            return cursor;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int count = -1;
            QueryParams pathInfo = new QueryParams(uri, selection, selectionArgs);

            // A single UPDATE statement with no explicit transaction. Observers hear of it only
            // when at least one row changed.
            count = db.update(pathInfo.table, values, pathInfo.where,
                    pathInfo.whereArgs);
            if (count > 0)
                notifyChange(uri);
            return count;
        }
    }

    private Uri buildInsertUri(Uri baseInsertUri, ContentValues values,
                               long insertedRowId) {
        // Appends the new rowid to the base URI, e.g. ".../student" with rowid 7 becomes
        // ".../student/7". Observers of insert therefore get the row's own URI.
        List<String> pathSegs = baseInsertUri.getPathSegments();
        if (pathSegs.size() != 1) {
            throw new IllegalArgumentException("Invalid URI:" + baseInsertUri);
        }
        return ContentUris.withAppendedId(baseInsertUri, insertedRowId);
    }

    /**
     * Turns a content URI into the table, WHERE clause and arguments used by every provider
     * operation. It validates the table name against DatabaseHelper's known names before any SQL
     * runs.
     */
    private static class QueryParams {
        /**
         * the table where to query
         */
        public String table;
        /**
         * parameter to the query
         */
        public final String where;
        /**
         * args
         */
        public final String[] whereArgs;

        QueryParams(Uri uri, String where, String[] whereArgs) {
            // One segment, e.g. ".../student", uses the caller's selection as is. Two segments,
            // e.g. ".../student/42", select that row by id and reject any caller selection.
            // Anything else throws IllegalArgumentException.
            if (uri.getPathSegments().size() == 1) {
                this.table = uri.getPathSegments().get(0);
                if (!DatabaseHelper.isKnownTable(this.table))
                    throw new IllegalArgumentException("Bad root path: "
                            + this.table);
                this.where = where;
                this.whereArgs = whereArgs;
            } else if (uri.getPathSegments().size() == 2) {
                if (!TextUtils.isEmpty(where)) {
                    throw new UnsupportedOperationException(
                            "WHERE clause not supported: " + uri);
                }
                this.table = uri.getPathSegments().get(0);
                if (!DatabaseHelper.isKnownTable(this.table))
                    throw new IllegalArgumentException("Bad root path:"
                            + this.table);
                // ContentUris.parseId reads the last segment as a long, so ".../student/42" gives
                // "_id=42". A non-numeric id makes parseId throw instead.
                this.where = "_id=" + ContentUris.parseId(uri);
                this.whereArgs = null;
            } else {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
        }

        /**
         * Form used by insert and bulkInsert: exactly one segment naming the table, with no WHERE
         * clause.
         */
        QueryParams(Uri uri) {
            if (uri.getPathSegments().size() == 1) {
                this.table = uri.getPathSegments().get(0);
                if (!DatabaseHelper.isKnownTable(this.table))
                    throw new IllegalArgumentException("Bad root path:"
                            + this.table);
                this.where = null;
                this.whereArgs = null;
            } else {
                throw new IllegalArgumentException("Invalied URI:" + uri);
            }
        }
    }
}
