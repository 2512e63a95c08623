/*
 * Saves and clears discovery entries per child at the discovery content URI. Every inserted row
 * carries child_id, which is the one key deleteDiscoveries matches on.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.DiscoveryInfo;

import java.util.List;

public class DiscoveryTable extends BaseTable{
	public DiscoveryTable(Context context) {
		super(context);
	}
	
	/**
	 * Builds one ContentValues per entry, in list order, all sent in a single bulkInsert; a null
	 * list throws at size().
	 */
	public boolean insertDiscoveries(List<DiscoveryInfo> discoveryInfos)    {
		ContentValues[] valuesArray=new ContentValues[discoveryInfos.size()];
		for (int i=0; i<discoveryInfos.size(); i++) {
			ContentValues values=new ContentValues();
			DiscoveryInfo discoveryInfo=discoveryInfos.get(i);
			values.put("child_id", discoveryInfo.getChildId());
			values.put("type", discoveryInfo.getType());
			values.put("name", discoveryInfo.getName());
			values.put("icon", discoveryInfo.getIcon());
			values.put("url", discoveryInfo.getUrl());
			values.put("section", discoveryInfo.getSection());
			
			valuesArray[i]=values;
		}
		
		Uri insertUri=Uri.parse("content://edugate.family/discovery");
		return super.bulkInsert(insertUri, valuesArray);
	}
	
	public boolean deleteDiscoveries(int child_id) {
		Uri deleteUri=Uri.parse("content://edugate.family/discovery");
		// Removes every discovery row of the child, e.g. child_id=5 clears all of child 5's
		// entries.
		String selection="child_id=" + child_id;
		return super.delete(deleteUri, selection);
	}
}
