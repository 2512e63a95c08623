/*
 * Handles the JSON reply to request 1098, a list of sent exercises for one child, class and date.
 * handleSuccess clears the stored exercises for the child and date held in schoolId and dateTime.
 * It then flattens each exercise into an ExercisesInfo row plus any question voice and pictures,
 * and inserts the three batches. notifySuccess passes the data object on under 1098 for err_code
 * 0, or the code alone otherwise. handleFailure reports 1008 after a toast when no raw body
 * arrived, or -1 when one did.
 */
package com.mirotec.client.network.handler2;

import android.text.TextUtils;

import com.mirotec.client.database.dao.VoiceTable;
import com.mirotec.client.database.dao.ExercisesTable2;
import com.mirotec.client.database.dao.PictureTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.ExercisesData;
import com.mirotec.client.framework.object.ExercisesInfo;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.response.family.GetSentExercisesListResponseData;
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

/**
 * Response handler for request 1098 <br/>
 */
public class SentExercisesListHandler extends BaseJsonHttpResponseHandler<GetSentExercisesListResponseData>
{
    private CommunicationService communicationService;

    /**
     * Holds the constructor's child_id. It is written as both the school id and the child id of
     * every stored exercise and, together with dateTime, selects the rows deleted before each
     * refresh.
     */
    private int schoolId;
    private int classId;
    /**
     * The date the request covered; it is stored on each row and used as the delete key, so rows
     * for other dates survive a refresh.
     */
    private String dateTime;


    public SentExercisesListHandler(CommunicationService service, int child_id,int class_id,String date_time)
    {
        super(service);
        communicationService = service;
        schoolId = child_id;
        classId = class_id;
        dateTime = date_time;

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,GetSentExercisesListResponseData getSentExercisesDetailResponseData)
    {
        handleFailure(statusCode, headers,throwable,rawJsonData, getSentExercisesDetailResponseData);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString,GetSentExercisesListResponseData response)
    {
        handleSuccess(statusCode, headers, responseString, response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers,String responseString, GetSentExercisesListResponseData response)
    {
        notifySuccess(statusCode, headers, responseString, response);
    }

    /**
     * Acts only when the reply exists and err_code is 0. The delete runs before the empty check,
     * so a reply with no items clears that child's exercises for dateTime and writes nothing.
     * Voices and pictures from all exercises go into shared lists and are inserted once, after the
     * exercises themselves.
     */
    public void handleSuccess(int statusCode, Header[] headers, String responseString, GetSentExercisesListResponseData getSentExercisesDetailResponseData) {
        if (getSentExercisesDetailResponseData!= null && getSentExercisesDetailResponseData.getErr_code() == 0)
        {
            ExercisesTable2 exercisesTable2 = new ExercisesTable2(communicationService);
            List<ExercisesData> exercisesDataList = getSentExercisesDetailResponseData.getData().getItems();
            exercisesTable2.deleteExercisesByChildDate(schoolId, dateTime);
            if (exercisesDataList == null || exercisesDataList.isEmpty()) {
                return;
            }
            VoiceTable voiceTable = new VoiceTable(communicationService);
            PictureTable pictureTable = new PictureTable(communicationService);
            List<ExercisesInfo> exercisesList = new ArrayList<ExercisesInfo>();
            List<VoiceInfo> voiceInfoList = new ArrayList<VoiceInfo>();
            List<PictureInfo> pictureList = new ArrayList<PictureInfo>();
            int i = 0;
            // Worked case: two exercises, the first with question voice id 7 and pictures 3 and 4,
            // the second with neither. They give two exercise rows, one voice row and two picture
            // rows. The first row gets voiceId 7 and pictureIds 3,4, while the second has neither
            // field set.
            for (ExercisesData exercisesData : exercisesDataList)
            {
                ExercisesInfo exercisesInfo = new ExercisesInfo();
                exercisesInfo.setExercisesId(exercisesData.getEid());
                exercisesInfo.setSchoolId(schoolId);
                exercisesInfo.setChildId(schoolId);
                // The class id goes into both the classId and the class_id fields of the row.
                exercisesInfo.setClassId(classId);
                exercisesInfo.setClass_id(classId);
                exercisesInfo.setDate_time(dateTime);
                exercisesInfo.setCourse(exercisesData.getCourse());
                exercisesInfo.setS_answer(exercisesData.getS_answer());
                exercisesInfo.setMark_detail(exercisesData.getMark_detail());
                exercisesInfo.setUnread_t(exercisesData.getUnread_t());
                exercisesInfo.setUnread_s(exercisesData.getUnread_s());
                exercisesInfo.setStatus(exercisesData.getStatus());
                exercisesInfo.setCtime(exercisesData.getCtime());
                exercisesInfo.setMtime(exercisesData.getMtime());
                exercisesInfo.setS_answer_time(exercisesData.getS_answer_time());
                exercisesInfo.setEnums(exercisesData.getEnums());
                exercisesInfo.setEtype(exercisesData.getEtype());
                exercisesInfo.setReplyClose(exercisesData.getReply_close());
                exercisesInfo.setReplyCloseTime(exercisesData.getReply_close_ctime());
                exercisesInfo.setCourseName(exercisesData.getCourse_name());
                exercisesInfo.setWords(exercisesData.getQuestion().getWords());

                // A voice is kept only when it is present with an id above zero; an id of 0 adds
                // no voice row and leaves the exercise without a voiceId.
                if (exercisesData.getQuestion().getVoice() != null && exercisesData.getQuestion().getVoice().getId() > 0)
                {
                    VoiceInfo voiceInfo = new VoiceInfo();
                    voiceInfo.setVoice_id(exercisesData.getQuestion().getVoice().getId());
                    voiceInfo.setVoice_second(exercisesData.getQuestion().getVoice().getSecond());
                    voiceInfo.setVoice_url(exercisesData.getQuestion().getVoice().getUrl());
                    voiceInfoList.add(voiceInfo);

                    exercisesInfo.setVoiceId(exercisesData.getQuestion().getVoice().getId());
                }

                if (exercisesData.getQuestion().getPics() != null && !exercisesData.getQuestion().getPics().isEmpty())
                {
                    // Ids are joined in list order, each followed by a comma, so ids 3 and 4 give
                    // 3,4, with a trailing comma.
                    String pictureIds = "";
                    for (PictureData pictureData : exercisesData.getQuestion().getPics())
                    {
                        PictureInfo pictureInfo = new PictureInfo();
                        pictureIds += pictureData.getId() + ","; // 将图片id拼接起来
                        pictureInfo.setPicture_id(pictureData.getId());
                        pictureInfo.setPicture_small_url(pictureData.getSmall());
                        pictureInfo.setPicture_middle_url(pictureData.getMiddle());
                        pictureInfo.setPicture_big_url(pictureData.getBig());
                        pictureInfo.setPicture_height(pictureData.getHeight());
                        pictureInfo.setPicture_width(pictureData.getWidth());
                        pictureInfo.setPicture_submit_time(pictureData.getTime());

                        pictureList.add(pictureInfo);
                    }
                    exercisesInfo.setPictureIds(pictureIds);
                }

                exercisesInfo.setIs_new(exercisesData.getIs_new());
                // The teacher's id, name and avatar are copied onto the row from the exercise's
                // teacher object.
                exercisesInfo.setTeacher_id(exercisesData.getTeacher().getId());
                exercisesInfo.setTeacher_name(exercisesData.getTeacher().getName());
                exercisesInfo.setTeacher_avatar(exercisesData.getTeacher().getAvatar());
                exercisesList.add(exercisesInfo);

                // Debug trace that counts processed exercises starting from 1.
                Logger.getInstance().debug("getSentExercisesDetailResponse i=" + (++i));
            }
            // Inserts run exercises first, then voices, then pictures, and each call gets the
            // whole batch.
            exercisesTable2.insertExercises(exercisesList);
            voiceTable.insertVoices(voiceInfoList);
            pictureTable.insertPictures(pictureList);
        }

    }

    /**
     * Sends the data under 1098 only when err_code is 0. A non-zero code sends nothing from here,
     * and a null response reports -1.
     */
    public void notifySuccess(int statusCode, Header[] headers, String responseString,GetSentExercisesListResponseData response)
    {
        if (response == null) {
            communicationService.executeCallback(1098, -1);
            return;
        }
        int error_code = response.getErr_code();
        if (error_code == 0) {
            // Only this branch hands the data object on, together with err_code 0.
            communicationService.handleObjectResult(1098, response.getErr_code(), response.getData());
        } else {
            // A non-zero err_code is sent as the callback code for 1098, with no data.
            communicationService.executeCallback(1098, error_code);
        }
    }

    public void handleFailure(int statusCode, Header[] headers,
                              Throwable throwable, String rawJsonData,
                              GetSentExercisesListResponseData getSentExercisesDetailResponseData) {
        // With no raw body, the toast shows err_msg when the parsed object has one, else the
        // network_not_avaliable string, and 1008 is reported. If a raw body is present, -1 is
        // reported without a toast.
        if (rawJsonData == null) {
            if (getSentExercisesDetailResponseData == null || TextUtils.isEmpty(getSentExercisesDetailResponseData.getErr_msg())) {
                ToastHelper.showToast(communicationService, communicationService.getResources()
                        .getString(R.string.network_not_avaliable));
            } else {
                ToastHelper.showToast(communicationService, getSentExercisesDetailResponseData.getErr_msg());
            }
            // 由自己产生的错误
            communicationService.executeCallback(1098,
                    1008);
        } else {
            communicationService.executeCallback(1098, -1);
        }
    }

    @Override
    protected GetSentExercisesListResponseData parseResponse(String rawJsonData,
                                                                   boolean isFailure) {
        // isFailure is ignored, so failed replies parse into the same class and their err_msg can
        // reach handleFailure.
        return parseSentExercises(rawJsonData, isFailure);
    }

    protected GetSentExercisesListResponseData parseSentExercises(
            String rawJsonData, boolean isFailure) {

        return JSON.parseObject(rawJsonData, GetSentExercisesListResponseData.class);
    }



}
