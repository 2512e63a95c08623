/*
 * Maintains teacher leave records in the teacher_leave table of the edugate.family provider.
 * Inserts map each TeacherLeaveInfo onto seven columns and go through one bulkInsert. Deletes
 * remove the rows of one school for one ym value, so that period can be cleared and written again.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.teacher.TeacherLeaveInfo;

import java.util.List;

public class TeacherLeaveDao extends BaseTable {

	public TeacherLeaveDao(Context context) {
		super(context);
	}

	public boolean insertTeacherLeaves(List<TeacherLeaveInfo> teacherLeaves) {
		ContentValues[] arrayValues = new ContentValues[teacherLeaves.size()];
		for (int i = 0; i < teacherLeaves.size(); i++) {
			ContentValues values = new ContentValues();
			TeacherLeaveInfo tl = teacherLeaves.get(i);
			values.put("school_id",
					tl.getSchoolId());
			values.put("dk_date",
					tl.getDkDate());
			values.put("start_time_hi",
					tl.getStartTimeHi());
			values.put("start_time_region",
					tl.getStartTimeRegion());
			values.put("end_time_hi",
					tl.getEndTimeHi());
			values.put("end_time_region",
					tl.getEndTimeRegion());
			values.put(
					"ym",
					tl.getYm());
			arrayValues[i] = values;
		}
		final Uri uri = Uri.parse("content://edugate.family/teacher_leave");
		return super.bulkInsert(uri, arrayValues);
	}
	
	public boolean deleteTeacherLeaves(int schoolId, String ym){
		final Uri uri = Uri.parse("content://edugate.family/teacher_leave");
		// The ym text is placed between single quotes and compared with like, so % or _ inside it
		// act as wildcards; for example, schoolId 12 and ym X give school_id=12 and ym like 'X'.
		String selection = "school_id"
				+ "=" + schoolId
				+ " and "
				+ "ym"
				+ " like '"
				+ ym
				+ "'";
		return super.delete(uri, selection);
	}

}
