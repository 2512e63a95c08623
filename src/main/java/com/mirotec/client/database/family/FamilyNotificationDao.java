package com.mirotec.client.database.family;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirotec.client.database.dao.BaseTable;
import com.mirotec.client.framework.object.family.FamilyNotificationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝宝通知数据库
 */
public class FamilyNotificationDao extends BaseTable {

	public FamilyNotificationDao(Context context) {
		super(context);
	}

	/**
	 * The caller's where string is passed straight to BaseTable.query. The cursor is returned
	 * open, so closing it falls to the caller.
	 */
	public Cursor queryNotifications(String where) {
		return super.query(Uri.parse("content://edugate.family/notification"), where);
	}
	
	
	/**
	 * 获得宝宝的Id
	 * @param type 动态类型
	 */
	public ArrayList<Integer> getChildIdsByFromAndType(int fromId, int type) {
		// Duplicate child ids are kept, one per matching row, in cursor order.
		ArrayList<Integer> childIds = new ArrayList<Integer>();
		Cursor cursor = resolver.query(Uri.parse("content://edugate.family/notification"),
				null,
				"notification_from_id" + "=" + fromId
				+ " AND "+"notification_type"+"="+type,
				null, null);
		try {
			if(cursor == null || cursor.getCount() == 0) {
				// Returns null, not an empty list, when there is no cursor or no matching row, so
				// callers must check for null. The finally block still closes the cursor.
				return null;
			} else {
				while(cursor.moveToNext()) {
					
					childIds.add(cursor.getInt(cursor.getColumnIndex("notification_child_id")));
				}
			}
			
		} catch (Throwable e) {
			throw e;
		} finally {
			if(cursor != null) cursor.close();
			cursor = null;
		}
		return childIds;
	}
	
	/**
	 * 删除未读标记 
	 * @param childId 宝宝Id
	 * @param fromId 来自Id
	 * @param type 动态类型
	 */
	public void markAsRead(int childId, int fromId, int type) {
		// Only rows matching all three ids are cleared, so the same child's rows from other
		// senders or types stay unread. The update's result is ignored.
		String where = "notification_from_id" + "=" + fromId
				+ " AND "+"notification_child_id"+"="+childId
				+ " AND "+"notification_type"+"="+type;
		
		ContentValues values = new ContentValues();
		values.put("unread", 0);
		resolver.update(Uri.parse("content://edugate.family/notification"), values, where, null);
	}

	/**
	 * 获取未读数据
	 */
	public int getUnreadCount(int childId) {
		String where = "notification_child_id" +"="+childId;
		Cursor cursor = resolver.query(Uri.parse("content://edugate.family/notification"),
				null,
				where,
				null, null);
		
		// Sums the unread column rather than counting rows. Three rows with unread 1, 0 and 1 give
		// 2, and no rows give 0.
		int unreadCount = 0;
		try {
			if(cursor == null || cursor.getCount() == 0) {
				return unreadCount;
			} else {
				while(cursor.moveToNext()) {
					unreadCount += cursor.getInt(cursor.getColumnIndex("unread"));
				}
			}
		} catch (Throwable e) {
			throw e;
		} finally {
			if(cursor != null) cursor.close();
			cursor = null;
		}
		return unreadCount;
	}
	
	/**
	 * 根据宝宝Id从数据库取出提读音
	 */
	public boolean isSoundOn(int childId) {
		String where = "notification_from_id" +"="+childId;
		Cursor cursor = resolver.query(Uri.parse("content://edugate.family/notification"),
				null,
				where,
				null, null);
		
		try {
			// Defaults to true when nothing matches. Otherwise only the first row decides, because
			// the loop returns on its first pass: true just when notification_sound equals "open".
			if(cursor == null || cursor.getCount() == 0) {
				return true;
			} else {
				while(cursor.moveToNext()) {
					String isSoundOn = cursor.getString(cursor.getColumnIndex("notification_sound"));
					return isSoundOn.equals("open");
				}
			}
		} catch (Throwable e) {
			throw e;
		} finally {
			if(cursor != null) cursor.close();
			cursor = null;
		}
		// Reached only if the cursor reports rows but moveToNext fails at once, so the default
		// stays true.
		return true;
	}
	
	public boolean saveNotifications(List<FamilyNotificationInfo> notifications) {
		// The array is sized to the list and filled by index, so slot i holds
		// notifications.get(i). An empty list sends an empty array to bulkInsert.
		ContentValues[] values = new ContentValues[notifications.size()];
		
		for(int i=0;i<notifications.size();++i) {
			ContentValues value = new ContentValues();
			
			FamilyNotificationInfo notification = notifications.get(i);
			value.put("notification_logo", notification.getNotification_logo());
			value.put("notification_name", notification.getNotification_name());
			value.put("notification_child_id", notification.getNotification_child_id());
			value.put("notification_sound", notification.getNotification_sound());
			value.put("notification_type", notification.getNotification_type());
			value.put("notification_type_name", notification.getNotification_type_name());
			value.put("notification_label", notification.getNotification_label());
			value.put("notification_from_id", notification.getNotification_from_id());
			value.put("notification_words", notification.getNotification_words());
			value.put("notification_time", notification.getNotification_time());
			value.put("notification_time_str", notification.getNotification_time_str());
			value.put("notification_voice_id", notification.getNotification_voice_id());
			value.put("unread", notification.getUnread());
			value.put("class_id", notification.getClassId());
			value.put("child_id", notification.getChildId());
			value.put("mobile", notification.getMobile());
			values[i] = value;
		}
		
		return super.bulkInsert(Uri.parse("content://edugate.family/notification"), values);
	}

	/**
	 * 删除数据
	 */
	public boolean deleteNotifications(String where) {
		// The where string is passed to BaseTable.delete unchanged, and its boolean result is
		// returned.
		return super.delete(Uri.parse("content://edugate.family/notification"), where);
	}
	
	/**
	 * 更新数据库
	 */
	public boolean updateNotifications(ContentValues values, String where) {
		// The values and where clause are passed to BaseTable.update unchanged.
		return super.update(Uri.parse("content://edugate.family/notification"), values, where);
	}
}
