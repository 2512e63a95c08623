/*
 * Maps UserInfo objects to and from the user content URI. getUsers reads matching rows through the
 * inherited resolver and rebuilds each object column by column. Insert, delete and update go
 * through BaseTable helpers, and delete and update take where clauses built by the caller.
 */
package com.mirotec.client.database.family;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirotec.client.database.dao.BaseTable;
import com.mirotec.client.framework.object.teacher.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserTable2 extends BaseTable {

	public UserTable2(Context context) {
		super(context);
	}

	/**
	 * Returns null, not an empty list, when the cursor is null or has no rows, so callers must
	 * check for null. Otherwise it returns one UserInfo per row matching userId, in cursor order.
	 * The cursor is closed in finally.
	 */
	public List<UserInfo> getUsers(int userId) {
		List<UserInfo> userInfos = new ArrayList<UserInfo>();
		Uri url = Uri.parse("content://edugate.family/user");
		String where = "user_id=" + userId;

		Cursor cursor = resolver.query(url, null, where, null, null);
		try {
			if (cursor != null && cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					// Each column is found by name with getColumnIndex, so the provider's column
					// order does not matter. user_constellation, which insertUser writes, is not
					// read back here.
					UserInfo u = new UserInfo();
					u.setDeviceToken(cursor
							.getString(cursor
									.getColumnIndex("device_token")));
					u.setFirstLogin(cursor
							.getInt(cursor
									.getColumnIndex("first_login")));
					u.setUserBirthday(cursor
							.getString(cursor
									.getColumnIndex("user_birthday")));
					u.setUserId(cursor
							.getInt(cursor
									.getColumnIndex("user_id")));
					u.setUserMail(cursor
							.getString(cursor
									.getColumnIndex("user_mail")));
					u.setUserMobile(cursor
							.getString(cursor
									.getColumnIndex("user_mobile")));
					u.setUserName(cursor
							.getString(cursor
									.getColumnIndex("user_name")));
					u.setUserNick(cursor
							.getString(cursor
									.getColumnIndex("user_nick")));
					u.setUserPassword(cursor
							.getString(cursor
									.getColumnIndex("user_password")));
					u.setAbout_url(cursor.getString(cursor
							.getColumnIndex("about_url")));
					u.setIntro_url(cursor.getString(cursor
							.getColumnIndex("intro_url")));
					u.setUserSex(cursor
							.getInt(cursor
									.getColumnIndex("user_sex")));

					u.setFind_url(cursor.getString(cursor
							.getColumnIndex("find_url")));
					u.setVerify(cursor.getString(cursor
							.getColumnIndex("verify")));
					u.setUserPhoto(cursor.getString(cursor
							.getColumnIndex("user_photo")));
					u.setNew_find(cursor.getInt(cursor
							.getColumnIndex("new_find")));
					u.setHelp_url(cursor.getString(cursor
							.getColumnIndex("help_url")));
					u.setFaq_url(cursor.getString(cursor
							.getColumnIndex("faq_url")));
					// Every row whose user_id matches is added, so duplicate rows for one id come
					// back as separate entries.
					userInfos.add(u);
				}
			} else {
				return null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return userInfos;
	}

	/**
	 * Writes nineteen columns from ui as a single row, including user_constellation, and returns
	 * BaseTable's insert result.
	 */
	public boolean insertUser(UserInfo ui) {
		boolean result = false;
		ContentValues cv = new ContentValues();
		cv.put("user_id", ui.getUserId());
		cv.put("device_token", ui.getDeviceToken());
		cv.put("first_login", ui.getFirstLogin());
		cv.put("user_birthday", ui.getUserBirthday());
		cv.put("user_mail", ui.getUserMail());
		cv.put("user_mobile", ui.getUserMobile());
		cv.put("user_name", ui.getUserName());
		cv.put("user_nick", ui.getUserNick());
		cv.put("find_url", ui.getFind_url());
		cv.put("about_url", ui.getAbout_url());
		cv.put("intro_url", ui.getIntro_url());
		cv.put("user_password", ui.getUserPassword());
		cv.put("user_constellation", ui.getUser_constellation());
		cv.put("user_photo", ui.getUserPhoto());
		cv.put("user_sex", ui.getUserSex());
		cv.put("verify", ui.getVerify());
		cv.put("new_find", ui.getNew_find());
		cv.put("help_url", ui.getHelp_url());
		cv.put("faq_url", ui.getFaq_url());

		result = super.insert(Uri.parse("content://edugate.family/user"), cv);

		return result;
	}
	
	/**
	 * The caller's clause goes to BaseTable's delete unchanged, so it alone decides which user
	 * rows are removed.
	 */
	public boolean deleteUsers(String where){
		boolean result = false;
		Uri uri = Uri.parse("content://edugate.family/user");
		result = super.delete(uri, where);
		return result;
	}
	
	/**
	 * Both the values and the selection are supplied by the caller and forwarded as is.
	 */
	public boolean updateUser(ContentValues cv, String where) {
		boolean result = false;
		result = super.update(Uri.parse("content://edugate.family/user"), cv, where);
		return result;
	}
}
