/*
 * Queues class-zone posts still waiting to be sent in the unsend_classzone table of the
 * edugate.family provider. toContentValues maps a post onto fourteen columns for both insert
 * paths. insertClasszoneAndGetId also reads back the generated id, and updateSending takes such an
 * id to change the sending column of that row. The general update and delete methods take raw
 * where clauses from the caller.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirotec.client.framework.object.teacher.UnsendClasszoneInfo;

public class UnsendClasszoneDao extends BaseTable {

	public UnsendClasszoneDao(Context context) {
		super(context);
	}

	/**
	 * Shared by both insert methods, so their rows carry identical columns.
	 */
	private ContentValues toContentValues(UnsendClasszoneInfo classzoneInfo) {
		ContentValues values = new ContentValues();
		values.put("user_id",
				classzoneInfo.getUser_id());
		values.put("user_logo",
				classzoneInfo.getUser_logo());
		values.put("school_id",
				classzoneInfo.getSchool_id());
		values.put("class_id",
				classzoneInfo.getClass_id());
		values.put("latitude",
				classzoneInfo.getLatitude());
		values.put("longitude",
				classzoneInfo.getLongitude());
		values.put("picture_count",
				classzoneInfo.getPicture_count());
		values.put("picture_name",
				classzoneInfo.getPicture_name());
		values.put("picture_path",
				classzoneInfo.getPicture_path());
		values.put("position",
				classzoneInfo.getPosition());
		values.put("sending",
				classzoneInfo.getSending());
		values.put("time",
				classzoneInfo.getTime());
		values.put("verify",
				classzoneInfo.getVerify());
		values.put("words",
				classzoneInfo.getWords());
		return values;
	}

	public boolean insertClasszone(UnsendClasszoneInfo classzoneInfo) {
		ContentValues values = toContentValues(classzoneInfo);
		Uri uri = Uri.parse("content://edugate.family/unsend_classzone");
		return super.insert(uri, values);
	}
	
	public int insertClasszoneAndGetId(UnsendClasszoneInfo classzoneInfo) {
		ContentValues values = toContentValues(classzoneInfo);
		final Uri uri = Uri.parse("content://edugate.family/unsend_classzone");
		Uri newUri = resolver.insert(uri, values);
		// the new row is looked up by its rowid to read its id column
		String lastPathSegment = newUri.getLastPathSegment();
		// For example, an insert Uri ending in 42 gives the clause rowid=42, which selects only
		// the row just added.
		String where = "rowid" + "=" + lastPathSegment;
		Cursor cursor = resolver.query(uri, null, where, null, null);
		try {
			// A null or empty cursor gives 0, so 0 is the result whenever no id can be read.
			if (cursor != null && cursor.getCount() != 0) {
				// Only the first row is read, because the method returns from inside the loop.
				while (cursor.moveToNext()) {
					return cursor.getInt(cursor.getColumnIndex("id"));
				}
			} else {
				return 0;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}
	
	public boolean deleteClasszones(String where){
		Uri uri = Uri.parse("content://edugate.family/unsend_classzone");
		return super.delete(uri, where);
	}
	
	public boolean updateClasszones(ContentValues values, String where){
		Uri uri = Uri.parse("content://edugate.family/unsend_classzone");
		return super.update(uri, values, where);
	}
	
	/**
	 * where is an id value such as the one insertClasszoneAndGetId returns, not a SQL clause;
	 * where 7 and sending 1 set sending to 1 on the row with id=7, and the update's result is not
	 * passed back to the caller.
	 */
	public void updateSending(final int where, int sending){
		ContentValues values = new ContentValues();
		values.put("sending", sending);
		String toWhere = "id" + "=" + where;
		updateClasszones(values, toWhere);
	}
}
