/*
 * Stores exercises that have not been sent yet in the unsend_exercises table of the edugate.family
 * provider. insertExercise returns the provider's Uri for the new row. The ByUri update and delete
 * methods act on such a Uri with no selection, so that Uri can serve as the handle to one queued
 * exercise. The other methods select rows by the _id column or by a raw where clause.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.ExercisesInfo;

public class UnsendExercisesDao extends BaseTable {

	public UnsendExercisesDao(Context context) {
		super(context);
	}
	
	public Uri insertExercise(ExercisesInfo exercise){
		ContentValues values = new ContentValues();
		// The exercise's own id goes into the id column, while updateExercise and deleteExercise
		// match on _id, so the two are separate columns.
		values.put("id", exercise.getExercisesId());
		values.put("user_id", exercise.getUserId());
		values.put("etype", exercise.getEtype());
		values.put("enums", exercise.getEnums());
		values.put("sms", exercise.getSms());
		values.put("school_id", exercise.getSchoolId());
		values.put("words", exercise.getWords());
		// Voice path and length are written only when a voice object exists; otherwise those
		// columns are left out of the insert.
		if (exercise.getVoice() != null) {
			values.put("voice_path", exercise.getVoice().getVoice_path());
			values.put("voice_second", exercise.getVoice().getVoice_second());
		}
		values.put("voice_id", exercise.getVoiceId());
		values.put("picture_path", exercise.getPicturePath());
		values.put("picture_ids", exercise.getPictureIds());
		values.put("course_name", exercise.getCourseName());
		values.put("create_time", exercise.getCreateTime());
		values.put("class_ids", exercise.getClassIds());
		values.put("reply_close", exercise.getReplyClose());
		values.put("reply_close_ctime", exercise.getReplyCloseTime());
		// Answer columns follow the same rule one level deeper: the answer voice's time, path and
		// id are written only when both an answer and its voice are present.
		if (exercise.getAnswerInfo() != null) {
			values.put("answer_words", exercise.getAnswerInfo().getAnswerWords());
			if (exercise.getAnswerInfo().getAnswerVoice() != null) {
				values.put("answer_voice_time", exercise.getAnswerInfo().getAnswerVoice().getVoice_second());
				values.put("answer_voice_path", exercise.getAnswerInfo().getAnswerVoice().getVoice_path());
				values.put("answer_voice_id", exercise.getAnswerInfo().getAnswerVoice().getVoice_id());
			}
			values.put("answer_pic_seqs", exercise.getAnswerInfo().getAnswerPicPaths());
			values.put("answer_picture_ids", exercise.getAnswerInfo().getAnswerPicIds());
		}
		final Uri uri = Uri.parse("content://edugate.family/unsend_exercises");
		return resolver.insert(uri, values);
	}
	
	public boolean deleteExercisesWhere(final String where){
		final Uri uri = Uri.parse("content://edugate.family/unsend_exercises");
		return super.delete(uri, where);
	}
	
	public boolean deleteExercisesByUri(Uri uri){
		return super.delete(uri, null);
	}
	
	public boolean updateExercisesByUri(Uri uri, ContentValues values){
		return super.update(uri, values, null);
	}
	
	public boolean updateExercise(ContentValues values, int id){
		final Uri uri = Uri.parse("content://edugate.family/unsend_exercises");
		String selection = "_id" + "=" + id;
		return super.update(uri, values, selection);
	}
	
	public boolean deleteExercise(int id){
		final Uri uri = Uri.parse("content://edugate.family/unsend_exercises");
		String where = "_id" + "=" + id;
		return super.delete(uri, where);
	}

}
