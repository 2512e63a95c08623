/*
 * Manages parent rows at the parent content URI: single and bulk insert, query by a caller-built
 * selection, and update by a where clause. insertParent and insertParents fill the same seven
 * columns, so a stored parent row has the same shape whichever path wrote it.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirotec.client.framework.object.teacher.ParentInfo;

import java.util.List;

public class ParentTable extends BaseTable {
	
	public ParentTable(Context context) {
		super(context);
	}
	
	/**
	 * Keep this column list in step with insertParents, which writes the same set.
	 */
	public boolean insertParent(ParentInfo parent) {
		ContentValues values=new ContentValues();
		values.put("parent_id", parent.getParentId());
		values.put("parent_logo", parent.getParentLogo());
		values.put("parent_name", parent.getParentName());
		values.put("parent_telephone", parent.getParentTelephone());
		values.put("parent_type", parent.getParentType());
		values.put("parent_user_id", parent.getParentUserId());
		values.put("actived", parent.getActived());
		Uri insertUri=Uri.parse("content://edugate.family/parent");
		
		return super.insert(insertUri, values);
	}
	
	/**
	 * Returns the base query's cursor unclosed; the caller must close it.
	 */
	public Cursor queryParents(String selection) {
		Uri uri = Uri.parse("content://edugate.family/parent");
		return super.query(uri, selection);
	}
	
	/**
	 * Builds one ContentValues per parent, in list order, for a single bulkInsert; a null list
	 * throws at size().
	 */
	public boolean insertParents(List<ParentInfo> parentInfos) {
		ContentValues[] valuesArray=new ContentValues[parentInfos.size()];
		for (int i=0;i<parentInfos.size();i++){
			ParentInfo parent=parentInfos.get(i);
			ContentValues values=new ContentValues();
			values.put("parent_id", parent.getParentId());
			values.put("parent_logo", parent.getParentLogo());
			values.put("parent_name", parent.getParentName());
			values.put("parent_telephone", parent.getParentTelephone());
			values.put("parent_type", parent.getParentType());
			values.put("parent_user_id", parent.getParentUserId());
			values.put("actived", parent.getActived());
			valuesArray[i]=values;
		}		
		Uri insertUri=Uri.parse("content://edugate.family/parent");
		
		return super.bulkInsert(insertUri, valuesArray);
	}
	
	/**
	 * Applies the values to every row the where clause matches, e.g. parent_user_id=40 updates
	 * every parent row stored with user id 40.
	 */
	public boolean updateParents(ContentValues values,String where) {
		Uri updateuri=Uri.parse("content://edugate.family/parent");
		return super.update(updateuri, values, where);
	}
}
