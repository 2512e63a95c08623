package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.teacher.VoiceInfo;

import java.util.List;

public class VoiceTable extends BaseTable {


    public VoiceTable(Context context) {
        super(context);
    }


    /**
     * insert voice; inserts one row through the content provider
     *
     * @param voice
     * @return boolean
     */
    public boolean insertVoice(VoiceInfo voice){
        // Returns false when the provider returns no row Uri.
        ContentValues values = new ContentValues();
        values.put("voice_id", voice.getVoice_id());
        values.put("voice_second", voice.getVoice_second());
        values.put("voice_url", voice.getVoice_url());
        values.put("voice_time",voice.getVoice_time());

        Uri mUri = Uri.parse("content://edugate.family/voice");
        return super.insert(mUri, values);
    }



    /**
     * bulk insert voices; inserts several rows through the content provider
     *
     * @param list
     * @return boolean
     */
    public boolean insertVoices(List<VoiceInfo> list){
        // Builds one row per voice, in list order. Returns true only when the provider reports at
        // least one inserted row.
        ContentValues[] values = new ContentValues[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ContentValues value = new ContentValues();

            VoiceInfo voice  = list.get(i);
            value.put("voice_id", voice.getVoice_id());
            value.put("voice_second", voice.getVoice_second());
            value.put("voice_url", voice.getVoice_url());
            value.put("voice_time", voice.getVoice_time());

            values[i] = value;
        }

        Uri mUri = Uri.parse("content://edugate.family/voice");
        return super.bulkInsert(mUri, values);
    }




    /**
     * delete voice; deletes the rows with the given voice id
     *
     * @param params
     * @return boolean
     */
    public boolean deleteVoice(int params){
        Uri mUri = Uri.parse("content://edugate.family/voice");
        // The int is appended as a number, so the clause matches every row carrying this voice_id.
        return super.delete(mUri, "voice_id=" + params);
    }



}
