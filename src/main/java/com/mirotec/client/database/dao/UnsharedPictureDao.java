/*
 * Queues pictures waiting to be shared in the unshared_picture table of the edugate.family
 * provider. toContentValues maps a picture record onto thirteen columns for both insert paths.
 * insertPictureAndGetId reads back the new row's id column, and updateSending takes such an id to
 * change that row's sending column. Deletes and the general update take raw where clauses from the
 * caller.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirotec.client.framework.object.teacher.UnsharedPictureInfo;

public class UnsharedPictureDao extends BaseTable {

	public UnsharedPictureDao(Context context) {
		super(context);
	}

	private ContentValues toContentValues(UnsharedPictureInfo pictureInfo) {
		ContentValues values = new ContentValues();
		values.put("user_id",
				pictureInfo.getUser_id());
		values.put("school_id",
				pictureInfo.getSchool_id());
		values.put("class_id",
				pictureInfo.getClass_id());
		values.put("student_id",
				pictureInfo.getStudent_id());
		values.put(
				"picture_count",
				pictureInfo.getPicture_count());
		values.put(
				"picture_name",
				pictureInfo.getPicture_name());
		values.put(
				"picture_path",
				pictureInfo.getPicture_path());
		values.put("send_to",
				pictureInfo.getSend_to());
		values.put("sending",
				pictureInfo.getSending());
		values.put(
				"sync_album",
				pictureInfo.getSync_album());
		values.put("time",
				pictureInfo.getTime());
		values.put("verify",
				pictureInfo.getVerify());
		values.put("words",
				pictureInfo.getWords());
		return values;
	}

	public boolean insertPicture(UnsharedPictureInfo pictureInfo) {
		ContentValues values = toContentValues(pictureInfo);
		Uri uri = Uri.parse("content://edugate.family/unshared_picture");
		return super.insert(uri, values);
	}
	
	public int insertPictureAndGetId(UnsharedPictureInfo pictureInfo) {
		ContentValues values = toContentValues(pictureInfo);
		final Uri uri = Uri.parse("content://edugate.family/unshared_picture");
		Uri newUri = resolver.insert(uri, values);
		// the new row is looked up by its rowid to read its id column
		String lastPathSegment = newUri.getLastPathSegment();
		// For example, an insert Uri ending in 15 gives the clause rowid=15, so the query returns
		// only the row just added.
		String where = "rowid" + "=" + lastPathSegment;
		Cursor cursor = resolver.query(uri, null, where, null, null);
		try {
			// A null or empty cursor yields 0, and so does finishing the loop without a row, so
			// callers see 0 whenever no id could be read.
			if (cursor != null && cursor.getCount() != 0) {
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
	
	public boolean deletePictures(String where){
		Uri uri = Uri.parse("content://edugate.family/unshared_picture");
		return super.delete(uri, where);
	}
	
	public boolean updatePictures(ContentValues values, String where){
		Uri uri = Uri.parse("content://edugate.family/unshared_picture");
		return super.update(uri, values, where);
	}
	
	/**
	 * where is a numeric id turned into id=N; where 3 and sending 0 set sending to 0 on the row
	 * with id 3, and the update result is not passed back.
	 */
	public void updateSending(final int where, int sending){
		ContentValues values = new ContentValues();
		values.put("sending", sending);
		String toWhere = "id" + "=" + where;
		updatePictures(values, toWhere);
	}
}
