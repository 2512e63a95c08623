package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.SentNoticeInfo;

import java.util.List;

/**
 * 和通知相关的数据库操作统一到这里
 */
public class SentNoticeTable extends BaseTable {
    private static final String URI_SENT_NOTICE = "content://edugate.family/sent_notice";

    public SentNoticeTable(Context context) {
        super(context);
    }

    public boolean insertNotices(List<SentNoticeInfo> sentNoticeInfoList) {
        // One row per notice in list order; a null list throws on size(), and an empty one sends a
        // zero-length array.
        ContentValues[] valuesArray = new ContentValues[sentNoticeInfoList.size()];

        for (int i = 0; i < sentNoticeInfoList.size(); i++) {
            ContentValues values = new ContentValues();
            SentNoticeInfo info = sentNoticeInfoList.get(i);
            values.put("user_id", info.getUserId());
            values.put("notice_id", info.getNoticeId());
            values.put("words", info.getWords());
            values.put("type", info.getType());
            values.put("school_id", info.getSchoolId());
            values.put("classes", info.getClasses());
            values.put("groups", info.getGroups());
            values.put("sent_num", info.getSentNum());
            values.put("read_num", info.getReadNum());
            values.put("created_time", info.getCreatedTime());
            values.put("original_time", info.getOriginalTime());
            values.put("voice_id", info.getVoiceId());
            values.put("video_id", info.getVideoId());
            values.put("picture_ids", info.getPictureIds());
            // send_state and the three 1/0 flags below are stored side by side as separate
            // columns.
            values.put("send_state", info.getSendState());
            values.put("scheduled_time", info.getScheduledTime());
            // Booleans are stored as the integers 1 or 0.
            values.put("canceled", info.isCanceled() ? 1 : 0);
            values.put("is_sent", info.isSent() ? 1 : 0);
            values.put("send_sms", info.isSendSms() ? 1 : 0);
            valuesArray[i] = values;
        }

        return super.bulkInsert(Uri.parse(URI_SENT_NOTICE), valuesArray);
    }


    public boolean deleteWhere(String where) {
        // where is raw SQL, passed through as written.
        return super.delete(Uri.parse(URI_SENT_NOTICE), where);
    }

    public boolean deleteByNoticeId(int noticeId) {
        // Example: notice 88 removes rows with notice_id=88; the sent_notice_datail table, keyed
        // by id, is not touched here.
        return super.delete(Uri.parse(URI_SENT_NOTICE), "notice_id=" + noticeId);
    }

    public boolean deleteBySchoolId(int schoolIdOfCurrentUser) {
        // Example: school 12 removes every sent notice with school_id=12.
        return super.delete(Uri.parse(URI_SENT_NOTICE), "school_id=" + schoolIdOfCurrentUser);
    }
}
