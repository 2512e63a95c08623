/*
 * Keeps one status row in the status content URI that names the current user and holds that user's
 * notification flags. getCurrentUserId is the read side that updateCurrentUserId and updateStatus
 * rely on to build their where clause. setCurrentUserId chooses between update, insert, or
 * clear-then-insert depending on how many rows exist. These methods call the inherited resolver
 * directly and turn its row counts into booleans.
 */
package com.mirotec.client.database.family;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirotec.client.database.dao.BaseTable;
import com.mirotec.client.framework.object.teacher.StatusInfo;

public class StatusTable2 extends BaseTable {

	public StatusTable2(Context context) {
		super(context);
	}

	/**
	 * Returns -1 when the query gives a null cursor or no rows. With several rows it throws
	 * IllegalArgumentException. With exactly one row it returns that row's current_user_id.
	 */
	public int getCurrentUserId() {
		Uri url = Uri.parse("content://edugate.family/status");
		Cursor cursor = resolver.query(url, null, null, null, null);
		try {
			if (cursor != null && cursor.getCount() != 0) {
				// The status table must hold exactly one row
				if (cursor.getCount() != 1) {
					throw new IllegalArgumentException(
							"status table more than one case");
				}
				while (cursor.moveToNext()) {
					return cursor
							.getInt(cursor
									.getColumnIndex("current_user_id"));
				}
			} else {
				return -1;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}

	/**
	 * With exactly one row, the id is changed in place through updateCurrentUserId. With several
	 * rows, all of them are cleared first. With none, or a null cursor, execution falls through to
	 * the fresh insert below. The result is true when that insert returns a non-null Uri.
	 */
	public boolean setCurrentUserId(int userId) {
		boolean result = false;
		Uri url = Uri.parse("content://edugate.family/status");
		Cursor cursor = this.resolver.query(url, null, null, null, null);
		try {
			if (cursor != null && cursor.getCount() == 1) {
				return result = updateCurrentUserId(userId);
			} else if (cursor != null && cursor.getCount() > 1) {
				// Drop the extra rows before inserting a single fresh one
				clearStatus();
			}
			ContentValues cv = new ContentValues();
			// status_id takes whatever value a newly constructed StatusInfo holds.
			StatusInfo si = new StatusInfo();
			cv.put("status_id", si.getStatusId());
			cv.put("current_user_id", userId);
			Uri uri = this.resolver.insert(url, cv);
			if (uri == null) {
				return result;
			} else {
				return true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Deletes every status row through a null selection. It reports true only when at least one
	 * row was removed, so an already empty table gives false.
	 */
	public boolean clearStatus() {
		boolean result = false;
		Uri url = Uri.parse("content://edugate.family/status");
		int count = resolver.delete(url, null, null);
		if (count > 0) {
			result = true;
		}
		return result;
	}

	public boolean updateCurrentUserId(int userId) {
		boolean result = false;
		// Matches on the previous id. For example, a current id of 5 and a userId of 9 produce the
		// clause current_user_id=5, and that row is set to 9. An empty table yields -1, nothing
		// matches and the method returns false. With more than one row, getCurrentUserId throws
		// before any update.
		int lastUserId = getCurrentUserId();
		Uri url = Uri.parse("content://edugate.family/status");
		ContentValues cv = new ContentValues();
		cv.put("current_user_id", userId);
		String where = "current_user_id="
				+ lastUserId;
		int count = resolver.update(url, cv, where, null);
		if (count > 0) {
			result = true;
		}

		return result;
	}

	public boolean updateStatus(ContentValues cv) {
		boolean result = false;
		// The target row is whichever one getCurrentUserId reports. The same -1 and multiple-row
		// cases as in updateCurrentUserId apply here.
		int userId = getCurrentUserId();
		Uri url = Uri.parse("content://edugate.family/status");
		String where = "current_user_id="
				+ userId;
		int count = resolver.update(url, cv, where, null);
		if (count > 0) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Writes sixteen flag and text columns from info into rows whose current_user_id equals the
	 * given id, without consulting getCurrentUserId. It returns false when no row carries that id.
	 */
	public boolean updateStatusInfo(StatusInfo info, int current_user_id) {
		boolean result = false;
		ContentValues cv = new ContentValues();
		cv.put("notice", info.getNotice());
		cv.put("new_class_feed",
				info.getNewClassFeed());
		cv.put("new_class_fc", info.getNewClassFc());
		cv.put("new_tree_feed",
				info.getNewTreeFeed());
		cv.put("new_tree_fc", info.getNewTreeFc());
		cv.put("found", info.getFound());
		cv.put("faq", info.getFaq());
		cv.put("new_class_record",
				info.getNewClassRecord());
		cv.put("around", info.getAround());
		cv.put("app_practice", info.getAppPractice());
		cv.put("app_leave", info.getAppLeave());
		cv.put("app_leave_str",
				info.getAppLeaveStr());
		cv.put("app_practice_str",
				info.getAppPracticeStr());
		cv.put("mission_msg", info.getMissionMsg());
		cv.put("app_exercises",
				info.getApp_exercises());
		cv.put("app_exercises_str",
				info.getApp_exercises_str());
		Uri url = Uri.parse("content://edugate.family/status");
		String where = "current_user_id="
				+ current_user_id;
		int count = resolver.update(url, cv, where, null);
		if (count > 0) {
			result = true;
		}

		return result;
	}
}
