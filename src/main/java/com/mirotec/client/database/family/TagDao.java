/*
 * Writes a list of tags through the family tag content URI in a single bulk insert, mapping each
 * TagInfo's id, user id and name to columns of the same names.
 */
package com.mirotec.client.database.family;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.database.dao.BaseTable;
import com.mirotec.client.framework.object.family.TagInfo;

import java.util.List;

public class TagDao extends BaseTable {

	public TagDao(Context context) {
		super(context);
	}

	public boolean saveTags(List<TagInfo> tags) {
		// The array is sized to the list, so an empty list passes a zero-length array on to
		// bulkInsert, and a null list throws before anything is written.
		ContentValues[] values = new ContentValues[tags.size()];

		for(int i=0;i<tags.size();++i) {
			TagInfo tag = tags.get(i);
			ContentValues value = new ContentValues();

			value.put("id", tag.getId());
			value.put("user_id", tag.getUser_id());
			value.put("name", tag.getName());

			values[i] = value;
		}

		return super.bulkInsert(Uri.parse("content://edugate.family/tag"), values);
	}
}
