package com.mirotec.client.database.family;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.database.dao.BaseTable;
import com.mirotec.client.framework.object.family.SchoolInfo;

import java.util.List;

public class SchoolDao extends BaseTable {

	public SchoolDao(Context context) {
		super(context);
	}
	
	public boolean saveSchools(List<SchoolInfo> schools) {
		// Slot i is filled from schools.get(i), and an empty list sends an empty array to
		// bulkInsert.
		ContentValues[] values = new ContentValues[schools.size()];
		
		for(int i=0;i<schools.size();++i) {
			SchoolInfo school = schools.get(i);
			ContentValues value = new ContentValues();
			
			value.put("school_id", school.getSchool_id());
			value.put("school_logo", school.getSchool_logo());
			value.put("school_name", school.getSchool_name());
			
			values[i] = value;
		}
		
		return super.bulkInsert(Uri.parse("content://edugate.family/school"), values);
	}
}
