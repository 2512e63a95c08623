package com.mirotec.client.database.family;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.database.dao.BaseTable;

public class UserDao extends BaseTable {

	public UserDao(Context context) {
		super(context);
	}
	
	/**
	 * Updates rows of the user table matching where. Values and where pass through unchanged.
	 */
	public boolean updateUser(ContentValues values, String where) {
		return super.update(Uri.parse("content://edugate.family/user"), values, where);
	}

}
