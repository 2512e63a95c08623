/*
 * Writes exercise records to the exercises content URI and deletes them by child and date or by
 * id. insertExercise and insertExercises fill the same set of columns from an ExercisesInfo. The
 * single form returns the URI the resolver hands back, while the list form returns the inherited
 * bulkInsert result. Deletes go through the inherited delete helper with a where clause built from
 * the arguments.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.ExercisesInfo;

import java.util.List;

public class ExercisesTable2 extends BaseTable {
	
	public ExercisesTable2(Context context) {
		super(context);
	}
	
	/**
	 * Calls the inherited resolver directly instead of the base insert helper, so the caller gets
	 * back whatever row URI the resolver returns rather than a boolean.
	 */
	public Uri insertExercise(ExercisesInfo exercisesInfo) {
		ContentValues values=new ContentValues();
		// Keep this column list in step with insertExercises, which writes the same columns. A
		// column added on only one path would be filled by only that insert.
		values.put("id", exercisesInfo.getExercisesId());
		values.put("child_id", exercisesInfo.getChildId());
		values.put("class_id", exercisesInfo.getClassId());
		values.put("date_time", exercisesInfo.getDate_time());
		values.put("eid", exercisesInfo.getExercisesId());
		values.put("course", exercisesInfo.getCourse());
		values.put("s_answer", exercisesInfo.getS_answer());
		values.put("mark_detail", exercisesInfo.getMark_detail());
		values.put("unread_t", exercisesInfo.getUnread_t());
		values.put("unread_s", exercisesInfo.getUnread_s());
		values.put("status", exercisesInfo.getStatus());
		values.put("ctime", exercisesInfo.getCtime());
		values.put("mtime", exercisesInfo.getMtime());
		values.put("s_answer_time", exercisesInfo.getS_answer_time());
		values.put("p_delete", exercisesInfo.getP_delete());
		values.put("etype", exercisesInfo.getEtype());
		values.put("enums", exercisesInfo.getEnums());
		values.put("reply_close", exercisesInfo.getReplyClose());
		values.put("reply_close_ctime", exercisesInfo.getReplyCloseTime());
		values.put("course_name", exercisesInfo.getCourseName());
		values.put("question_words", exercisesInfo.getWords());
		values.put("question_voice_id", exercisesInfo.getVoiceId());
		values.put("question_pics_id", exercisesInfo.getPictureIds());
		values.put("is_new", exercisesInfo.getIs_new());
		values.put("teacher_id", exercisesInfo.getTeacher_id());
		values.put("teacher_name", exercisesInfo.getTeacher_name());
		values.put("teacher_avatar", exercisesInfo.getTeacher_avatar());
		values.put("answer_changed", exercisesInfo.getAnswer_changed());
		Uri insertUri=Uri.parse("content://edugate.family/exercises");
		return resolver.insert(insertUri, values);
	}
	
	/**
	 * The for-each keeps a separate index i that fills valuesArray in list order. The array is
	 * sized from the list first, so a null list throws at size() before any work.
	 */
	public boolean insertExercises(List<ExercisesInfo> exercisesInfos) {
		ContentValues[] valuesArray=new ContentValues[exercisesInfos.size()];
		int i=0;
		for (ExercisesInfo exercisesInfo:exercisesInfos) {
			ContentValues values=new ContentValues();
			values.put("id", exercisesInfo.getExercisesId());
			values.put("child_id", exercisesInfo.getChildId());
			values.put("class_id", exercisesInfo.getClassId());
			values.put("date_time", exercisesInfo.getDate_time());
			values.put("eid", exercisesInfo.getExercisesId());
			values.put("course", exercisesInfo.getCourse());
			values.put("s_answer", exercisesInfo.getS_answer());
			values.put("mark_detail", exercisesInfo.getMark_detail());
			values.put("unread_t", exercisesInfo.getUnread_t());
			values.put("unread_s", exercisesInfo.getUnread_s());
			values.put("status", exercisesInfo.getStatus());
			values.put("ctime", exercisesInfo.getCtime());
			values.put("mtime", exercisesInfo.getMtime());
			values.put("s_answer_time", exercisesInfo.getS_answer_time());
			values.put("p_delete", exercisesInfo.getP_delete());
			values.put("etype", exercisesInfo.getEtype());
			values.put("enums", exercisesInfo.getEnums());
			values.put("reply_close", exercisesInfo.getReplyClose());
			values.put("reply_close_ctime", exercisesInfo.getReplyCloseTime());
			values.put("course_name", exercisesInfo.getCourseName());
			values.put("question_words", exercisesInfo.getWords());
			values.put("question_voice_id", exercisesInfo.getVoiceId());
			values.put("question_pics_id", exercisesInfo.getPictureIds());
			values.put("is_new", exercisesInfo.getIs_new());
			values.put("teacher_id", exercisesInfo.getTeacher_id());
			values.put("teacher_name", exercisesInfo.getTeacher_name());
			values.put("teacher_avatar", exercisesInfo.getTeacher_avatar());
			values.put("answer_changed", exercisesInfo.getAnswer_changed());
			valuesArray[i]=values;
			i++;
		}
		// All rows go in one bulkInsert call; an empty list sends an empty array.
		Uri insertUri=Uri.parse("content://edugate.family/exercises");
		return super.bulkInsert(insertUri, valuesArray);
	}
	
	public boolean deleteExercisesByChildDate(int child_id,String date) {
		Uri deleteUri=Uri.parse("content://edugate.family/exercises");
		// child_id is an int, and the date is wrapped in single quotes as a text literal. For
		// example, child 7 and date D give child_id=7 and date_time='D', and only rows matching
		// both are removed.
		String selection="child_id=" + child_id + " and date_time='"+date+"'";
		return super.delete(deleteUri, selection);
	}
	
	public boolean deleteExerciseById(int id) {
		Uri deleteUri=Uri.parse("content://edugate.family/exercises");
		// Matches the id column, which both insert paths fill from getExercisesId.
		String selection="id=" + id;
		return super.delete(deleteUri, selection);
	}
}
