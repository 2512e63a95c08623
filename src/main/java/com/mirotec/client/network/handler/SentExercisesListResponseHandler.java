/*
 * Fetches one page of the sent-exercise list and mirrors it into ExercisesTable, VoiceTable and
 * PictureTable. On page 0, the current school's rows are cleared first. Before that, any
 * classes_data already cached per eid is saved so it can be put back on the rebuilt rows; later
 * pages only add rows. Each item's question voice and pictures become rows, and so do its answer's
 * voice and pictures when an answer is present. All of these are collected into shared lists and
 * inserted in one batch per table. The page data then goes to CommunicationService with 1098, or
 * only the err_code when the server refuses.
 */
package com.mirotec.client.network.handler;

import android.database.Cursor;
import android.text.TextUtils;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.dao.ExercisesTable;
import com.mirotec.client.database.dao.PictureTable;
import com.mirotec.client.database.dao.VoiceTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.AnswerInfo;
import com.mirotec.client.framework.object.ExercisesData;
import com.mirotec.client.framework.object.ExercisesInfo;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.response.GetSentExercisesListResponseData;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class SentExercisesListResponseHandler extends BaseJsonHttpResponseHandler<GetSentExercisesListResponseData> {

	private CommunicationService service;
	/**
	 * 0 marks the first page, which triggers the clear-and-rebuild in saveList.
	 */
	private int pageNo;
	private int schoolId;

	public SentExercisesListResponseHandler(CommunicationService service, int pageNo) {
		super(service);
		this.service = service;
		this.pageNo = pageNo;
		// Read once at construction, so the rows deleted and tagged belong to the target that was
		// current when the handler was built, even if the target changes before the reply.
		this.schoolId = EdugateApplication.getCurrentActionTarget();
	}

	@Override
	protected GetSentExercisesListResponseData parseResponse(String rawJsonData, boolean isFailure) {
		return JSON.parseObject(rawJsonData, GetSentExercisesListResponseData.class);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, GetSentExercisesListResponseData response) {
		notifySuccess(statusCode, headers, rawJsonResponse, response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, GetSentExercisesListResponseData response) {
		saveList(statusCode, headers, rawJsonResponse, response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GetSentExercisesListResponseData errorResponse) {
		handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
	}

	public void saveList(int statusCode, Header[] headers, String rawJsonResponse, GetSentExercisesListResponseData response) {
		// Only err_code 0 touches the tables.
		if(response.getErr_code() == 0) {
			ExercisesTable exercisesTable = new ExercisesTable(service);
			HashMap<Integer,String> classesDataMap = new HashMap<Integer, String>();
			List<ExercisesData> exercisesDataList = response.getData().getItems();

			// Later pages skip this block, so their classesDataMap stays empty and no cached
			// classes data is restored for them.
			if(pageNo == 0) {
				// save last classes
				Cursor cursor = exercisesTable.getAll();
				if(cursor != null && cursor.getCount() > 0) {
					while(cursor.moveToNext()) {
						int eid = cursor.getInt(cursor.getColumnIndex("eid"));
						String classesData = cursor.getString(cursor.getColumnIndex("classes_data"));
						if(!TextUtils.isEmpty(classesData)) {
							classesDataMap.put(eid, classesData);
						}
					}
				}
				// Closed even when it had no rows; a null cursor simply means nothing is carried
				// over.
				if(cursor != null) cursor.close();
				// Deleting only after the map is filled is what lets the cached classes data
				// survive the refresh.
				exercisesTable.deleteBySchoolId(schoolId);
			}

			// A null or empty item list on page 0 still leaves this school's rows deleted, with
			// nothing inserted.
			if(exercisesDataList != null && !exercisesDataList.isEmpty()) {
				VoiceTable voiceTable = new VoiceTable(service);
				PictureTable pictureTable = new PictureTable(service);
				List<ExercisesInfo> exercisesInfoList = new ArrayList<ExercisesInfo>();
				// Question and answer media share these two lists, so one batch insert per table
				// covers the whole page.
				List<VoiceInfo> voiceInfoList = new ArrayList<VoiceInfo>();
				List<PictureInfo> pictureInfoList = new ArrayList<PictureInfo>();
				for(ExercisesData data : exercisesDataList) {
					ExercisesInfo exercisesInfo = new ExercisesInfo();
					exercisesInfo.setId(data.getId());
					exercisesInfo.setExercisesId(data.getEid());
					exercisesInfo.setSchoolId(schoolId);
					exercisesInfo.setUserId(data.getUid());
					exercisesInfo.setCourse(data.getCourse());
					exercisesInfo.setCtime(data.getCtime());
					exercisesInfo.setMtime(data.getMtime());
					exercisesInfo.setEtype(data.getEtype());
					exercisesInfo.setEnums(data.getEnums());
					exercisesInfo.setReplyClose(data.getReply_close());
					exercisesInfo.setReplyCloseTime(data.getReply_close_ctime());
					exercisesInfo.setClassIds(data.getClass_ids());
					exercisesInfo.setPublishNum(data.getPublish_num());
					exercisesInfo.setReadNum(data.getRead_num());
					exercisesInfo.setReplyNum(data.getReply_num());
					exercisesInfo.setMarkingNum(data.getMarking_num());
					exercisesInfo.setStatus(data.getStatus());
                    exercisesInfo.setWords(data.getQuestion().getWords());
                    exercisesInfo.setCourseName(data.getCourse_name());
                    exercisesInfo.setUnread(data.getUnread());
                    exercisesInfo.setSms(data.getSms());
                    // A voice id of 0 or less means no voice: nothing is queued and voiceId is
                    // left unset.
                    if(data.getQuestion().getVoice() != null && data.getQuestion().getVoice().getId() > 0) {
                        VoiceInfo voiceInfo = new VoiceInfo();
                        voiceInfo.setVoice_id(data.getQuestion().getVoice().getId());
                        voiceInfo.setVoice_second(data.getQuestion().getVoice().getSecond());
                        voiceInfo.setVoice_url(data.getQuestion().getVoice().getUrl());
                        voiceInfoList.add(voiceInfo);
                        exercisesInfo.setVoiceId(data.getQuestion().getVoice().getId());
                    }
                    if(data.getQuestion().getPics() != null && !data.getQuestion().getPics().isEmpty()) {
                        String pids = "";
                        for(PictureData picture : data.getQuestion().getPics()) {
                            PictureInfo pictureInfo = new PictureInfo();
                            // Builds a comma-terminated id list, e.g. pictures 3 and 5 give
                            // "3,5,".
                            pids = pids + picture.getId() + ",";
                            pictureInfo.setPicture_id(picture.getId());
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
					// The answer is optional. When present, its voice object is both kept on
					// AnswerInfo and queued for VoiceTable.
					if(data.getAnswer() != null) {
						AnswerInfo answerInfo = new AnswerInfo();
						answerInfo.setAnswerWords(data.getAnswer().getWords());
						if(data.getAnswer().getVoice() != null && data.getAnswer().getVoice().getId() > 0) {
							VoiceInfo voiceInfo = new VoiceInfo();
							voiceInfo.setVoice_id(data.getAnswer().getVoice().getId());
							voiceInfo.setVoice_second(data.getAnswer().getVoice().getSecond());
							voiceInfo.setVoice_url(data.getAnswer().getVoice().getUrl());
							answerInfo.setAnswerVoice(voiceInfo);
							voiceInfoList.add(voiceInfo);
						}
						if(data.getAnswer().getPics() != null && !data.getAnswer().getPics().isEmpty()) {
							String pids = "";
							for(PictureData picture : data.getAnswer().getPics()) {
								PictureInfo pictureInfo = new PictureInfo();
								// Answer picture ids use the same trailing-comma form and are kept
								// apart from the question's pictureIds.
								pids = pids + picture.getId() + ",";
								pictureInfo.setPicture_id(picture.getId());
								pictureInfo.setPicture_small_url(picture.getSmall());
								pictureInfo.setPicture_middle_url(picture.getMiddle());
								pictureInfo.setPicture_big_url(picture.getBig());
								pictureInfo.setPicture_height(picture.getHeight());
								pictureInfo.setPicture_width(picture.getWidth());
								pictureInfo.setPicture_submit_time(picture.getTime());
								pictureInfoList.add(pictureInfo);
							}
							answerInfo.setAnswerPicIds(pids);
						}
						exercisesInfo.setAnswerInfo(answerInfo);
					}

					// Restores the classes data saved before the page-0 delete, e.g. a cached
					// value for eid 42 is carried onto the new eid 42 row.
					if(classesDataMap.containsKey(data.getEid())) {
						exercisesInfo.setClassesData(classesDataMap.get(data.getEid()));
					}
                    exercisesInfoList.add(exercisesInfo);
				}
                // Exercises go in first, then all voices, then all pictures gathered across the
                // page.
                exercisesTable.insertExercises(exercisesInfoList);
                voiceTable.insertVoices(voiceInfoList);
                pictureTable.insertPictures(pictureInfoList);
			}
		}
	}

	public void notifySuccess(int statusCode, Header[] headers, String rawJsonResponse, GetSentExercisesListResponseData response) {
		// Unlike the classes and detail handlers, this one still reports a non-zero err_code, as a
		// bare status with no data.
		if(response.getErr_code() == 0) {
			service.handleObjectResult(1098, response.getErr_code(), response.getData());
		} else {
			service.executeCallback(1098, response.getErr_code());
		}

	}

	public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GetSentExercisesListResponseData errorResponse) {
		// With no body, the parsed err_msg or the network-unavailable text is shown and 1008 is
		// reported. With a body, -1 is reported without a Toast.
		if (rawJsonData == null) {
			if(errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
				ToastHelper.showToast(service, errorResponse.getErr_msg());
			} else {
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}
			service.executeCallback(1098, 1008);
		} else {
			service.executeCallback(1098, -1);
		}
	}
}
