/*
 * Base for the table helpers: it holds the context's ContentResolver and turns each provider
 * call's result into a boolean or a cursor. Subclasses build ContentValues or a raw selection
 * string, parse their own table URI, then delegate here. None of these calls passes selection
 * arguments, so any values must already be written into the selection text.
 */
package com.mirotec.client.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class BaseTable {
    protected Context context; // 上下文
    protected ContentResolver resolver; // 内容解析者
    protected Uri uri; // uri


    public BaseTable(Context context){
        this.context = context;
        this.resolver = context.getContentResolver();
        // uri stays null here; none of the shown subclasses assigns it, and each passes its own
        // parsed URI to every call instead.
        this.uri = null;
    }



    /**
     * insert method
     *
     * @param mUri, values
     * @return boolean
     */
    public boolean insert(Uri mUri, ContentValues values){
        Uri url = resolver.insert(mUri, values);
        return (url != null);
    }

    // delete method
    public boolean delete(Uri mUri, String params){
        // True only when at least one row matched, so deleting an id that is already gone returns
        // false.
        return (resolver.delete(mUri, params, null) > 0);
    }

    // query method
    public Cursor query(Uri mUri, String params){
        return resolver.query(mUri, null, params, null, null);
    }

    /**
     * update method
     *
     * @param mUri, values, params
     * @return boolean
     */
    public boolean update(Uri mUri, ContentValues values, String params){
        return (resolver.update(mUri, values, params, null) > 0);
    }

    // bulk load
    public boolean bulkInsert(Uri mUri, ContentValues[] values){
        return (resolver.bulkInsert(mUri, values) > 0);
    }



}
