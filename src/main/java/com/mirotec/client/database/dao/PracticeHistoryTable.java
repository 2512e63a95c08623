/*
 * Writes PracticeInfo records into the practice_history content URI, deletes them by school or by
 * child and class, and rewrites the classes column of one practice. Each method turns its int
 * arguments into a where clause and passes it to a BaseTable helper, returning that helper's
 * boolean.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.PracticeInfo;

import java.util.List;

public class PracticeHistoryTable extends BaseTable {

	public PracticeHistoryTable(Context context) {
		super(context);
	}
	
	/**
	 * Copies fourteen fields of each PracticeInfo into its own ContentValues, so array slot i
	 * matches list element i. The practice id is stored under the key pratice_id, which is the
	 * same key updateClasses filters on.
	 */
	public boolean insertPractices(List<PracticeInfo> infos) {
		boolean result = false;
		ContentValues contentValuesArray[] = new ContentValues[infos.size()];
		ContentValues cv;
		PracticeInfo pi;
		for (int i = 0; i < infos.size(); i++) {
			cv = new ContentValues();
			pi = infos.get(i);
			cv.put("child_id",
					pi.getChildId());
			cv.put("class_id",
					pi.getClassId());
			cv.put("pratice_id",
					pi.getPracticeId());
			cv.put("uid",
					pi.getUid());
			cv.put("ctime", pi.getCtime());
			cv.put("publish_num",
					pi.getPublishNum());
			cv.put("fav",
					pi.getFav());
			cv.put("ptype",
					pi.getPtype());
			cv.put("course_id",
					pi.getCourseId());
			cv.put("course_name",
					pi.getCourseName());
			cv.put("words",
					pi.getWords());
			cv.put("uname",
					pi.getuName());
			cv.put("voice_ids", pi.getVoiceIds());
			cv.put("picture_ids",
					pi.getPictureIds());
			contentValuesArray[i] = cv;
		}

		result = super.bulkInsert(Uri.parse("content://edugate.family/practice_history"),
				contentValuesArray);

		return result;
	}
	
	public boolean deleteBySchoolId(int schoolId){
		boolean result = false;
		// The clause filters on a school_id column, which insertPractices does not write.
		String where = "school_id=" + schoolId;
		result = super.delete(Uri.parse("content://edugate.family/practice_history"), where);
		return result;
	}
	
	public boolean deleteByChildAndClass(int childId, int classId){
		boolean result = false;
		// Example: childId 3 and classId 7 give child_id=3 and class_id=7, so only rows matching
		// both are deleted.
		String where = "child_id=" + childId + " and " +
						"class_id=" + classId;
		result = super.delete(Uri.parse("content://edugate.family/practice_history"), where);
		return result;
	}

	/**
	 * Changes only the classes column, on every row whose pratice_id equals practiceId. For
	 * example, practiceId 12 gives the clause pratice_id=12.
	 */
	public boolean updateClasses(int practiceId,String classes){
		boolean result = false;
		Uri uri = Uri.parse("content://edugate.family/practice_history");
		String where = "pratice_id=" + practiceId;
		ContentValues values = new ContentValues();
		values.put("classes", classes);
		result = super.update(uri, values, where);
		return result;
	}
}
