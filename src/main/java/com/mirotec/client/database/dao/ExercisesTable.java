package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirotec.client.framework.object.ExercisesInfo;

import java.util.List;

/**
 * 和作业相关的数据库操作统一到这里
 */
public class ExercisesTable extends BaseTable {

    private static final String URI_EXERCISES = "content://edugate.family/sent_exercises";

    public ExercisesTable(Context context) {
        super(context);
    }

    /**
     * 插入作业
     */
    public Uri insertExercise(ExercisesInfo exercisesInfo) {
        // Each column takes the value of its matching getter; the answer columns are the only
        // optional ones.
        ContentValues values = new ContentValues();
        values.put("id", exercisesInfo.getId());
        values.put("eid", exercisesInfo.getExercisesId());
        values.put("school_id", exercisesInfo.getSchoolId());
        values.put("uid", exercisesInfo.getUserId());
        values.put("course", exercisesInfo.getCourse());
        values.put("ctime", exercisesInfo.getCtime());
        values.put("mtime", exercisesInfo.getMtime());
        values.put("etype", exercisesInfo.getEtype());
        values.put("enums", exercisesInfo.getEnums());
        values.put("unread", exercisesInfo.getUnread());
        values.put("sms", exercisesInfo.getSms());
        values.put("reply_close", exercisesInfo.getReplyClose());
        values.put("reply_close_ctime", exercisesInfo.getReplyCloseTime());
        values.put("class_ids", exercisesInfo.getClassIds());
        values.put("publish_num", exercisesInfo.getPublishNum());
        values.put("reply_num", exercisesInfo.getReplyNum());
        values.put("marking_num", exercisesInfo.getMarkingNum());
        values.put("read_num", exercisesInfo.getReadNum());
        values.put("status", exercisesInfo.getStatus());
        values.put("words", exercisesInfo.getWords());
        values.put("voice_id", exercisesInfo.getVoiceId());
        values.put("picture_ids", exercisesInfo.getPictureIds());
        values.put("course_name", exercisesInfo.getCourseName());
        // Without answer info the three answer columns are left out, so the provider's column
        // defaults apply; answer_voice_id is also left out when answer info exists but has no
        // voice.
        if (exercisesInfo.getAnswerInfo() != null) {
            values.put("answer_words", exercisesInfo.getAnswerInfo().getAnswerWords());
            if (exercisesInfo.getAnswerInfo().getAnswerVoice() != null) {
                values.put("answer_voice_id", exercisesInfo.getAnswerInfo().getAnswerVoice().getVoice_id());
            }
            values.put("answer_picture_ids", exercisesInfo.getAnswerInfo().getAnswerPicIds());
        }
        values.put("classes_data", exercisesInfo.getClassesData());
        // Returns whatever Uri the resolver reports for the new row, which the Android API allows
        // to be null.
        return resolver.insert(Uri.parse(URI_EXERCISES), values);
    }

    public boolean insertExercises(List<ExercisesInfo> exercisesInfoList) {
        // A null list throws on size(); an empty list sends a zero-length array to bulkInsert.
        ContentValues[] valuesArray = new ContentValues[exercisesInfoList.size()];
        // i keeps valuesArray in the same order as the list.
        int i = 0;
        for (ExercisesInfo exercisesInfo : exercisesInfoList) {
            ContentValues values = new ContentValues();
            values.put("id", exercisesInfo.getId());
            values.put("eid", exercisesInfo.getExercisesId());
            values.put("school_id", exercisesInfo.getSchoolId());
            values.put("uid", exercisesInfo.getUserId());
            values.put("course", exercisesInfo.getCourse());
            values.put("ctime", exercisesInfo.getCtime());
            values.put("mtime", exercisesInfo.getMtime());
            values.put("etype", exercisesInfo.getEtype());
            values.put("enums", exercisesInfo.getEnums());
            values.put("unread", exercisesInfo.getUnread());
            values.put("sms", exercisesInfo.getSms());
            values.put("reply_close", exercisesInfo.getReplyClose());
            values.put("reply_close_ctime", exercisesInfo.getReplyCloseTime());
            values.put("class_ids", exercisesInfo.getClassIds());
            values.put("publish_num", exercisesInfo.getPublishNum());
            values.put("reply_num", exercisesInfo.getReplyNum());
            values.put("marking_num", exercisesInfo.getMarkingNum());
            values.put("read_num", exercisesInfo.getReadNum());
            values.put("status", exercisesInfo.getStatus());
            values.put("words", exercisesInfo.getWords());
            values.put("voice_id", exercisesInfo.getVoiceId());
            values.put("picture_ids", exercisesInfo.getPictureIds());
            values.put("course_name", exercisesInfo.getCourseName());
            if (exercisesInfo.getAnswerInfo() != null) {
                values.put("answer_words", exercisesInfo.getAnswerInfo().getAnswerWords());
                if (exercisesInfo.getAnswerInfo().getAnswerVoice() != null) {
                    values.put("answer_voice_id", exercisesInfo.getAnswerInfo().getAnswerVoice().getVoice_id());
                }
                values.put("answer_picture_ids", exercisesInfo.getAnswerInfo().getAnswerPicIds());
            }
            values.put("classes_data", exercisesInfo.getClassesData());
            valuesArray[i] = values;
            i++;
        }
        return super.bulkInsert(Uri.parse(URI_EXERCISES), valuesArray);
    }

    /**
     * 按条件删除作业
     */
    public boolean deleteWhere(String where) {
        // where is raw SQL, passed through as written.
        return super.delete(Uri.parse(URI_EXERCISES), where);
    }

    /**
     * @param values 待更新的字段和值
     * @param where       筛选条件
     * @return 是否成功
     */
    public boolean updateExercises(ContentValues values, String where) {
        // Only the keys present in values change, in every row that matches where.
        return super.update(Uri.parse(URI_EXERCISES), values, where);
    }

    public boolean deleteBySchoolId(int schoolIdOfCurrentUser) {
        // Example: school 12 deletes every row with school_id=12.
        return super.delete(Uri.parse(URI_EXERCISES), "school_id=" + schoolIdOfCurrentUser);
    }

    public boolean deleteByExercisesId(int exercisesId) {
        return super.delete(Uri.parse(URI_EXERCISES), "eid=" + exercisesId);
    }

    /**
     * 获取所有发送的作业
     */
    public Cursor getAll() {
        // The caller owns the returned cursor and must close it.
        return super.query(Uri.parse(URI_EXERCISES), null);
    }
}
