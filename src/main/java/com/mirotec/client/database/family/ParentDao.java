package com.mirotec.client.database.family;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.database.dao.BaseTable;
import com.mirotec.client.framework.object.family.ParentInfo;

import java.util.List;

public class ParentDao extends BaseTable {

	public ParentDao(Context context) {
		super(context);
	}
	
	public boolean saveParents(List<ParentInfo> parents) {
		// The array is sized to the list and filled by index, so row i always holds
		// parents.get(i). An empty list produces an empty array. is_current_user is stored on each
		// row exactly as the getter returns it.
		ContentValues[] values = new ContentValues[parents.size()];
		
		for(int i=0;i<parents.size();++i) {
			ParentInfo parent = parents.get(i);
			
			ContentValues value = new ContentValues();
			
			value.put("parent_id", parent.getParent_id());
			value.put("parent_email", parent.getParent_email());
			value.put("parent_name", parent.getParent_name());
			value.put("is_current_user", parent.getIs_current_user());
			value.put("parent_birthday", parent.getParent_birthday());
			value.put("parent_logo", parent.getParent_logo());
			value.put("parent_sex", parent.getParent_sex());
			value.put("parent_telephone", parent.getParent_telephone());
			value.put("parent_tree_id", parent.getParent_tree_id());
			value.put("parent_type", parent.getParent_type());
			
			values[i] = value;
		}
		
		return super.bulkInsert(Uri.parse("content://edugate.family/parent"), values);
	}
}
