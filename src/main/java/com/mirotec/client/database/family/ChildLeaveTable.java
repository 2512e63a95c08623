/*
 * Stores ChildLeaveInfo records in the child_leave content URI and deletes them by school, class
 * and leave_date together. Inserts go out as one bulkInsert array. Deletes build an and-joined
 * where clause, and both return the BaseTable helper's boolean.
 */
package com.mirotec.client.database.family;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.database.dao.BaseTable;
import com.mirotec.client.framework.object.family.ChildLeaveInfo;

import java.util.List;

public class ChildLeaveTable extends BaseTable {

	public ChildLeaveTable(Context context) {
		super(context);
	}

	/**
	 * Builds one ContentValues per ChildLeaveInfo at the matching index. The reason text is
	 * written to the words column, not a column named after it. A null list throws
	 * NullPointerException at size().
	 */
	public boolean insertChildLeaves(List<ChildLeaveInfo> infos) {
		boolean result = false;
		ContentValues contentValuesArray[] = new ContentValues[infos.size()];
		ContentValues cv;
		ChildLeaveInfo info;
		for (int i = 0; i < infos.size(); i++) {
			cv = new ContentValues();
			info = infos.get(i);
			cv.put("school_id", info.getSchoolId());
			cv.put("class_id", info.getClassId());
			cv.put("child_id", info.getChildId());
			cv.put("leave_date", info.getLeaveDate());
			cv.put("arrive_time",
					info.getArriveTime());
			cv.put("leave_time", info.getLeaveTime());
			cv.put("words", info.getReason());
			cv.put("status", info.getStatus());

			contentValuesArray[i] = cv;
		}

		result = super.bulkInsert(Uri.parse("content://edugate.family/child_leave"),
				contentValuesArray);
		return result;
	}

	public boolean deleteChildLeave(int schoolId, int classId, long leaveDate) {
		boolean result = false;
		// Example: schoolId 2, classId 5 and leaveDate 100 give school_id=2 and class_id=5 and
		// leave_date=100. A row is deleted only when all three values match.
		String where = "school_id=" + schoolId
				+ " and " + "class_id=" + classId
				+ " and " + "leave_date="
				+ leaveDate;

		result = super.delete(Uri.parse("content://edugate.family/child_leave"), where);
		return result;
	}
}
