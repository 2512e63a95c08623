/*
 * Stores parent-to-student links in the student_parent table of the edugate.family provider. Each
 * StudentParentInfo becomes a two-column row of parent_id and student_id, and the whole list is
 * written in one call to BaseTable's bulkInsert.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.teacher.StudentParentInfo;

import java.util.List;

public class StudentParentDao extends BaseTable {

	public StudentParentDao(Context context) {
		super(context);
	}
	
	public boolean insertStudentParents(List<StudentParentInfo> student_parents) {
		ContentValues[] arrayValues = new ContentValues[student_parents
				.size()];
		ContentValues values;
		for (int i = 0; i < student_parents.size(); i++) {
			values = new ContentValues();
			StudentParentInfo sph = student_parents.get(i);
			values.put("parent_id",
					sph.getParent_id());
			values.put("student_id",
					sph.getStudent_id());
			arrayValues[i] = values;
		}
		final Uri uri = Uri
				.parse("content://edugate.family/student_parent");
		return super.bulkInsert(uri, arrayValues);
	}

}
