package com.mirotec.client.database.family;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.database.dao.BaseTable;
import com.mirotec.client.framework.object.family.FamilyNotifyInfo;

public class FamilyNotifyDao extends BaseTable {

	public FamilyNotifyDao(Context context) {
		super(context);
	}
	
	public boolean saveNotify(FamilyNotifyInfo notify) {
		ContentValues values = new ContentValues();
		
		// Maps one object to one row. notify_video_id comes from getVideoId, and the user_*
		// columns come from the user getters. A new field needs a put here and a matching provider
		// column.
		values.put("notify_from_id", notify.getNotify_from_id());
		values.put("notify_from_logo", notify.getNotify_from_logo());
		values.put("notify_from_name", notify.getNotify_from_name());
		values.put("notify_from_type", notify.getNotify_from_type());
		values.put("notify_id", notify.getNotify_id());
		values.put("notify_child_id", notify.getNotify_child_id());
		values.put("notify_time", notify.getNotify_time());
		values.put("notify_time_str", notify.getNotify_time_str());
		values.put("notify_voice_id", notify.getNotify_voice_id());
		values.put("notify_video_id", notify.getVideoId());
		values.put("notify_words", notify.getNotify_words());
		values.put("notify_picture_ids", notify.getNotify_picture_ids());
		values.put("user_id", notify.getUserId());
		
		values.put("user_name", notify.getUserName());
		values.put("user_head", notify.getUserHead());
		values.put("user_sex", notify.getUserSex());
		values.put("user_mobile", notify.getUserMobile());
		
		return super.insert(Uri.parse("content://edugate.family/notify_item"), values);
	}
	
	/**
	 * The where clause is a raw SQL fragment from the caller, passed through unchanged.
	 */
	public boolean deleteNotify(String where) {
		return super.delete(Uri.parse("content://edugate.family/notify_item"), where);
	}
}
