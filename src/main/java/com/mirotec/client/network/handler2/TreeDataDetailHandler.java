/*
 * Handles the JSON reply to request 1069, a list of grow-tree entries for a school and child.
 * handleSuccess replaces the stored grow-tree rows for schoolId and childId. It writes each
 * entry's row at once together with that entry's favorites and comments, and collects pictures and
 * voices for insertion after the loop. notifySuccess and handleFailure both report through
 * handleObjectResult under 1069, with the data list for err_code 0 and null otherwise. Success and
 * failure bodies share one fastjson parse.
 */
package com.mirotec.client.network.handler2;

import android.text.TextUtils;

import com.mirotec.client.database.dao.PictureTable;
import com.mirotec.client.database.dao.TreeHouseCommentDao;
import com.mirotec.client.database.dao.TreeHouseFavoriteDao;
import com.mirotec.client.database.dao.VoiceTable;
import com.mirotec.client.database.family.GrowTreeTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.CommentContentData;
import com.mirotec.client.framework.object.CommentData;
import com.mirotec.client.framework.object.CommentInfo;
import com.mirotec.client.framework.object.CommentUserData;
import com.mirotec.client.framework.object.FavoriteData;
import com.mirotec.client.framework.object.FavoriteInfo;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.TreeData;
import com.mirotec.client.framework.object.family.GrowTreeInfo;
import com.mirotec.client.framework.object.response.family.TreeDataDetailResponseData;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Response handler for request 1069 <br/>
 */
public class TreeDataDetailHandler extends BaseJsonHttpResponseHandler<TreeDataDetailResponseData>
{
    private CommunicationService communicationService;

    /**
     * schoolId and childId select the grow-tree rows removed before new ones are written.
     */
    private int schoolId;
    private int childId;

    /**
     * Holds the result of deleteGrowTree for the latest non-empty reply; every write in
     * handleSuccess depends on it being true.
     */
    private boolean inserted;

    public TreeDataDetailHandler(CommunicationService service, int schoolId,int childId)
    {
        super(service);
        communicationService = service;
        this.schoolId = schoolId;
        this.childId = childId;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, TreeDataDetailResponseData response)
    {
        handleFailure(statusCode, headers, throwable, rawJsonData, response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString, TreeDataDetailResponseData response)
    {
        handleSuccess(statusCode, headers, responseString, response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String responseString, TreeDataDetailResponseData response)
    {
        notifySuccess(statusCode, headers, responseString, response);
    }

    /**
     * Acts for err_code 0 only. A null or empty data list returns before anything is deleted, so
     * the stored rows stay as they were.
     */
    public void handleSuccess(int statusCode, Header[] headers, String responseString, TreeDataDetailResponseData response)
    {
        if (response.getErr_code() == 0)
        {
            List<TreeData> datas = response.getData();
            if (datas != null)
            {
                // DB操作
                if (datas == null || datas.isEmpty())
                {
                    return;
                }

                GrowTreeTable growTreeTable = new GrowTreeTable(communicationService);
                // The delete result gates every write that follows: when it is false, no
                // grow-tree, favorite, comment, picture or voice rows are written for this reply.
                inserted = growTreeTable.deleteGrowTree(schoolId, childId);
                // 将每一条数据都展开，分别存入数据库
                if (inserted)
                {
                    PictureTable pictureTable = new PictureTable(communicationService);
                    VoiceTable voiceTable = new VoiceTable(communicationService);
                    TreeHouseFavoriteDao favoriteDao = new TreeHouseFavoriteDao(communicationService);
                    TreeHouseCommentDao commentDao = new TreeHouseCommentDao(communicationService);
                    // These two lists start null and are rebuilt per entry. They are reset to null
                    // after insertion, so an entry without favorites or comments does not insert
                    // the previous entry's lists again.
                    List<CommentInfo> commentInfoList = null;
                    List<FavoriteInfo> favoriteInfoList = null;
                    List<GrowTreeInfo> growTreeList = new ArrayList<GrowTreeInfo>();
                    List<PictureInfo> pictureInfoList = new ArrayList<PictureInfo>();
                    List<VoiceInfo> voiceInfoList = new ArrayList<VoiceInfo>();
                    // Worked case: entry A has pictures 5 and 6 and a voice, and entry B has no
                    // pictures. A gets image id 5,6, and B gets an empty string. After both
                    // grow-tree rows are in, one voice row and pictures 5 and 6 are inserted.
                    for (TreeData data : datas)
                    {
                        // data这是每一条信息
                        GrowTreeInfo growTreeInfo = new GrowTreeInfo();
                        growTreeInfo.setGrowtree_can_edit(data.getCan_edit());
                        growTreeInfo.setGrowtree_child_id(data.getChild_id());
                        growTreeInfo.setGrowtree_comment(data.getWords());
                        growTreeInfo.setGrowtree_id(data.getId());
                        // 拼接当前状态信息的图片Id
                        String image_id = "";
                        // Picture ids are joined in list order with a trailing comma; an entry
                        // with no picture list keeps the empty string rather than null.
                        if (data.getPictures() != null)
                        {
                            for (PictureData pictureData : data.getPictures())
                            {
                                // 插入图片表
                                PictureInfo pictureInfo = new PictureInfo();
                                pictureInfo.setPicture_big_url(pictureData.getBig());
                                pictureInfo.setPicture_height(pictureData.getHeight());
                                pictureInfo.setPicture_id(pictureData.getId());
                                pictureInfo.setPicture_middle_url(pictureData.getMiddle());
                                pictureInfo.setPicture_small_url(pictureData.getSmall());
                                pictureInfo.setPicture_width(pictureData.getWidth());
                                image_id += pictureInfo.getPicture_id() + ",";
                                pictureInfoList.add(pictureInfo);
                            }
                        }
                        growTreeInfo.setGrowtree_image_id(image_id);
                        growTreeInfo.setGrowtree_mark(data.getTag());
                        growTreeInfo.setGrowtree_submiter_id(data.getUser().getId());
                        growTreeInfo.setGrowtree_submiter_logo(data.getUser().getHead());
                        growTreeInfo.setGrowtree_submiter_relation(data.getUser().getRelation());
                        growTreeInfo.setGrowtree_submiter_time(data.getTime());
                        growTreeInfo.setGrowtree_time_ago(data.getTime_str());
                        growTreeInfo.setGrowtree_submiter_name(data.getUser().getName());
                        // A voice row is made only when both the voice and its url are present;
                        // otherwise the row gets no voice id.
                        if (data.getVoice() != null && (data.getVoice().getUrl() != null))
                        {
                            growTreeInfo.setGrowtree_voice_id(data.getVoice().getId());
                            // 插入到语音表
                            VoiceInfo voiceInfo = new VoiceInfo();
                            voiceInfo.setVoice_id(data.getVoice().getId());
                            voiceInfo.setVoice_second(data.getVoice().getSecond());
                            voiceInfo.setVoice_time(data.getVoice().getTime());
                            voiceInfo.setVoice_url(data.getVoice().getUrl());
                            voiceInfoList.add(voiceInfo);
                        }
                        growTreeInfo.setPosition(data.getPosition());
                        growTreeInfo.setLongitude(data.getLongitude());
                        growTreeInfo.setLatitude(data.getLatitude());
                        growTreeList.add(growTreeInfo);
                        // Each grow-tree row is inserted as soon as it is built, while pictures
                        // and voices wait for the batch inserts after the loop.
                        growTreeTable.insertGrowTree(growTreeInfo);
                        // Stored favorites and comments for this entry's id are cleared before its
                        // new lists go in, so an entry that now has none ends up with none stored.
                        favoriteDao.deleteFavoritesByUser(data.getId());
                        commentDao.deleteCommentsByFeed(data.getId());
                        // 收藏和评论列表
                        List<FavoriteData> favor_list = data.getFavor_list();
                        List<CommentData> comment_list = data.getComment_list();
                        if (favor_list != null && !favor_list.isEmpty())
                        {
                            favoriteInfoList = new ArrayList<FavoriteInfo>();
                            for (FavoriteData favoriteData : favor_list)
                            {
                                FavoriteInfo favoriteInfo = new FavoriteInfo();
                                // Each favorite records the entry id as its feed id, along with
                                // the favoriting user's id and head.
                                favoriteInfo.setFeed_id(data.getId());
                                favoriteInfo.setHead(favoriteData.getHead());
                                favoriteInfo.setUid(favoriteData.getId());
                                favoriteInfoList.add(favoriteInfo);
                            }
                        }
                        if (comment_list != null && !comment_list.isEmpty())
                        {
                            commentInfoList = new ArrayList<CommentInfo>();
                            for (CommentData commentData : comment_list)
                            {
                                CommentInfo commentInfo = new CommentInfo();
                                // Each comment's id, content, target and time come from its
                                // comment object, and its author comes from its user object.
                                CommentContentData commentContentData = commentData.getComment();
                                CommentUserData commentUserData = commentData.getUser();
                                commentInfo.setFeed_id(data.getId());
                                commentInfo.setComment_id(commentContentData.getId());
                                commentInfo.setContent(commentContentData.getContent());
                                commentInfo.setTo_user(commentContentData.getTo_user());
                                commentInfo.setCtime(commentContentData.getCtime());
                                commentInfo.setUid(commentUserData.getId());
                                commentInfo.setName(commentUserData.getName());
                                commentInfo.setHead(commentUserData.getHead());
                                commentInfoList.add(commentInfo);
                            }
                        }
                        if (favoriteInfoList != null)
                        {
                            favoriteDao.insertFavorites(favoriteInfoList);
                            favoriteInfoList = null;
                        }
                        if (commentInfoList != null)
                        {
                            commentDao.insertComments(commentInfoList);
                            commentInfoList = null;
                        }
                    }
                    // Pictures and then voices from every entry are inserted once, after all
                    // grow-tree rows.
                    pictureTable.insertPictures(pictureInfoList);
                    voiceTable.insertVoices(voiceInfoList);
                }
            }
        }
    }

    public void notifySuccess(int statusCode, Header[] headers, String responseString, TreeDataDetailResponseData response)
    {
        // err_code 0 passes the data list, and any other code is passed on with null data.
        if (response.getErr_code() == 0)
        {
            communicationService.handleObjectResult(1069, response.getErr_code(), response.getData());
        }
        else
        {
            communicationService.handleObjectResult(1069, response.getErr_code(), null);
        }
    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, TreeDataDetailResponseData response)
    {
        // With no raw body, the toast shows err_msg when present, otherwise network_not_avaliable,
        // and 1008 is reported. With a raw body, -1 is reported without a toast. Both go through
        // handleObjectResult with null data.
        if (rawJsonData == null)
        {
            if (response == null || TextUtils.isEmpty(response.getErr_msg()))
            {
                ToastHelper.showToast(communicationService, communicationService.getResources().getString(R.string.network_not_avaliable));
            }
            else
            {
                ToastHelper.showToast(communicationService, response.getErr_msg());
            }
            // 由自己产生的错误
            communicationService.handleObjectResult(1069, 1008, null);
        }
        else
        {
            communicationService.handleObjectResult(1069, -1, null);
        }
    }

    @Override
    protected TreeDataDetailResponseData parseResponse(String rawJsonData, boolean isFailure)
    {
        // isFailure is ignored; failed bodies parse into the same class, so handleFailure can read
        // err_msg.
        return parseTreeDataDetail(rawJsonData, isFailure);
    }

    protected TreeDataDetailResponseData parseTreeDataDetail(String rawJsonData, boolean isFailure)
    {
        return JSON.parseObject(rawJsonData, TreeDataDetailResponseData.class);
    }
}
