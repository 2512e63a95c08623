package com.mirotec.client.database.family;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirotec.client.database.dao.BaseTable;
import com.mirotec.client.framework.object.family.UnreadGrowTreeInfo;

import java.util.ArrayList;
import java.util.List;

public class UnsendTreeDao extends BaseTable {
	public UnsendTreeDao(Context context) {
		super(context);
	}
	
	/**
	 * Both insert paths share this, so they write the same 14 columns. The id column is never set
	 * here.
	 */
	private ContentValues toContentValues(UnreadGrowTreeInfo unreadGrowTreeInfo) {
		ContentValues value = new ContentValues();
		
		value.put("user_id", unreadGrowTreeInfo.getUser_id());
		value.put("user_logo", unreadGrowTreeInfo.getUser_logo());
		value.put("child_id", unreadGrowTreeInfo.getChild_id());
		value.put("forward", unreadGrowTreeInfo.getForward());
		value.put("latitude", unreadGrowTreeInfo.getLatitude());
		value.put("longitude", unreadGrowTreeInfo.getLongitude());
		value.put("picture_count", unreadGrowTreeInfo.getPicture_count());
		value.put("picture_name", unreadGrowTreeInfo.getPicture_name());
		value.put("picture_path", unreadGrowTreeInfo.getPicture_path());
		value.put("position", unreadGrowTreeInfo.getPosition());
		value.put("sending", unreadGrowTreeInfo.getSending());
		value.put("time", unreadGrowTreeInfo.getTime());
		value.put("verify", unreadGrowTreeInfo.getVerify());
		value.put("words", unreadGrowTreeInfo.getWords());
		
		return value;
	}
	
	public boolean saveUnsendTree(UnreadGrowTreeInfo unreadGrowTreeInfo) {
		ContentValues value = this.toContentValues(unreadGrowTreeInfo);
		return super.insert(Uri.parse("content://edugate.family/unsend_tree"), value);
	}
	
	/**
	 * 插入一条记录并返回其 id
	 */
	public int insertUnsendTree(UnreadGrowTreeInfo unreadGrowTreeInfo) {
		ContentValues value = this.toContentValues(unreadGrowTreeInfo);
		// The provider returns the new row's URI. Its last path segment is used as the rowid to
		// read the row back, because the method returns the row's id column, not the rowid.
		Uri insertUri = resolver.insert(Uri.parse("content://edugate.family/unsend_tree"), value);
		String id = insertUri.getLastPathSegment();
		String where = "rowid=" + id;
		Cursor cursor = resolver.query(Uri.parse("content://edugate.family/unsend_tree"), null, where, null, null);
		try {
			if(cursor == null || cursor.getCount() == 0) {
				// Returns 0 when the read-back finds no row. The cursor is closed in finally on
				// every path.
				return 0;
			} else {
				if(cursor.moveToNext()) {
					int idColumn = cursor.getColumnIndex("id");
					return cursor.getInt(idColumn);
				} else {
					return 0;
				}
			}
		} catch (Throwable e) {
			throw e;
		} finally {
			if(cursor != null) cursor.close();
			cursor = null;
		}
	}
	
	public boolean deleteUnsendTree(String where) {
		return super.delete(Uri.parse("content://edugate.family/unsend_tree"), where);
	}

	public boolean updateUnsendTree(ContentValues value, String where) {
		return super.update(Uri.parse("content://edugate.family/unsend_tree"), value, where);
	}

	public List<UnreadGrowTreeInfo> getUnsendTrees() {
		CurrentUserDao currentUserDao = new CurrentUserDao(context);
		// Scopes rows to the current user. If there is no status row, the id is -1 and the clause
		// reads user_id=-1. The IllegalArgumentException for several status rows propagates out of
		// this method.
		String where = "user_id" +"="+currentUserDao.getCurrentUserId();
		Cursor cursor = resolver.query(Uri.parse("content://edugate.family/unsend_tree"), null, where, null, null);
		try {
			if(cursor == null || cursor.getCount() == 0) {
				// Returns null, not an empty list, when no rows match.
				return null;
			} else {
				List<UnreadGrowTreeInfo> unsendTrees = new ArrayList<UnreadGrowTreeInfo>();
				while(cursor.moveToNext()) {
					UnreadGrowTreeInfo unreadGrowTreeInfo = new UnreadGrowTreeInfo();
					
					// Every column written by toContentValues is read back, plus id, so each
					// object can later be passed to setSending by id.
					unreadGrowTreeInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
					unreadGrowTreeInfo.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
					unreadGrowTreeInfo.setUser_logo(cursor.getString(cursor.getColumnIndex("user_logo")));
					unreadGrowTreeInfo.setChild_id(cursor.getInt(cursor.getColumnIndex("child_id")));
					unreadGrowTreeInfo.setForward(cursor.getInt(cursor.getColumnIndex("forward")));
					unreadGrowTreeInfo.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
					unreadGrowTreeInfo.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
					unreadGrowTreeInfo.setPicture_count(cursor.getInt(cursor.getColumnIndex("picture_count")));
					unreadGrowTreeInfo.setPicture_name(cursor.getString(cursor.getColumnIndex("picture_name")));
					unreadGrowTreeInfo.setPicture_path(cursor.getString(cursor.getColumnIndex("picture_path")));
					unreadGrowTreeInfo.setPosition(cursor.getString(cursor.getColumnIndex("position")));
					unreadGrowTreeInfo.setSending(cursor.getInt(cursor.getColumnIndex("sending")));
					unreadGrowTreeInfo.setTime(cursor.getString(cursor.getColumnIndex("time")));
					unreadGrowTreeInfo.setVerify(cursor.getString(cursor.getColumnIndex("verify")));
					unreadGrowTreeInfo.setWords(cursor.getString(cursor.getColumnIndex("words")));
					
					unsendTrees.add(unreadGrowTreeInfo);
				}
				
				return unsendTrees;
			}
		} catch (Throwable e) {
			throw e;
		} finally {
			if(cursor != null) cursor.close();
			cursor = null;
		}
	}
	
	/**
	 * Targets one row by its id column, the value insertUnsendTree returns. The update's result is
	 * ignored.
	 */
	public void setSending(int id, int sendingStatus) {
		ContentValues values = new ContentValues();
		String where = "id" +"="+id;
		values.put("sending", sendingStatus);
		this.updateUnsendTree(values, where);
	}
	
	/**
	 * 重置发送状态为 0
	 */
	public void resetSending() {
		// Queries every row for all users, not only the current one, and issues one update per row
		// setting sending to 0. With no rows, nothing is updated.
		Cursor cursor = resolver.query(Uri.parse("content://edugate.family/unsend_tree"), null, null, null, null);
		try {
			if(cursor == null || cursor.getCount() == 0) {
				return;
			} else {
				while(cursor.moveToNext()) {
					ContentValues value = new ContentValues();
					String where = "id" +"="+ cursor.getInt(cursor.getColumnIndex("id"));
					value.put("sending", 0);
					this.updateUnsendTree(value, where);
				}
			}
		} catch (Throwable e) {
			throw e;
		} finally {
			if(cursor != null) cursor.close();
		}
	}
}
