/*
 * Manages rows of the child content URI. It bulk-inserts ChildInfo records, updates rows with
 * caller-supplied values and clause, and reads one child's tree album count back. Reads go
 * straight through the inherited resolver, while writes use the BaseTable helpers.
 */
package com.mirotec.client.database.family;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirotec.client.database.dao.BaseTable;
import com.mirotec.client.framework.object.family.ChildInfo;

import java.util.List;

public class ChildTable extends BaseTable {

	public ChildTable(Context context) {
		super(context);
	}

	/**
	 * Returns 0 when the query yields a null cursor or no rows. Otherwise it returns
	 * child_tree_album_count from the first matching row, because the loop returns on its first
	 * pass and ignores any further matches. The cursor is closed in finally before the value
	 * reaches the caller.
	 */
	public int getChildTreeAlbumCount(int childId) {
		Uri url = Uri.parse("content://edugate.family/child");
		String where = "child_id=" + childId;
		Cursor cursor = resolver.query(url, null, where, null, null);
		try {
			if (cursor != null && cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					return cursor
							.getInt(cursor
									.getColumnIndex("child_tree_album_count"));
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

	/**
	 * The values and where clause are passed on unchanged, so the caller alone decides which child
	 * rows are rewritten.
	 */
	public boolean updateChild(ContentValues cv, String where) {
		boolean result = false;
		result = super.update(Uri.parse("content://edugate.family/child"), cv, where);
		return result;
	}

	/**
	 * Builds fourteen columns per ChildInfo at the matching array index and writes them in one
	 * bulkInsert. This is where child_tree_album_count gets the value that getChildTreeAlbumCount
	 * later reads. A null list throws NullPointerException at size().
	 */
	public boolean insertChildren(List<ChildInfo> infos) {
		boolean result = false;
		ContentValues contentValuesArray[] = new ContentValues[infos.size()];
		ContentValues cv;
		ChildInfo ci;
		for (int i = 0; i < infos.size(); i++) {
			ci = infos.get(i);
			cv = new ContentValues();
			cv.put("child_id", ci.getChild_id());
			cv.put("child_birthday",
					ci.getChild_birthday());
			cv.put("child_logo", ci.getChild_logo());
			cv.put("child_name", ci.getChild_name());
			cv.put("child_sex", ci.getChild_sex());
			cv.put("child_user_id",
					ci.getChild_user_id());
			cv.put("child_tree_album_count",
					ci.getChild_tree_album_count());
			cv.put("child_nick", ci.getChild_nick());
			cv.put("child_mobile",
					ci.getChild_mobile());
			cv.put("child_height",
					ci.getChild_height());
			cv.put("child_weight",
					ci.getChild_weight());
			cv.put("child_constellation",
					ci.getChild_constellation());
			cv.put("child_unread_notification",
					ci.getChild_unread_notification());
			cv.put("child_parent_type",
					ci.getChild_parent_type());
			contentValuesArray[i] = cv;
		}
		result = super.bulkInsert(Uri.parse("content://edugate.family/child"),
				contentValuesArray);
		return result;
	}
}
