/*
 * Copies a list of sub-function types into the subfunctionstype table of the edugate.family
 * provider, one row per entry holding its function and name, and writes them all in a single
 * bulkInsert call through BaseTable.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.SubFunctionsTypeData;

import java.util.List;

public class SubFunctionsTypeDao extends BaseTable {

	public SubFunctionsTypeDao(Context context) {
		super(context);
	}

	public boolean insertSubFunctionsTypes(List<SubFunctionsTypeData> types) {
		ContentValues[] arrayValues = new ContentValues[types.size()];
		for (int i = 0; i < types.size(); i++) {
			SubFunctionsTypeData type = types.get(i);
			ContentValues values = new ContentValues();
			values.put("function",
					type.getFunction());
			values.put("name",
					type.getName());
			arrayValues[i] = values;
		}
		final Uri uri = Uri.parse("content://edugate.family/subfunctionstype");
		return super.bulkInsert(uri, arrayValues);
	}

}
