/*
 * Writes ContactInfo records into the contact content URI with a single bulk insert and returns
 * BaseTable's boolean result.
 */
package com.mirotec.client.database.family;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.database.dao.BaseTable;
import com.mirotec.client.framework.object.family.ContactInfo;

import java.util.List;

public class ContactTable extends BaseTable {

	public ContactTable(Context context) {
		super(context);
	}

	/**
	 * Builds one ContentValues per contact at the same index as in the list. The activation flag
	 * is stored under actived, which sits beside the contact_ prefixed columns. A null list throws
	 * NullPointerException at size().
	 */
	public boolean insertContacts(List<ContactInfo> infos) {
		boolean result = false;
		ContentValues contentValuesArray[] = new ContentValues[infos.size()];
		ContentValues cv;
		ContactInfo ci;
		for (int i = 0; i < infos.size(); i++) {
			ci = infos.get(i);
			cv = new ContentValues();

			cv.put("contact_id", ci.getContact_id());
			cv.put("contact_user_id",
					ci.getContact_user_id());
			cv.put("contact_class_id",
					ci.getContact_class_id());
			cv.put("contact_name",
					ci.getContact_name());
			cv.put("contact_mobile",
					ci.getContact_mobile());
			cv.put("contact_type",
					ci.getContact_type());
			cv.put("contact_logo",
					ci.getContact_logo());
			cv.put("contact_school_id",
					ci.getContact_school_id());

			cv.put("actived", ci.getActived());

			contentValuesArray[i] = cv;
		}
		result = super.bulkInsert(Uri.parse("content://edugate.family/contact"),
				contentValuesArray);

		return result;
	}
}
