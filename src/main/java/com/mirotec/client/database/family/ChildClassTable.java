/*
 * Links a child to a class in the child_class content URI, inserting the pair only when it is not
 * already stored. The lookup uses the inherited resolver, and the write goes through BaseTable's
 * insert.
 */
package com.mirotec.client.database.family;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirotec.client.database.dao.BaseTable;
import com.mirotec.client.framework.object.family.ChildClassInfo;

public class ChildClassTable extends BaseTable {

	public ChildClassTable(Context context) {
		super(context);
	}

	public boolean saveChildClass(ChildClassInfo infos) {
		boolean result = false;
		Uri url = Uri.parse("content://edugate.family/child_class");
		String where = "class_id="
				+ infos.getClass_id() + " AND "
				+ "child_id="
				+ infos.getChild_id();
		// Queries for the exact class_id and child_id pair. A match returns true without writing.
		// Otherwise a two-column row is inserted and insert's result is returned. The finally
		// block closes the cursor on both paths, including the early return.
		Cursor cursor = resolver.query(url, null, where, null, null);
		try {
			// Already linked: nothing to insert
			if (cursor != null && cursor.getCount() != 0) {
				return true;
			} else {
				ContentValues cv = new ContentValues();
				cv.put("child_id",
						infos.getChild_id());
				cv.put("class_id",
						infos.getClass_id());
				result = super.insert(Uri.parse("content://edugate.family/child_class"), cv);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

}
