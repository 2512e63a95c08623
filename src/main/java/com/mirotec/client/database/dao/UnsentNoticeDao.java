/*
 * Queues notices that have not been sent in the unsent_notice table of the edugate.family
 * provider. insertNotice returns the new row's Uri straight from the resolver, and the ByUri
 * delete and update calls take such a Uri with no selection. The remaining methods match rows by
 * _id or by a raw where clause from the caller.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.SentNoticeInfo;

public class UnsentNoticeDao extends BaseTable {

	public UnsentNoticeDao(Context context) {
		super(context);
	}
	
	public Uri insertNotice(SentNoticeInfo notice){
		ContentValues values = new ContentValues();
		values.put("user_id", notice.getUserId());
		values.put("words", notice.getWords());
		values.put("type", notice.getType());
		values.put("school_id", notice.getSchoolId());
		values.put("classes", notice.getClasses());
		values.put("groups", notice.getGroups());
		values.put("sent_num", notice.getSentNum());
		values.put("created_time", notice.getCreatedTime());
		// Voice and video columns are put only when those objects are present, so a notice without
		// them leaves those columns out.
		if (notice.getVoice() != null) {
			values.put("voice_path", notice.getVoice().getVoice_path());
			values.put("voice_second", notice.getVoice().getVoice_second());
		}
		values.put("picture_path", notice.getPicturePath());
		if (notice.getVideo() != null) {
			values.put("video_path", notice.getVideo().getVideoPath());
			values.put("video_second", notice.getVideo().getVideoSecond());
			values.put("video_cover_path", notice.getVideo().getVideoCoverPath());
		}
		values.put("voice_id", notice.getVoiceId());
		values.put("picture_ids", notice.getPictureIds());
		values.put("video_id", notice.getVideoId());
		values.put("send_state", notice.getSendState());
		values.put("scheduled_time", notice.getScheduledTime());
		// The boolean is stored as 1 or 0, so readers must compare send_sms with those integers.
		values.put("send_sms", notice.isSendSms() ? 1 : 0);
		final Uri uri = Uri.parse("content://edugate.family/unsent_notice");
		return resolver.insert(uri, values);
	}
	
	public boolean deleteNoticesWhere(final String where){
		final Uri uri = Uri.parse("content://edugate.family/unsent_notice");
		return super.delete(uri, where);
	}
	
	public boolean deleteNoticeByUri(Uri uri){
		return super.delete(uri, null);
	}
	
	public boolean deleteNotice(int id){
		final Uri uri = Uri.parse("content://edugate.family/unsent_notice");
		// Matches the provider's row id; for example, id 4 gives _id=4.
		String where = "_id" + "=" + id;
		return super.delete(uri, where);
	}
	
	public boolean updateNoticeByUri(Uri uri, ContentValues values){
		return super.update(uri, values, null);
	}
	
	public boolean updateNotice(ContentValues values, int id){
		final Uri uri = Uri.parse("content://edugate.family/unsent_notice");
		String where = "_id" + "=" + id;
		return super.update(uri, values, where);
	}

}
