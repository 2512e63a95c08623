/*
 * Links a child to a parent in the child_parent content URI, adding the pair only when no row
 * already holds it. The existence check goes through the inherited resolver, and the insert goes
 * through BaseTable.
 */
package com.mirotec.client.database.family;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirotec.client.database.dao.BaseTable;
import com.mirotec.client.framework.object.family.ChildParentInfo;

public class ChildParentTable extends BaseTable {

	public ChildParentTable(Context context) {
		super(context);
	}

	public boolean saveChildParent(ChildParentInfo infos) {
		boolean result = false;
		Uri url = Uri.parse("content://edugate.family/child_parent");
		String where = "child_id="
				+ infos.getChild_id() + " AND "
				+ "parent_id="
				+ infos.getParent_id();
		// Looks up the child_id and parent_id pair. If any row is found, true is returned and
		// nothing is written. If not, a row with just those two columns is inserted. The cursor is
		// closed in finally, even on the early return.
		Cursor cursor = resolver.query(url, null, where, null, null);
		try {
			// Already linked: nothing to insert
			if (cursor != null && cursor.getCount() != 0) {
				return true;
			} else {
				ContentValues cv = new ContentValues();
				cv.put("child_id",
						infos.getChild_id());
				cv.put("parent_id",
						infos.getParent_id());
				result = super.insert(Uri.parse("content://edugate.family/child_parent"), cv);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

}
