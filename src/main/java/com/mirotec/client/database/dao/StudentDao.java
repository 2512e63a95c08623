/*
 * Writes student rows to the student table of the edugate.family provider, one at a time or in one
 * bulk call, and offers query and update with selection strings supplied by the caller. Both
 * insert paths map StudentInfo getters onto the same eight columns. All work is handed to the
 * insert, query, bulkInsert and update helpers inherited from BaseTable, and their results are
 * returned unchanged.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirotec.client.framework.object.teacher.StudentInfo;

import java.util.List;

public class StudentDao extends BaseTable{

	public StudentDao(Context context) {
		super(context);
	}
	
	public boolean insertStudent(StudentInfo student){
		ContentValues values = new ContentValues();
		values.put("student_attentioned", student.getStudentAttentioned());
		values.put("student_id", student.getStudentId());
		values.put("student_logo", student.getStudentLogo());
		values.put("student_name", student.getStudentName());
		values.put("student_school_id", student.getStudentSchoolId());
		values.put("student_sex", student.getStudentSex());
		values.put("student_user_id", student.getStudentUserId());
		values.put("actived", student.getActived());
		Uri uri = Uri.parse("content://edugate.family/student");
		return super.insert(uri, values);
	}
	
	/**
	 * The Cursor is returned without being closed here, so closing it falls to the caller;
	 * selection goes through as raw SQL text.
	 */
	public Cursor queryStudents(final String selection){
		Uri uri = Uri.parse("content://edugate.family/student");
		return super.query(uri, selection);
	}

	public boolean insertStudents(List<StudentInfo> students) {
		// 批量插入
		ContentValues[] arrayValue = new ContentValues[students.size()];
		ContentValues values;
		// Each element gets its own ContentValues with the same column mapping as insertStudent,
		// so the two methods must change together when a column is added.
		for (int i = 0; i < students.size(); i++) {
			values = new ContentValues();
			values.put("student_attentioned", students.get(i).getStudentAttentioned());
			values.put("student_id", students.get(i).getStudentId());
			values.put("student_logo", students.get(i).getStudentLogo());
			values.put("student_name", students.get(i).getStudentName());
			values.put("student_school_id", students.get(i).getStudentSchoolId());
			values.put("student_sex", students.get(i).getStudentSex());
			values.put("student_user_id", students.get(i).getStudentUserId());
			values.put("actived", students.get(i).getActived());
			arrayValue[i] = values;
		}
		Uri uri = Uri.parse("content://edugate.family/student");
		return super.bulkInsert(uri, arrayValue);
	}
	
	/**
	 * Updates whichever student rows the caller's selection matches and returns BaseTable's update
	 * result.
	 */
	public boolean updateStudent(ContentValues values, final String selection){
		final Uri uri = Uri.parse("content://edugate.family/student");
		return super.update(uri, values, selection);
	}
}
