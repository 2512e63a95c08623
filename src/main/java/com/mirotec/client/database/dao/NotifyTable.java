/*
 * Saves one notify item at a time to the notify_item content URI and deletes items by a
 * caller-built selection. Each row joins the notify's own fields, its sender's notify_from_*
 * fields and a user's user_* fields, so one row holds the notify together with its user data.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.teacher.NotifyInfo;

public class NotifyTable extends BaseTable {
	
	public NotifyTable(Context context) {
		super(context);
	}
	
	/**
	 * Unlike the bulk-insert tables, this writes a single row and returns the inherited insert
	 * helper's result. getVideoId maps to notify_video_id, and the getUser* getters fill the user_
	 * columns.
	 */
	public boolean insertNotify(NotifyInfo notifyInfo) {
		ContentValues values = new ContentValues();
		values.put("notify_from_id", notifyInfo.getNotify_from_id());
		values.put("notify_from_logo", notifyInfo.getNotify_from_logo());
		values.put("notify_from_name", notifyInfo.getNotify_from_name());
		values.put("notify_from_type", notifyInfo.getNotify_from_type());
		values.put("notify_label", notifyInfo.getNotify_label());
		values.put("notify_type_name", notifyInfo.getNotify_type_name());
		values.put("notify_id", notifyInfo.getNotify_id());
		values.put("notify_school_id", notifyInfo.getNotify_school_id());
		values.put("notify_time", notifyInfo.getNotify_time());
		values.put("notify_time_str", notifyInfo.getNotify_time_str());
		values.put("notify_voice_id", notifyInfo.getNotify_voice_id());
		values.put("notify_video_id", notifyInfo.getVideoId());
		values.put("notify_picture_ids", notifyInfo.getNotify_picture_ids());
		values.put("notify_words", notifyInfo.getNotify_words());
		values.put("user_id", notifyInfo.getUserId());
		values.put("user_name", notifyInfo.getUserName());
		values.put("user_head", notifyInfo.getUserHead());
		values.put("user_sex", notifyInfo.getUserSex());
		values.put("user_mobile", notifyInfo.getUserMobile());
		Uri insertUri=Uri.parse("content://edugate.family/notify_item");
		
		return super.insert(insertUri, values);
	}
	
	/**
	 * The selection passes through unchanged, so the caller writes the whole where clause.
	 */
	public boolean deleteNotify(String selection) {
		Uri deleteUri=Uri.parse("content://edugate.family/notify_item");
		return super.delete(deleteUri, selection);
	}
}
