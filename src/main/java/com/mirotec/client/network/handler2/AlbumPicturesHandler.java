/*
 * Handles the JSON reply to request 1033, which lists a child's album pictures. fastjson parses
 * the reply into GetAlbumPicturesResponseData. On success, handleSuccess writes the album total
 * into the child row and, when mode is zero or less, replaces that child's stored album rows and
 * adds their pictures. notifySuccess then reports under 1033 either the bare code or the data
 * object. On failure, handleFailure shows a toast and reports 1008 when no raw body arrived, or
 * reports -1 when one did.
 */
package com.mirotec.client.network.handler2;

import android.content.ContentValues;
import android.text.TextUtils;

import com.mirotec.client.database.dao.PictureTable;
import com.mirotec.client.database.family.ChildTable;
import com.mirotec.client.database.family.TreeAlbumDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.AlbumPictureData;
import com.mirotec.client.framework.object.AlbumUserData;
import com.mirotec.client.framework.object.family.TreeAlbumInfo;
import com.mirotec.client.framework.object.response.GetAlbumPicturesResponseData;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Response handler for request 1033 <br/>
 */
public class AlbumPicturesHandler extends
        BaseJsonHttpResponseHandler<GetAlbumPicturesResponseData>
{
    /**
     * Serves as the Android context for the tables, toasts and string resources, and receives
     * every 1033 report this handler sends.
     */
    private CommunicationService communicationService;

    /**
     * Keys the where clauses for the count update and the album delete, and is stamped onto each
     * stored album row as its child id.
     */
    private int childId;
    /**
     * For example, mode 0 or -1 clears and rewrites this child's album rows and reports just the
     * code, while mode 1 leaves album rows untouched and hands the data object to the caller.
     */
    private int mode; // <= 0: replace local pictures; otherwise hand data to caller


    public AlbumPicturesHandler(CommunicationService service, int child_id,int mode)
    {
        super(service);
        communicationService = service;
        childId = child_id;
        this.mode = mode;

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                          GetAlbumPicturesResponseData getAlbumPicturesResponseData)
    {
        handleFailure(statusCode, headers,throwable,rawJsonData, getAlbumPicturesResponseData);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString,
                          GetAlbumPicturesResponseData response)
    {
        handleSuccess(statusCode, headers, responseString, response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers,String responseString,
            GetAlbumPicturesResponseData response)
    {
        notifySuccess(statusCode, headers, responseString, response);
    }

    /**
     * Acts only for err_code 0 with non-null data. The album count update runs for every mode and
     * before the picture list is checked, so a reply with a total but no picture list still
     * refreshes the child's count.
     */
    public void handleSuccess(int statusCode, Header[] headers, String responseString,GetAlbumPicturesResponseData response)
    {
        if (response.getErr_code() == 0) {
            if (response.getData() != null) {
                // 更新孩子的相册数量
                ChildTable childTable = new ChildTable(communicationService);
                ContentValues contentValues = new ContentValues();
                // For childId 12 the clause is child_id=12, so only that child's row gets the new
                // child_tree_album_count.
                String where = "child_id=" + childId;
                contentValues.put("child_tree_album_count", response.getData().getTotal());
                childTable.updateChild(contentValues, where);

                if (response.getData().getPictures() != null) {
                    // 插入图片
                    TreeAlbumDao treeAlbumDao = new TreeAlbumDao(communicationService);
                    PictureTable pictureTable = new PictureTable(communicationService);
                    List<AlbumPictureData> albumPictureDataList = response.getData().getPictures();
                    List<TreeAlbumInfo> treeAlbumInfoList = new ArrayList<TreeAlbumInfo>();
                    List<PictureInfo> pictureInfoList = new ArrayList<PictureInfo>();
                    // With mode above zero the loop and both saves are skipped, so only the count
                    // is written.
                    if (mode <= 0) {
                        // The child's existing album rows are deleted before the new ones are
                        // built, so an empty picture list leaves the child with no album rows;
                        // picture rows are only added here, never deleted.
                        treeAlbumDao.deleteTreeAlbums("treealbum_child_id=" + childId);
                        for (int i=0; i<albumPictureDataList.size(); i++) {
                            PictureInfo pictureInfo = new PictureInfo();
                            TreeAlbumInfo treeAlbumInfo = new TreeAlbumInfo();
                            AlbumPictureData albumPictureData = albumPictureDataList.get(i);
                            // The uploader fields below come from each picture's user object and
                            // fill the treealbum_submiter columns.
                            AlbumUserData userData = albumPictureDataList.get(i).getUser();

                            pictureInfo.setPicture_id(albumPictureData.getId());
                            pictureInfo.setPicture_big_url(albumPictureData.getBig());
                            pictureInfo.setPicture_height(albumPictureData.getHeight());
                            pictureInfo.setPicture_middle_url(albumPictureData.getMiddle());
                            pictureInfo.setPicture_small_url(albumPictureData.getSmall());
                            pictureInfo.setPicture_submit_time(albumPictureData.getTime());
                            pictureInfo.setPicture_width(albumPictureData.getWidth());
                            pictureInfoList.add(pictureInfo);

                            treeAlbumInfo.setTreealbum_can_edit(albumPictureData.getCan_edit());
                            treeAlbumInfo.setTreealbum_child_id(childId);
                            treeAlbumInfo.setTreealbum_comment(albumPictureData.getWords());
                            // The picture id is used as both the album row id and its image id, so
                            // each album row points at the picture row built with the same id in
                            // this pass.
                            treeAlbumInfo.setTreealbum_id(albumPictureData.getId());
                            treeAlbumInfo.setTreealbum_image_id(albumPictureData.getId());
                            treeAlbumInfo.setTreealbum_mark(albumPictureData.getTag());
                            treeAlbumInfo.setTreealbum_submiter_id(userData.getId());
                            treeAlbumInfo.setTreealbum_submiter_logo(userData.getHead());
                            treeAlbumInfo.setTreealbum_submiter_mobile(userData.getMobile());
                            treeAlbumInfo.setTreealbum_submiter_name(userData.getName());
                            treeAlbumInfo.setTreealbum_submiter_nick(userData.getNick());
                            treeAlbumInfo.setTreealbum_submiter_sex(userData.getSex());
                            treeAlbumInfo.setTreealbum_submiter_time(albumPictureData.getTime());
                            treeAlbumInfo.setTreealbum_submiter_title(userData.getTitle());
                            treeAlbumInfo.setTreealbum_time_str(albumPictureData.getTime_str());
                            treeAlbumInfoList.add(treeAlbumInfo);
                        }
                        // Both batches are saved after the loop in the same order, album rows
                        // first and pictures second.
                        treeAlbumDao.saveTreeAlbums(treeAlbumInfoList);
                        pictureTable.insertPictures(pictureInfoList);
                    }
                }
            }
        }
    }


    /**
     * For err_code 0 with no data or picture list, -1 is reported as the callback code. mode <= 0
     * sends just the code, because the data is already stored; other modes send the data object. A
     * non-zero code is passed on as the callback code.
     */
    public void notifySuccess(int statusCode, Header[] headers, String responseString,GetAlbumPicturesResponseData response)
    {
        int error_code = response.getErr_code();
        if (error_code == 0) {
            if (response.getData() != null && response.getData().getPictures() != null) {
                if (mode <= 0) {
                    communicationService.executeCallback(1033, response.getErr_code());
                } else {
                    communicationService.handleObjectResult(1033, response.getErr_code(), response.getData());
                }
            } else {
                communicationService.executeCallback(1033, -1);
            }
        } else {
            communicationService.executeCallback(1033,response.getErr_code());
        }
    }

    public void handleFailure(int statusCode, Header[] headers,Throwable throwable, String rawJsonData, GetAlbumPicturesResponseData response)
    {
        // With no raw body, the toast shows the parsed err_msg when there is one, else the
        // network_not_avaliable string, and 1008 is reported. Any raw body, even one that parsed,
        // reports -1 with no toast.
        if (rawJsonData == null) {
            if (response == null || TextUtils.isEmpty(response.getErr_msg())) {
                ToastHelper.showToast(communicationService,
                        communicationService.getResources().getString(
                                R.string.network_not_avaliable));
            } else {
                ToastHelper.showToast(communicationService, response.getErr_msg());
            }
            communicationService.executeCallback(1033,  1008);
        } else {
            communicationService.executeCallback(1033,  -1);
        }
    }

    @Override
    protected GetAlbumPicturesResponseData parseResponse(String rawJsonData,boolean isFailure)
    {
        // isFailure is ignored: success and failure bodies parse into the same class, which is how
        // handleFailure can read err_msg from a failed reply.
        return parseAlbumPictures(rawJsonData, isFailure);
    }

    protected GetAlbumPicturesResponseData parseAlbumPictures(String rawJsonData,boolean isFailure)
    {
        return JSON.parseObject(rawJsonData, GetAlbumPicturesResponseData.class);
    }
}
