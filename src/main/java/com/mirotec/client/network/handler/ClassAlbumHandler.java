/*
 * Handles the reply for a class's album pictures. After fastjson parses the body, onSuccess
 * records the album total on the class row and may rewrite the album cache for classId.
 * onSuccessCallback then reports under code 1020. dataMode chooses the route. At zero or below,
 * the pictures land in local tables and listeners get only the error code. Above zero, only the
 * total is stored and the parsed data object is handed to the service directly.
 */
package com.mirotec.client.network.handler;

import android.content.ContentValues;
import android.text.TextUtils;

import com.mirotec.client.database.dao.ClassAlbumTable;
import com.mirotec.client.database.dao.ClassTable;
import com.mirotec.client.database.dao.PictureTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.AlbumPictureData;
import com.mirotec.client.framework.object.AlbumUserData;
import com.mirotec.client.framework.object.response.GetAlbumPicturesResponseData;
import com.mirotec.client.framework.object.teacher.ClassAlbumInfo;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 
 * 班级相册列表处理器
 * 
 */
public class ClassAlbumHandler extends BaseJsonHttpResponseHandler<GetAlbumPicturesResponseData> {

	private CommunicationService service;
	/**
	 * classId is concatenated into both SQL selections below. dataMode is compared against zero in
	 * both saveAlbumPictures and notifyCallback.
	 */
	private int classId;
	private int dataMode;

	public ClassAlbumHandler(CommunicationService service, int classId, int dataMode) {
		super(service);
		this.service = service;
		this.classId = classId;
		this.dataMode = dataMode;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler#onFailure(
	 * int, org.apache.http.Header[], java.lang.Throwable, java.lang.String,
	 * java.lang.Object)
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GetAlbumPicturesResponseData responseData) {
		handleFailure(statusCode, headers, throwable, rawJsonData, responseData);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler#onSuccess(
	 * int, org.apache.http.Header[], java.lang.String, java.lang.Object)
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, GetAlbumPicturesResponseData responseData) {
		saveAlbumPictures(statusCode, headers, rawJsonResponse, responseData);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler#
	 * onSuccessCallback(int, org.apache.http.Header[], java.lang.String,
	 * java.lang.Object)
	 */
	@Override
	public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonData, GetAlbumPicturesResponseData response) {
		notifyCallback(statusCode, headers, rawJsonData, response);
	}

	/**
	 * Delegates to parseData, so success and failure bodies are parsed alike.
	 */
	@Override
	protected GetAlbumPicturesResponseData parseResponse(String rawJsonData, boolean isFailure) {
		return parseData(rawJsonData, isFailure);
	}

	/**
	 * Runs only when err_code is 0 and data is non-null. class_album_num is updated whatever
	 * dataMode is. The album and picture tables are written only when dataMode <= 0 and the
	 * pictures list is non-null.
	 */
	public void saveAlbumPictures(int statusCode, Header[] headers, String rawJsonResponse, GetAlbumPicturesResponseData response) {

		if (response.getErr_code() == 0 && response.getData() != null) {
			ClassTable classTable = new ClassTable(service);
			ContentValues values = new ContentValues();
			// For classId 12, the selection reads class_id=12.
			String selection = "class_id=" + classId;
			// The stored count is the reply's total field, not the size of the pictures list.
			values.put("class_album_num", response.getData().getTotal());
			classTable.updateClass(values, selection);
			if (dataMode <= 0) {

				if (response.getData().getPictures() != null) {

					ClassAlbumTable classAlbumTable = new ClassAlbumTable(service);
					PictureTable pictureTable = new PictureTable(service);
					List<AlbumPictureData> albumPictures = response.getData().getPictures();

					List<ClassAlbumInfo> classAlbumList = new ArrayList<ClassAlbumInfo>();
					List<PictureInfo> pictureList = new ArrayList<PictureInfo>();

					String whereClause = "classalbum_class_id=" + classId;

					// Album rows for this class are deleted before the loop, so a non-null but
					// empty list clears the class album. Picture rows are inserted with no prior
					// delete here.
					classAlbumTable.deleteClassAlbum(whereClause);
					// Each entry yields one PictureInfo and one ClassAlbumInfo. The picture id is
					// written as the picture id, the album image id and the album id, which links
					// the two rows.
					for (int i = 0; i < albumPictures.size(); i++) {
						PictureInfo picture = new PictureInfo();
						ClassAlbumInfo classAlbum = new ClassAlbumInfo();

						AlbumPictureData albumPicture = albumPictures.get(i);
						// Every submitter field on the album row is read from this user object.
						AlbumUserData albumUser = albumPictures.get(i).getUser();

						picture.setPicture_id(albumPicture.getId());
						picture.setPicture_big_url(albumPicture.getBig());
						picture.setPicture_height(albumPicture.getHeight());
						picture.setPicture_middle_url(albumPicture.getMiddle());
						picture.setPicture_small_url(albumPicture.getSmall());
						picture.setPicture_submit_time(albumPicture.getTime());
						picture.setPicture_width(albumPicture.getWidth());
						pictureList.add(picture);
						
						classAlbum.setClassalbum_image_id(albumPicture.getId());
						classAlbum.setClassalbum_submiter_id(albumUser.getId());
						classAlbum.setClassalbum_submiter_mobile(albumUser.getMobile());
						classAlbum.setClassalbum_submiter_name(albumUser.getName());
						classAlbum.setClassalbum_submiter_nick(albumUser.getNick());
						classAlbum.setClassalbum_submiter_sex(albumUser.getSex());
						classAlbum.setClassAlbumClassId(classId);
						classAlbum.setClassAlbumComment(albumPicture.getWords());
						classAlbum.setClassAlbumId(albumPicture.getId());
						classAlbum.setClassalbum_submiter_logo(albumUser.getHead());
						classAlbum.setClassalbum_submiter_title(albumUser.getTitle());
						classAlbum.setClassalbum_can_edit(albumPicture.getCan_edit());
						classAlbum.setClassalbum_submit_time(albumPicture.getTime());
						classAlbum.setClassalbum_time_str(albumPicture.getTime_str());
						classAlbumList.add(classAlbum);

					}

					// Both batches are inserted once, after the loop, with album rows first.
					classAlbumTable.insertClassAlbums(classAlbumList);
					pictureTable.insertPictures(pictureList);

				}
			}

		}

	}

	/**
	 * Only dataMode > 0 with data present sends the parsed data through handleObjectResult. Every
	 * other case calls executeCallback with the err_code. For example, dataMode 0 with data gives
	 * executeCallback(1020, 0), and dataMode 2 gives handleObjectResult(1020, 0, data).
	 */
	public void notifyCallback(int statusCode, Header[] headers, String rawJsonResponse, GetAlbumPicturesResponseData response) {
		// With err_code 0 but null data, only completion is signalled.
		if (response.getErr_code() == 0) {
			if (response.getData() != null) {
				if (dataMode <= 0) {
					service.executeCallback(1020, response.getErr_code());
				} else {
					service.handleObjectResult(1020, response.getErr_code(), response.getData());
				}

			} else {
				service.executeCallback(1020, response.getErr_code());
			}

		} else {
			service.executeCallback(1020, response.getErr_code());
		}
	}

	/**
	 * When the raw body is null, a toast shows the server message or the network string, and 1008
	 * is reported. A non-null body is reported as -1 without a toast.
	 */
	public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GetAlbumPicturesResponseData response) {
		if (rawJsonData == null) {
			if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
				ToastHelper.showToast(service, response.getErr_msg());
			} else {
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}
			service.executeCallback(1020, 1008);
		} else {
			service.executeCallback(1020, -1);
		}

	}

	/**
	 * A plain fastjson parse of the body. isFailure is ignored.
	 */
	protected GetAlbumPicturesResponseData parseData(String rawJsonData, boolean isFailure) {
		return JSON.parseObject(rawJsonData, GetAlbumPicturesResponseData.class);
	}

}
