/*
 * Stores the device id and token at the device content URI and reads the token back.
 * getDeviceToken looks only at the row whose id is 0, so it finds a token only if insertDevice
 * stored it with device id 0.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirotec.client.framework.object.teacher.DeviceInfo;

public class DeviceTable extends BaseTable{
	
	public DeviceTable(Context context) {
		super(context);
	}

	public boolean insertDevice(DeviceInfo deviceInfo) {
		ContentValues values=new ContentValues();
		values.put("id", deviceInfo.getDeviceId());
		values.put("device_token", deviceInfo.getDevice_token());
		Uri insertUri=Uri.parse("content://edugate.family/device");
		return super.insert(insertUri, values);
	}
	
	/**
	 * Passes straight to the BaseTable method with the same signature.
	 */
	@Override
	public boolean delete(Uri uri, String selection){
		return super.delete(uri, selection);
	}
	
	@Override
	public Cursor query(Uri uri, String selection) {
		return super.query(uri, selection);
	}
	
	public String getDeviceToken() {
		String device_token=null;
		Uri uri=Uri.parse("content://edugate.family/device");
		// Queries through the inherited resolver directly, not the base query helper, asking for
		// all columns of the row with id 0.
		Cursor cursor=resolver.query(uri, null, "id=0", null, null);
		try {
			// Returns null when there is no cursor, no rows, or the move fails; only the first
			// matching row is read.
			if (cursor!=null && cursor.getCount()!=0 && cursor.moveToNext()){
				device_token=cursor.getString(cursor.getColumnIndex("device_token"));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return device_token;
	}
}
