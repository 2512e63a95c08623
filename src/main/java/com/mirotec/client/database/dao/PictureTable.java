/*
 * Stores picture records as rows under the pictures content URI and removes them by picture id.
 * Both methods build their ContentValues or where clause locally and hand the write to the
 * BaseTable helpers, so calls share no state.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.teacher.PictureInfo;

import java.util.List;

public class PictureTable extends BaseTable {

	public PictureTable(Context context) {
		super(context);
	}

	/**
	 * Builds one ContentValues per PictureInfo at the same index as in the list and sends the
	 * whole array in a single bulkInsert call. A null list throws NullPointerException at size().
	 */
	public boolean insertPictures(List<PictureInfo> infos) {
		boolean result = false;
		ContentValues contentValuesArray[] = new ContentValues[infos.size()];
		ContentValues cv;
		PictureInfo pi;
		for (int i = 0; i < infos.size(); i++) {
			cv = new ContentValues();
			pi = infos.get(i);
			cv.put("picture_big_url",
					pi.getPicture_big_url());
			cv.put("picture_height",
					pi.getPicture_height());
			cv.put("picture_id",
					pi.getPicture_id());
			cv.put("picture_middle_url",
					pi.getPicture_middle_url());
			cv.put("picture_small_url",
					pi.getPicture_small_url());
			cv.put("picture_submit_time",
					pi.getPicture_submit_time());
			cv.put("picture_width",
					pi.getPicture_width());
			contentValuesArray[i] = cv;
		}

		result = super.bulkInsert(Uri.parse("content://edugate.family/pictures"),
				contentValuesArray);

		return result;
	}
	
	public boolean deletePicture(int pictureId){
		boolean result = false;
		// Example: a pictureId of 42 gives the clause picture_id=42.
		String where = "picture_id=" + pictureId;
		result = super.delete(Uri.parse("content://edugate.family/pictures"), where);
		return result;
	}
}
