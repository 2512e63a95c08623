/*
 * Links a child to a school in the child_school content URI, writing the pair only when it is
 * absent. The duplicate check reads through the inherited resolver, and the write uses BaseTable's
 * insert.
 */
package com.mirotec.client.database.family;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirotec.client.database.dao.BaseTable;
import com.mirotec.client.framework.object.family.ChildSchoolInfo;

public class ChildSchoolTable extends BaseTable {

	public ChildSchoolTable(Context context) {
		super(context);
	}

	public boolean saveChildSchool(ChildSchoolInfo infos) {
		boolean result = false;
		Uri url = Uri.parse("content://edugate.family/child_school");
		String where = "child_id="
				+ infos.getChild_id() + " AND "
				+ "school_id="
				+ infos.getSchool_id();
		// Finds rows holding the same child_id and school_id. An existing match yields true with
		// no insert. Otherwise a two-column row is inserted and insert's outcome is returned. The
		// finally block always closes the cursor.
		Cursor cursor = resolver.query(url, null, where, null, null);
		try {
			// Already linked: nothing to insert
			if (cursor != null && cursor.getCount() != 0) {
				return true;
			} else {
				ContentValues cv = new ContentValues();
				cv.put("child_id",
						infos.getChild_id());
				cv.put("school_id",
						infos.getSchool_id());
				result = super.insert(Uri.parse("content://edugate.family/child_school"), cv);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

}
