package com.mirotec.client.database.family;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirotec.client.database.dao.BaseTable;

public class CurrentUserDao extends BaseTable {

	public CurrentUserDao(Context context) {
		super(context);
	}
	
	public int getCurrentUserId() {
		Cursor cursor = resolver.query(Uri.parse("content://edugate.family/status"), null, null, null, null);
		try {
			// Returns -1 when there is no cursor or no row, and throws IllegalArgumentException
			// when two or more rows exist. The finally block closes the cursor on every path.
			if(cursor==null || cursor.getCount()==0) {
				return -1;
			} else if(cursor.getCount()==1){
				int currentUserId = -1;
				while(cursor.moveToNext()) {
					currentUserId = cursor.getInt(cursor.getColumnIndex("current_user_id"));
				}
				return currentUserId;
			} else {
				throw new IllegalArgumentException("status table more than one case");
			}
		} catch (Throwable e) {
			throw e;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			cursor = null;
		}
	}
}
