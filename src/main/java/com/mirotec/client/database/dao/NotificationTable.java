/*
 * Holds notification summary rows at the notification content URI, with query, insert, update and
 * delete, plus an unread total per school. Query, delete and update pass caller-built selections
 * to the inherited helpers, while countUnread reads the rows itself. countUnread depends on the
 * unread column, which insertNotifications fills from getUnread and updateNotifications can
 * change.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirotec.client.framework.object.teacher.NotificationInfo;

import java.util.List;

public class NotificationTable extends BaseTable {
	
	public NotificationTable(Context context) {
		super(context);
	}
	
	/**
	 * Returns the base query's cursor unclosed; the caller must close it.
	 */
	public Cursor queryNotifications(String selection) {
		Uri uri=Uri.parse("content://edugate.family/notification");
		return super.query(uri, selection);
	}
	
	/**
	 * Sums the unread column over every row of the school rather than counting rows: rows with
	 * unread 2, 0 and 3 give 5. Returns 0 when the query yields no cursor or no rows.
	 */
	public int countUnread(int school_id) {
		int count=0;
		Uri uri=Uri.parse("content://edugate.family/notification");
		String selection="notification_school_id=" + school_id;
		// Queries through the inherited resolver with all columns, and the unread column index is
		// looked up by name for each row.
		Cursor cursor = resolver.query(uri, null, selection, null, null);
		try {
			if (cursor!=null && cursor.getCount()!=0) {
				while(cursor.moveToNext()){
					count += cursor.getInt(cursor.getColumnIndex("unread"));
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return count;
	}

	/**
	 * Builds one ContentValues per notification, in list order, and sends them in a single
	 * bulkInsert; a null list throws at size().
	 */
	public boolean insertNotifications(List<NotificationInfo> notificationInfos) {
		ContentValues[] valuesArray=new ContentValues[notificationInfos.size()];
		for (int i=0; i<notificationInfos.size(); i++) {
			ContentValues values=new ContentValues();
			NotificationInfo notificationInfo=notificationInfos.get(i);
			values.put("notification_logo", notificationInfo.getNotification_logo());
			values.put("notification_name", notificationInfo.getNotification_name());
			values.put("notification_school_id", notificationInfo.getNotification_school_id());
			values.put("notification_sound", notificationInfo.getNotification_sound());
			values.put("notification_type", notificationInfo.getNotification_type());
			values.put("notification_from_id", notificationInfo.getNotification_from_id());
			values.put("notification_words", notificationInfo.getNotification_words());
			values.put("notification_time", notificationInfo.getNotification_time());
			values.put("notification_time_str", notificationInfo.getNotification_time_str());
			values.put("notification_voice_id", notificationInfo.getNotification_voice_id());
			values.put("unread", notificationInfo.getUnread());
			values.put("class_id", notificationInfo.getClassId());
			values.put("child_id", notificationInfo.getChildId());
			values.put("mobile", notificationInfo.getMobile());
			
			valuesArray[i]=values;
		}
		
		Uri insertUri=Uri.parse("content://edugate.family/notification");
		return super.bulkInsert(insertUri, valuesArray);
	}
	
	public boolean deleteNotifications(String selection) {
		Uri deleteUri=Uri.parse("content://edugate.family/notification");
		return super.delete(deleteUri, selection);
	}
	
	/**
	 * Applies the values to every row the selection matches. For example, setting unread to 0 on
	 * all rows of one school makes countUnread return 0 for that school.
	 */
	public boolean updateNotifications(ContentValues values,String selection) {
		Uri updateUri=Uri.parse("content://edugate.family/notification");
		return super.update(updateUri, values, selection);
	}
}
