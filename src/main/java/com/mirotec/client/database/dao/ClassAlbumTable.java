/*
 * Stores class album entries as rows under the provider's classalbum URI and deletes them by a
 * selection the caller builds. insertClassAlbums copies fifteen fields of each ClassAlbumInfo into
 * its own ContentValues and sends the whole array through BaseTable.bulkInsert. Both methods
 * report success as a boolean derived from the provider's row count.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.teacher.ClassAlbumInfo;

import java.util.List;

public class ClassAlbumTable extends BaseTable {

    public ClassAlbumTable(Context context) {
        super(context);
    }

    // insert classalbums
    public boolean insertClassAlbums(List<ClassAlbumInfo> list){
        ContentValues[] values = new ContentValues[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ContentValues value = new ContentValues();

            ClassAlbumInfo item = list.get(i);
            value.put("classalbum_class_id", item.getClassAlbumClassId());
            value.put("classalbum_comment", item.getClassAlbumComment());
            value.put("classalbum_id", item.getClassAlbumId());
            value.put("classalbum_image_id", item.getClassalbum_image_id());
            value.put("classalbum_submiter_id", item.getClassalbum_submiter_id());
            value.put("classalbum_submiter_mobile", item.getClassalbum_submiter_mobile());
            value.put("classalbum_submiter_name", item.getClassalbum_submiter_name());
            value.put("classalbum_submiter_nick", item.getClassalbum_submiter_nick());
            value.put("classalbum_submiter_sex", item.getClassalbum_submiter_sex());
            value.put("classalbum_user_id", item.getClassAlbumUserId());
            value.put("classalbum_submiter_logo", item.getClassalbum_submiter_logo());
            value.put("classalbum_submiter_title", item.getClassalbum_submiter_title());
            value.put("classalbum_can_edit", item.getClassalbum_can_edit());
            value.put("classalbum_submit_time", item.getClassalbum_submit_time());
            value.put("classalbum_time_str", item.getClassalbum_time_str());

            values[i] = value;
        }

        Uri mUri = Uri.parse("content://edugate.family/classalbum");
        return super.bulkInsert(mUri, values);
    }

    // delete classalbum
    public boolean deleteClassAlbum(String params){
        Uri mUri = Uri.parse("content://edugate.family/classalbum");
        return super.delete(mUri, params);
    }


}
