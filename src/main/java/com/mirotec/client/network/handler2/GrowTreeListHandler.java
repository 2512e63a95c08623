/*
 * Receives a page of grow-tree posts for one child and either caches them in local tables or hands
 * them straight to the receiver, depending on the type string given at construction. For any type
 * other than "old", saveGrowTrees replaces the child's cached posts and rewrites each post's
 * pictures, voice, favorites and comments across five tables. notifyResult then sends only
 * err_code under 1030. For "old", nothing is cached, and notifyResult passes the TreeListData
 * object itself, stamped with the child id. Failures report 1008 or -1 under the same 1030.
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
import com.mirotec.client.framework.object.TreeListData;
import com.mirotec.client.framework.object.family.GrowTreeInfo;
import com.mirotec.client.framework.object.response.family.TreeDataResponseData;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GrowTreeListHandler extends BaseJsonHttpResponseHandler<TreeDataResponseData> {

	private CommunicationService service;
	/**
	 * Compared only against "old"; any other value, including null, takes the caching path.
	 */
	private String dataType;
	/**
	 * Used both to clear this child's cached posts and to tag the data passed on for "old" pages.
	 */
	private int childId;

	public GrowTreeListHandler(CommunicationService service, 
			String type, int childId) {
		super(service);
		this.service = service;
		this.dataType = type;
		this.childId = childId;
	}

	public void saveGrowTrees(int statusCode, Header[] headers,
			String rawJsonResponse, TreeDataResponseData data){
		// A nonzero err_code leaves every table as it was.
		if(data.getErr_code() != 0){
			return;
		}

		// "old" pages are not cached here, they are passed on in notifyResult
		if("old".equals(dataType)){			
			TreeListData treedata = data.getData();
		}else{

			GrowTreeTable growTreeTable = new GrowTreeTable(service);
			PictureTable picTable = new PictureTable(service);
			VoiceTable voiceTable = new VoiceTable(service);
			TreeHouseFavoriteDao favorDao = new TreeHouseFavoriteDao(service);
			TreeHouseCommentDao commentDao = new TreeHouseCommentDao(service);

			if(data.getData() != null && data.getData().getList() != null){

				List<GrowTreeInfo> infos = new ArrayList<GrowTreeInfo>();
				List<PictureInfo> pics = new ArrayList<PictureInfo>();
				List<VoiceInfo> voices = new ArrayList<VoiceInfo>();
				List<FavoriteInfo> favors = new ArrayList<FavoriteInfo>();
				List<CommentInfo> comments = new ArrayList<CommentInfo>();

				// Clears every cached post of this child first, so the cache ends up holding only
				// this response's posts. A null list skips the delete and keeps the old cache, but
				// an empty list clears it and inserts nothing.
				growTreeTable.deleteGrowTrees("growtree_child_id=" + childId);
				for(TreeData t : data.getData().getList()){
					GrowTreeInfo g = new GrowTreeInfo();
					g.setGrowtree_can_edit(t.getCan_edit());
					g.setGrowtree_child_id(t.getChild_id());
					g.setGrowtree_comment(t.getWords());
					g.setGrowtree_id(t.getId());
					// Stays empty when the post has no pictures.
					String images = "";
					if(t.getPictures() != null){

						for(PictureData p : t.getPictures()){

							PictureInfo pic = new PictureInfo();
							pic.setPicture_big_url(p.getBig());
							pic.setPicture_height(p.getHeight());
							pic.setPicture_id(p.getId());
							pic.setPicture_middle_url(p.getMiddle());
							pic.setPicture_small_url(p.getSmall());
							pic.setPicture_width(p.getWidth());
							// Ids are joined with a trailing comma: pictures 7 and 9 give "7,9,".
							images = images + pic.getPicture_id() + ","; 
							pics.add(pic);
						}
					}
					g.setGrowtree_image_id(images);
					g.setGrowtree_mark(t.getTag());
					// The submitter fields read the user object without a check, so each post must
					// carry one.
					g.setGrowtree_submiter_id(t.getUser().getId());
					g.setGrowtree_submiter_logo(t.getUser().getHead());
					g.setGrowtree_submiter_relation(t.getUser().getRelation());
					g.setGrowtree_submiter_time(t.getTime());
					g.setGrowtree_time_ago(t.getTime_str());
					g.setGrowtree_submiter_name(t.getUser().getName());
					// A voice without a url counts as no voice: no voice id is set on the post and
					// no VoiceInfo is collected.
					if(t.getVoice() != null && t.getVoice().getUrl() != null){
						g.setGrowtree_voice_id(t.getVoice().getId());
						VoiceInfo v = new VoiceInfo();
						v.setVoice_id(t.getVoice().getId());
						v.setVoice_second(t.getVoice().getSecond());
						v.setVoice_time(t.getVoice().getTime());
						v.setVoice_url(t.getVoice().getUrl());
						voices.add(v);
						
					}
					
					g.setPosition(t.getPosition());
					g.setLongitude(t.getLongitude());
					g.setLatitude(t.getLatitude());

					infos.add(g);
					// Each post is inserted as soon as it is built, while its pictures and voices
					// are gathered for one batch insert after the loop.
					growTreeTable.insertGrowTree(g);
					
					
					// This post's favorites and comments are cleared by its id before reinsertion,
					// so a post sent with none ends up with none cached.
					favorDao.deleteFavoritesByUser(t.getId());
					commentDao.deleteCommentsByFeed(t.getId());
					List<FavoriteData> favorlist = t.getFavor_list();
					List<CommentData> commentlist = t.getComment_list();

					if(favorlist != null && !favorlist.isEmpty()){
						// The list is reused across posts; clearing it keeps the previous post's
						// favorites from being inserted a second time.
						favors.clear();
						for(FavoriteData f : favorlist){
							FavoriteInfo info = new FavoriteInfo();
							info.setFeed_id(t.getId());
							info.setHead(f.getHead());
							info.setUid(f.getId());

							favors.add(info);
							
						}
						if(!favors.isEmpty()){
							favorDao.insertFavorites(favors);
						}
					}
					
					if(commentlist != null && !commentlist.isEmpty()){
						// Cleared for the same reason as the favorites list.
						comments.clear();
						for(CommentData comment : commentlist){
							CommentInfo commentInfo = new CommentInfo();
							// Each comment needs both a content object and a user object, whose
							// fields are flattened into one CommentInfo.
							CommentContentData commentData = comment.getComment();
							CommentUserData user = comment.getUser();
							
							commentInfo.setFeed_id(t.getId());
							commentInfo.setComment_id(commentData.getId());
							commentInfo.setContent(commentData.getContent());
							commentInfo.setTo_user(commentData.getTo_user());
							commentInfo.setCtime(commentData.getCtime());
							commentInfo.setUid(user.getId());
							commentInfo.setName(user.getName());
							commentInfo.setHead(user.getHead());
							
							comments.add(commentInfo);
						}
						if(!comments.isEmpty()){
							commentDao.insertComments(comments);
						}
					}
				}		
				// Pictures and voices from all posts on the page go in one batch each.
				picTable.insertPictures(pics);
				voiceTable.insertVoices(voices);
			}
		}
	}

	public void notifyResult(int statusCode, Header[] headers,
			String rawJsonResponse, TreeDataResponseData data) {
		// Only the "old" type receives the data object; other types get just the code, because
		// their data is now in the tables.
		if(data.getErr_code() == 0){
			if("old".equals(dataType)){			
				TreeListData treedata = data.getData();
				if(treedata != null){
					// The child id is set on the data before it is passed on, so the page carries
					// the child it was requested for.
					treedata.setChildId(childId);
				}

				service.handleObjectResult(1030,
						data.getErr_code(), treedata);
			}else{
				service.executeCallback(1030, data.getErr_code());
			}
		}else{
			service.executeCallback(1030, data.getErr_code());
		}
	}

	public void handleFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData, TreeDataResponseData errorResponse) {
		// no body: network failure (1008); a body that failed to parse: -1
		if (rawJsonData == null) {
			// The server's message wins; without one, the generic network string is shown.
			if(errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())){
				ToastHelper.showToast(service, errorResponse.getErr_msg());
			}else{
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}	
			service.executeCallback(1030,
					1008);
		} else {
			service.executeCallback(1030,
					-1);
		}
	}

	@Override
	protected TreeDataResponseData parseResponse(String rawBody, boolean isFailure) {
		// isFailure is ignored, so both kinds of body become TreeDataResponseData.
		return JSON.parseObject(rawBody, TreeDataResponseData.class);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawResBody,
			TreeDataResponseData response) {
		saveGrowTrees(statusCode, headers, rawResBody, response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers,
			String rawBody, TreeDataResponseData body) {
		notifyResult(statusCode, headers, rawBody, body);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			String rawJsonData, TreeDataResponseData errorResponse) {
		handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
	}
}
