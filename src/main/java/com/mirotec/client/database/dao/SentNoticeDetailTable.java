package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.SentNoticeInfo;

public class SentNoticeDetailTable extends BaseTable {
    private static final String URI_SENT_NOTICE_DETAIL = "content://edugate.family/sent_notice_datail";

    public SentNoticeDetailTable(Context context) {
        super(context);
    }

    public boolean insertNoticeDetail(SentNoticeInfo sentNoticeInfo) {
        ContentValues values = new ContentValues();
        // The notice id goes into the column id here, while the sent_notice table stores it as
        // notice_id.
        values.put("id", sentNoticeInfo.getNoticeId());
        values.put("words", sentNoticeInfo.getWords());
        values.put("voice_id", sentNoticeInfo.getVoiceId());
        values.put("picture_ids", sentNoticeInfo.getPictureIds());
        values.put("video_id", sentNoticeInfo.getVideoId());
        values.put("classes", sentNoticeInfo.getClasses());
        values.put("groups", sentNoticeInfo.getGroups());
        values.put("sent_num", sentNoticeInfo.getSentNum());
        values.put("read_num", sentNoticeInfo.getReadNum());
        // Booleans are stored as the integers 1 or 0, so readers compare against 1.
        values.put("canceled", sentNoticeInfo.isCanceled() ? 1 : 0);
        values.put("is_sent", sentNoticeInfo.isSent() ? 1 : 0);
        // The scheduled time is stored as time_to_send; the sent_notice table stores the same
        // getter as scheduled_time.
        values.put("time_to_send", sentNoticeInfo.getScheduledTime());
        return super.insert(Uri.parse(URI_SENT_NOTICE_DETAIL), values);
    }
}
