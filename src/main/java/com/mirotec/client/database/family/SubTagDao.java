package com.mirotec.client.database.family;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.database.dao.BaseTable;
import com.mirotec.client.framework.object.family.SubTagInfo;

import java.util.List;

public class SubTagDao extends BaseTable {

	public SubTagDao(Context context) {
		super(context);
	}
	
	public boolean saveSubTags(List<SubTagInfo> subTags) {
		// The array order matches the input list. The need_* values are copied as the getters
		// return them, with no conversion.
		ContentValues[] values = new ContentValues[subTags.size()];
		
		for(int i=0;i<subTags.size();++i) {
			SubTagInfo subTag = subTags.get(i);
			ContentValues value = new ContentValues();
			
			value.put("id", subTag.getId());
			value.put("tag_id", subTag.getTag_id());
			value.put("name", subTag.getName());
			value.put("need_picture", subTag.getNeed_picture());
			value.put("need_voice", subTag.getNeed_voice());
			value.put("need_words", subTag.getNeed_words());
			
			values[i] = value;
		}
		
		return super.bulkInsert(Uri.parse("content://edugate.family/subtag"), values);
	}
}
