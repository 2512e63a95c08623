/*
 * Stores class zone posts one at a time under the provider's classzone URI and deletes them either
 * by class and post id or by a caller-built selection. The insert maps a ClassZoneInfo field by
 * field onto named columns and goes through BaseTable.insert, so success means the provider
 * returned a row URI.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.teacher.ClassZoneInfo;

public class ClassZoneTable extends BaseTable {

    public ClassZoneTable(Context context) {
        super(context);
    }


    // insert classzone
    public boolean insertClassZone(ClassZoneInfo item){
        ContentValues values = new ContentValues();

        values.put("classzone_area", item.getClassZoneArea());
        values.put("classzone_class_id", item.getClassZoneClassId());
        values.put("classzone_content", item.getClassZoneContent());
        values.put("classzone_id", item.getClassZoneId());
        values.put("classzone_image", item.getClassZoneImage());
        values.put("classzone_logo", item.getClassZoneLogo());
        values.put("classzone_submiter_id", item.getClassZoneSubmiterId());
        values.put("classzone_submiter_nick", item.getClassZoneSubmiterNick());
        values.put("classzone_submiter_sex", item.getClassZoneSubmiterSex());
        values.put("classzone_time", item.getClassZoneTime());
        values.put("classzone_time_str", item.getClasszone_time_str());
        values.put("classzone_type", item.getClassZoneType());
        values.put("classzone_logo", item.getClassZoneLogo());
        values.put("classzone_voice_id", item.getClasszone_void_id());
        values.put("can_edit", item.getCan_edit()) ;
        values.put("classzone_submiter_name", item.getClasszone_submiter_name());
        values.put("position", item.getPosition()) ;
        values.put("longitude", item.getLongitude()) ;

        // Latitude is stored under the column key latidude exactly as spelled, so any reader must
        // query that same name.
        values.put("latidude",item.getLatitude());

        Uri mUri = Uri.parse("content://edugate.family/classzone");
        return super.insert(mUri, values);
    }

    // delete classzone
    public boolean deleteClassZone(int class_id, int zone_id){
        String params = "classzone_class_id=" + class_id;
        params += " and classzone_id=" + zone_id;

        Uri mUri = Uri.parse("content://edugate.family/classzone");
        return super.delete(mUri, params);
    }

    // delete classzone
    public boolean deleteClassZones(String params){
        Uri mUri = Uri.parse("content://edugate.family/classzone");
        return super.delete(mUri, params);
    }
}
