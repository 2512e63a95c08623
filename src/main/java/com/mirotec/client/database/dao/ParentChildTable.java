/*
 * Writes one parent record to the parent_info content URI through the inherited insert helper:
 * uid, name, head and a children value. The children value is stored as a single column, not as
 * separate rows.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.ParentChildInfo;

public class ParentChildTable extends BaseTable {
	
	public ParentChildTable(Context context) {
		super(context);
	}
	
	public boolean insertParentChild(ParentChildInfo parentInfo) {
		ContentValues values=new ContentValues();
		values.put("uid", parentInfo.getUid());
		values.put("name", parentInfo.getName());
		values.put("head", parentInfo.getHead());
		values.put("children", parentInfo.getChildren());
		Uri insertUri=Uri.parse("content://edugate.family/parent_info");
		
		return super.insert(insertUri, values);
	}

}
