/*
 * Copies ClassInfo records into rows of the class content URI through a single bulk insert. The
 * method keeps no state and returns BaseTable's bulkInsert result.
 */
package com.mirotec.client.database.family;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.database.dao.BaseTable;
import com.mirotec.client.framework.object.family.ClassInfo;

import java.util.List;

public class ClassTable extends BaseTable {

	public ClassTable(Context context) {
		super(context);
	}

	/**
	 * Each ClassInfo becomes one ContentValues with seven columns, stored at the same index as in
	 * the list, so row order follows list order. A null list throws NullPointerException at
	 * size().
	 */
	public boolean insertClasses(List<ClassInfo> infos) {
		boolean result = false;
		ContentValues contentValuesArray[] = new ContentValues[infos.size()];
		ContentValues cv;
		ClassInfo ci;
		for (int i = 0; i < infos.size(); i++) {
			ci = infos.get(i);
			cv = new ContentValues();
			cv.put("class_id", ci.getClass_id());
			cv.put("class_school_id",
					ci.getClass_school_id());
			cv.put("class_type", ci.getClass_type());
			cv.put("class_name", ci.getClass_name());
			cv.put("class_black_board",
					ci.getClass_black_board());
			cv.put("class_logo", ci.getClass_logo());
			cv.put("class_album_num",
					ci.getClass_album_num());
			contentValuesArray[i] = cv;

		}
		result = super.bulkInsert(Uri.parse("content://edugate.family/class"),
				contentValuesArray);
		return result;
	}
}
