/*
 * Reads and writes function and name pairs at the functionstype content URI through the inherited
 * query and bulkInsert helpers.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirotec.client.framework.object.FunctionsTypeData;

import java.util.List;

public class FunctionsTypeTable extends BaseTable {

	public FunctionsTypeTable(Context context) {
		super(context);
	}

	/**
	 * The selection passes through unchanged, so the caller writes the whole where clause. The
	 * returned cursor is not closed here, so the caller must close it.
	 */
	public Cursor queryFunctionsType(String selection) {
		Uri uri = Uri.parse("content://edugate.family/functionstype");
		return super.query(uri, selection);
	}
	
	/**
	 * Each entry becomes a row with only function and name, in list order, sent in a single
	 * bulkInsert; a null list throws at size().
	 */
	public boolean insertFunctionsTypes(List<FunctionsTypeData> functionsTypeDatas){
		ContentValues[] valuesArray=new ContentValues[functionsTypeDatas.size()];
		for(int i=0;i<functionsTypeDatas.size();i++){
			FunctionsTypeData functionsTypeData=functionsTypeDatas.get(i);
			ContentValues values = new ContentValues();
			values.put("function", functionsTypeData.getFunction());
			values.put("name", functionsTypeData.getName());
			valuesArray[i]=values;
		}
		Uri insertUri=Uri.parse("content://edugate.family/functionstype");
		return super.bulkInsert(insertUri, valuesArray);
	}
}
