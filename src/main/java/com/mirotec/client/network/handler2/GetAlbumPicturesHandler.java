/*
 * Handles the response to a paged request for a class's album pictures, for the classId and
 * startIndex given at construction. The JSON body is parsed with fastjson into a
 * GetAlbumPicturesResponseData. On success, saveAlbumPictures writes the album total into the
 * class row and, for the first page only, replaces the class's stored album entries and adds their
 * pictures. notifySuccess reports to the CommunicationService under id 1020: for the first page
 * only the error code is passed on, while later pages are not stored and their data is handed to
 * the service instead. Failures report -1 or 1008 and may show a toast.
 */
package com.mirotec.client.network.handler2;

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

public class GetAlbumPicturesHandler extends BaseJsonHttpResponseHandler {
	private CommunicationService service;
	private int classId;
	/**
	 * Offset of the requested page; 0 or less marks the first page, which is the only page written
	 * to the album and picture tables.
	 */
	private int startIndex;

	public GetAlbumPicturesHandler(CommunicationService service, int classId, int startIndex) {
		super(service);
		this.service = service;
		this.classId = classId;
		this.startIndex = startIndex;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			String responseString, Object object) {
		handleAlbumFailure(statusCode, headers, throwable, responseString,
				(GetAlbumPicturesResponseData) object);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, Object response) {
		saveAlbumPictures(statusCode, headers, rawJsonResponse,
				(GetAlbumPicturesResponseData) response);

	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonData, Object response) {
		notifySuccess(statusCode, headers, rawJsonData,
				(GetAlbumPicturesResponseData) response);
	}

	@Override
	protected Object parseResponse(String rawJsonData,
			boolean isFailure) {
		return parseAlbumResponse(rawJsonData, isFailure);
	}
	
	/**
	 * Does nothing unless err_code is 0 and data is non-null.
	 */
	public void saveAlbumPictures(int statusCode, Header[] headers,
			String rawJsonResponse, GetAlbumPicturesResponseData response){
		if(response.getErr_code() == 0 && response.getData() != null){
			ClassTable ct= new ClassTable(service);
			ContentValues values = new ContentValues();
			// The where clause concatenates the int id, so class id 12 gives class_id=12.
			String where = "class_id=" + classId;
			// The server's total, not the page size, becomes the class's album count, and this
			// update runs for every successful page, not only the first.
			values.put("class_album_num", response.getData().getTotal());
			ct.updateClass(values, where);
			// Later pages (startIndex above 0) skip the block, leaving the stored album rows
			// untouched.
			if(startIndex <= 0 && response.getData().getPictures() != null){
				ClassAlbumTable classAlbumTable= new ClassAlbumTable(service);
				PictureTable pictureTable= new PictureTable(service);
				List<AlbumPictureData> albumPictureDataList= response.getData().getPictures();
				List<ClassAlbumInfo> classAlbumInfoList = new ArrayList<ClassAlbumInfo>();
				List<PictureInfo> pictureInfoList = new ArrayList<PictureInfo>();
				String classAlbumClause= "classalbum_class_id=" + classId;
				// Album rows for the class are deleted before the loop so the inserted list
				// replaces them; picture rows are only inserted, never deleted here.
				classAlbumTable.deleteClassAlbum(classAlbumClause);
				for(int i= 0; i < albumPictureDataList.size(); i++){
					PictureInfo pictureInfo = new PictureInfo();
					ClassAlbumInfo classAlbumInfo = new ClassAlbumInfo();
					AlbumPictureData  albumPictureData= albumPictureDataList.get(i);
					// Each picture must carry a user object, since getUser() is dereferenced below
					// without a check.
					AlbumUserData  albumUser= albumPictureDataList.get(i).getUser();
					pictureInfo.setPicture_id(albumPictureData.getId());
					pictureInfo.setPicture_big_url(albumPictureData.getBig());
					pictureInfo.setPicture_height(albumPictureData.getHeight());
					pictureInfo.setPicture_middle_url(albumPictureData.getMiddle());
					pictureInfo.setPicture_small_url(albumPictureData.getSmall());
					pictureInfo.setPicture_submit_time(albumPictureData.getTime());
					pictureInfo.setPicture_width(albumPictureData.getWidth());
					pictureInfoList.add(pictureInfo);
					// The picture id is used both as the image id and, further down, as the album
					// entry id, which ties each album row to its picture row.
					classAlbumInfo.setClassalbum_image_id(albumPictureData.getId());
					classAlbumInfo.setClassalbum_submiter_id(albumUser.getId());
					classAlbumInfo.setClassalbum_submiter_mobile(albumUser.getMobile());
					classAlbumInfo.setClassalbum_submiter_name(albumUser.getName());
					classAlbumInfo.setClassalbum_submiter_nick(albumUser.getNick());
					classAlbumInfo.setClassalbum_submiter_sex(albumUser.getSex());
					classAlbumInfo.setClassAlbumClassId(classId);
					classAlbumInfo.setClassAlbumComment(albumPictureData.getWords());
					classAlbumInfo.setClassAlbumId(albumPictureData.getId());
					classAlbumInfo.setClassalbum_submiter_logo(albumUser.getHead());
					classAlbumInfo.setClassalbum_submiter_title(albumUser.getTitle());
					classAlbumInfo.setClassalbum_can_edit(albumPictureData.getCan_edit());
					classAlbumInfo.setClassalbum_submit_time(albumPictureData.getTime());
					classAlbumInfo.setClassalbum_time_str(albumPictureData.getTime_str());
					classAlbumInfoList.add(classAlbumInfo);
				}
				// Each list is inserted in one call after the loop; an empty picture list still
				// leaves the class's album cleared by the delete above.
				classAlbumTable.insertClassAlbums(classAlbumInfoList);
				pictureTable.insertPictures(pictureInfoList);
			}
		}
	}
	
	/**
	 * Every path reports under id 1020; only a later page (startIndex above 0) with err_code 0 and
	 * non-null data passes the data object, and all other cases pass just the err_code.
	 */
	public void notifySuccess(int statusCode, Header[] headers,
			String rawJsonResponse, GetAlbumPicturesResponseData response){
		if(response.getErr_code() == 0){
			// When err_code is 0 but data is null, only completion is signalled.
			if (response.getData() != null){
				 if(startIndex <= 0){
					 service.executeCallback(1020, response.getErr_code());
				 }else{
					 service.handleObjectResult(1020,
						response.getErr_code(), response.getData());
				 }
			}else{
				service.executeCallback(1020, response.getErr_code());
			}
		}else{
			service.executeCallback(1020, response.getErr_code());
		}
	}
	
	/**
	 * When a raw body came back, the listener gets -1 and no toast appears. With no body, a toast
	 * shows the parsed err_msg if it is non-empty, otherwise the network-unavailable string, and
	 * the listener gets 1008.
	 */
	public void handleAlbumFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData, GetAlbumPicturesResponseData parsedResponse){
		if (rawJsonData != null) {
			service.executeCallback(1020, -1);
		} else {
			if (parsedResponse != null
					&& !TextUtils.isEmpty(parsedResponse.getErr_msg())) {
				ToastHelper.showToast(service, parsedResponse.getErr_msg());
			} else {
				ToastHelper
						.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}
			service.executeCallback(1020, 1008);
		}
	}

	/**
	 * isFailure is ignored, so success and failure bodies are parsed into the same type.
	 */
	protected GetAlbumPicturesResponseData parseAlbumResponse(String rawJsonData,
			boolean isFailure) {
		return JSON.parseObject(rawJsonData, GetAlbumPicturesResponseData.class);
	}

}
