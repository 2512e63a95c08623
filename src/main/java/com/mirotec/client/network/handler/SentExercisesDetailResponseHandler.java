/*
 * Fetches the full detail of one sent exercise and rewrites its local copy. The reply's single
 * ExercisesData is mapped into an ExercisesInfo row for ExercisesTable2, and its question voice
 * and pictures are written to VoiceTable and PictureTable. The exercise's old row is deleted by
 * eid first, and so is each voice or picture about to be inserted, so a repeated fetch replaces
 * rows instead of adding copies. The parsed data is also passed to CommunicationService with 1099.
 * A transport failure reports 1099 with 1008 or -1, depending on whether a body arrived.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;

import com.mirotec.client.database.dao.ExercisesTable2;
import com.mirotec.client.database.dao.PictureTable;
import com.mirotec.client.database.dao.VoiceTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.ExercisesData;
import com.mirotec.client.framework.object.ExercisesInfo;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.response.GetSentExercisesDetailResponseData;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SentExercisesDetailResponseHandler extends
		BaseJsonHttpResponseHandler<GetSentExercisesDetailResponseData> {

	private CommunicationService service;
	/**
	 * Written into both the school and child fields of the stored exercise.
	 */
	private int childId;

	public SentExercisesDetailResponseHandler(CommunicationService service, int schoolId, int childId) {
		super(service);
		this.service = service;
		this.childId = childId;
	}

	@Override
	protected GetSentExercisesDetailResponseData parseResponse(String rawJsonData,
			boolean isFailure) {
		GetSentExercisesDetailResponseData responseData = JSON
				.parseObject(rawJsonData,
						GetSentExercisesDetailResponseData.class);
		return responseData;
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawJsonResponse, GetSentExercisesDetailResponseData response) {
		notifySuccess(statusCode, headers, rawJsonResponse, response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, GetSentExercisesDetailResponseData response) {
		saveDetail(statusCode, headers, rawJsonResponse, response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData,
			GetSentExercisesDetailResponseData errorResponse) {
		handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
	}

	public void saveDetail(int statusCode, Header[] headers, String rawJsonResponse, GetSentExercisesDetailResponseData response) {
		// All three checks must pass. A null response, a non-zero err_code or a missing data
		// object leaves the tables untouched.
		if(response != null && response.getErr_code() == 0
                && response.getData() != null) {
			ExercisesTable2 table = new ExercisesTable2(service);
			ExercisesData data = response.getData();
			// Clearing the old row by eid before the insert at the end keeps one row per exercise.
			table.deleteExerciseById(data.getEid());

			VoiceTable voiceTable = new VoiceTable(service);
			PictureTable pictureTable = new PictureTable(service);
            // Voices and pictures are collected here and written in one batch per table after the
            // exercise row.
            List<VoiceInfo> voiceInfoList = new ArrayList<VoiceInfo>();
            List<PictureInfo> pictureInfoList = new ArrayList<PictureInfo>();
            ExercisesInfo exercisesInfo = new ExercisesInfo();
			exercisesInfo.setExercisesId(data.getEid());
			exercisesInfo.setSchoolId(childId);
            exercisesInfo.setChildId(childId);
            exercisesInfo.setClassId(data.getClass_id());
            exercisesInfo.setClass_id(data.getClass_id());
			// ctime is split on spaces and only the first piece becomes date_time. A value with a
			// day part, a space and a time part keeps only the day part; a value without a space
			// is kept whole. The full ctime is stored separately below.
			String[] sections = data.getCtime().split(" ");
			Logger.getInstance().debug("GetSentExercisesDetailResponseHandler date=" + sections[0]);
			exercisesInfo.setDate_time(sections[0]);
            exercisesInfo.setCourse(data.getCourse());
            exercisesInfo.setS_answer(data.getS_answer());
            exercisesInfo.setMark_detail(data.getMark_detail());
            exercisesInfo.setUnread_t(data.getUnread_t());
            exercisesInfo.setUnread_s(data.getUnread_s());
            exercisesInfo.setStatus(data.getStatus());
            exercisesInfo.setCtime(data.getCtime());
            exercisesInfo.setMtime(data.getMtime());
            exercisesInfo.setS_answer_time(data.getS_answer_time());
            exercisesInfo.setEnums(data.getEnums());
            exercisesInfo.setEtype(data.getEtype());
            exercisesInfo.setReplyClose(data.getReply_close());
            exercisesInfo.setReplyCloseTime(data.getReply_close_ctime());
            exercisesInfo.setCourseName(data.getCourse_name());
            exercisesInfo.setWords(data.getQuestion().getWords());
            // A voice counts only when its id is above 0. Its old row is removed so the batch
            // insert does not duplicate it, and its id links the exercise to that row.
            if(data.getQuestion().getVoice() != null && data.getQuestion().getVoice().getId() > 0) {
                voiceTable.deleteVoice(data.getQuestion().getVoice().getId());
                VoiceInfo voiceInfo = new VoiceInfo();
                voiceInfo.setVoice_id(data.getQuestion().getVoice().getId());
                voiceInfo.setVoice_second(data.getQuestion().getVoice().getSecond());
                voiceInfo.setVoice_url(data.getQuestion().getVoice().getUrl());
                voiceInfoList.add(voiceInfo);
                exercisesInfo.setVoiceId(data.getQuestion().getVoice().getId());
            }
            if(data.getQuestion().getPics() != null && !data.getQuestion().getPics().isEmpty()) {
                // pids becomes a comma-terminated id list, e.g. pictures 7 and 9 give "7,9,". It
                // is stored on the exercise to point at the picture rows.
                String pids = "";
                for(PictureData picture : data.getQuestion().getPics()) {
                    PictureInfo pictureInfo = new PictureInfo();
                    pids = pids + picture.getId() + ",";
                    pictureInfo.setPicture_id(picture.getId());
                    // Each picture's old row is removed before the batch insert, as with the voice
                    // above.
                    pictureTable.deletePicture(picture.getId());
                    pictureInfo.setPicture_small_url(picture.getSmall());
                    pictureInfo.setPicture_middle_url(picture.getMiddle());
                    pictureInfo.setPicture_big_url(picture.getBig());
                    pictureInfo.setPicture_height(picture.getHeight());
                    pictureInfo.setPicture_width(picture.getWidth());
                    pictureInfo.setPicture_submit_time(picture.getTime());
                    pictureInfoList.add(pictureInfo);
                }
                exercisesInfo.setPictureIds(pids);
            }
            exercisesInfo.setIs_new(data.getIs_new());
            exercisesInfo.setTeacher_id(data.getTeacher().getId());
            exercisesInfo.setTeacher_name(data.getTeacher().getName());
            exercisesInfo.setTeacher_avatar(data.getTeacher().getAvatar());
            // Insert order is the exercise first, then its voices and pictures. Either list may be
            // empty when the question has no media.
            table.insertExercise(exercisesInfo);
            voiceTable.insertVoices(voiceInfoList);
            pictureTable.insertPictures(pictureInfoList);
		}
	}

	public void notifySuccess(int statusCode, Header[] headers, String rawJsonResponse, GetSentExercisesDetailResponseData response) {
		// Only err_code 0 is passed on; other codes produce no callback.
		if(response.getErr_code() == 0) {
			service.handleObjectResult(1099, response.getErr_code(), response.getData());
		}
	}

	public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GetSentExercisesDetailResponseData errorResponse) {
		// Same failure rule as the other handlers here. With no body, the parsed err_msg is shown
		// if present, otherwise the network-unavailable text, and 1008 is reported. With a body,
		// -1 is reported silently.
		if (rawJsonData == null) {
			if(errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
				ToastHelper.showToast(service, errorResponse.getErr_msg());
			} else {
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}
			service.executeCallback(1099, 1008);
		} else {
			service.executeCallback(1099, -1);
		}
	}
}
