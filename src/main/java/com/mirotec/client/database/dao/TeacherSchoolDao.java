/*
 * Saves one teacher profile row, with its uid, name, head and schools values, into the
 * teacher_info table of the edugate.family provider through BaseTable's insert, and returns that
 * helper's result.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.TeacherSchoolInfo;

public class TeacherSchoolDao extends BaseTable {

	public TeacherSchoolDao(Context context) {
		super(context);
	}
	
	public boolean insertTeacherSchool(TeacherSchoolInfo teacherSchool){
		ContentValues values = new ContentValues();
		values.put("uid", teacherSchool.getUid());
		values.put("name", teacherSchool.getName());
		values.put("head", teacherSchool.getHead());
		values.put("schools", teacherSchool.getSchools());
		Uri uri = Uri.parse("content://edugate.family/teacher_info");
		return super.insert(uri, values);
	}

}
