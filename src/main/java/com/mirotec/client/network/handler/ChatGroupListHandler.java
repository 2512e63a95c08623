/*
 * Handles the HTTP reply for the chat group list. fastjson turns the body into
 * GetChatGroupListResponseData. On success, the groups and each group's teacher members are cached
 * in local tables for one user and school, and an association-changed broadcast is sent. The
 * success callback then reports the server's err_code to the service under code 1062. A failure
 * shows a toast when no body arrived, and it is reported under the same code.
 */
package com.mirotec.client.network.handler;

import android.content.Intent;
import android.text.TextUtils;

import com.mirotec.client.database.dao.ChatGroupTable;
import com.mirotec.client.database.dao.GroupMemberTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.ChatGroupListResponseData;
import com.mirotec.client.framework.object.response.GetChatGroupListResponseData;
import com.mirotec.client.framework.object.teacher.ChatGroupInfo;
import com.mirotec.client.framework.object.teacher.GroupMemberInfo;
import com.mirotec.client.framework.object.GroupTeacherData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 
 * 即时通讯,群聊列表处理器
 * 
 */
public class ChatGroupListHandler extends BaseJsonHttpResponseHandler<GetChatGroupListResponseData> {

	/**
	 * The service is the Context for the tables, toasts, resources and broadcast, and it receives
	 * every callback.
	 */
	private CommunicationService service;
	/**
	 * schoolId and userId are set on every group and member row written, and they scope the delete
	 * that runs before the insert. The constructor takes userId before schoolId.
	 */
	private int schoolId;
	private int userId;

	public ChatGroupListHandler(CommunicationService service,int userId,int schoolId) {
		super(service);
		this.service = service;
		this.schoolId = schoolId;
		this.userId = userId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler#onFailure(
	 * int, org.apache.http.Header[], java.lang.Throwable, java.lang.String,
	 * java.lang.Object)
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GetChatGroupListResponseData responseData) {
		handleFailure(statusCode, headers, throwable, rawJsonData, responseData);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler#onSuccess(
	 * int, org.apache.http.Header[], java.lang.String, java.lang.Object)
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, GetChatGroupListResponseData responseData) {
		saveChatGroups(statusCode, headers, rawJsonResponse, responseData);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler#
	 * onSuccessCallback(int, org.apache.http.Header[], java.lang.String,
	 * java.lang.Object)
	 */
	@Override
	public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonData, GetChatGroupListResponseData response) {
		notifyCallback(statusCode, headers, rawJsonData, response);
	}

	/**
	 * Delegates to parseData, so success and failure bodies go through the same parse.
	 */
	@Override
	protected GetChatGroupListResponseData parseResponse(String rawJsonData, boolean isFailure) {
		return parseData(rawJsonData, isFailure);
	}

	/**
	 * Replaces the cached groups and members for (userId, schoolId) with those in the reply.
	 * Nothing is written when err_code is non-zero. A null or empty list also leaves the old rows
	 * untouched, yet the broadcast still goes out on any zero err_code.
	 */
	public void saveChatGroups(int statusCode, Header[] headers, String rawJsonResponse, GetChatGroupListResponseData response) {

		if (response.getErr_code() == 0) {
			List<ChatGroupListResponseData> groupDatas = response.getData().getList();

			if (groupDatas != null && !groupDatas.isEmpty()) {

				ChatGroupTable chatGroupTable = new ChatGroupTable(service);
				GroupMemberTable groupMemberTable = new GroupMemberTable(service);
				List<ChatGroupInfo> chatGroupList = new ArrayList<ChatGroupInfo>();
				List<GroupMemberInfo> groupMemberList = new ArrayList<GroupMemberInfo>();
				List<GroupTeacherData> teachers = null;

				// Each group gives one ChatGroupInfo, and each of its teachers gives one
				// GroupMemberInfo keyed by that group's id. A teacher in two groups therefore
				// yields two member rows. For example, groups with 3 and 0 teachers give 2 group
				// rows and 3 member rows.
				for (ChatGroupListResponseData chatGroup : groupDatas) {
					teachers = chatGroup.getTeachers();
					ChatGroupInfo chatGroupInfo = new ChatGroupInfo();
					chatGroupInfo.setUserId(userId);
					chatGroupInfo.setSchoolId(schoolId);
					chatGroupInfo.setGroupId(chatGroup.getId());
					chatGroupInfo.setName(chatGroup.getName());
					chatGroupInfo.setLogo(chatGroup.getLogo());
					chatGroupInfo.setInGroup(chatGroup.getIn_group());
					chatGroupList.add(chatGroupInfo);
					
					// A null teacher list is iterated as an empty one, so a group without teachers
					// is still stored.
					for(GroupTeacherData teacher:teachers != null ? teachers : new ArrayList<GroupTeacherData>()){
						GroupMemberInfo groupMember = new GroupMemberInfo();
						groupMember.setUserId(userId);
						groupMember.setSchoolId(schoolId);
						groupMember.setId(teacher.getId());
						groupMember.setGroupId(chatGroup.getId());
						groupMember.setMobile(teacher.getMobile());
						groupMember.setName(teacher.getName());
						groupMember.setHead(teacher.getHead());
						groupMember.setLetter(teacher.getFirst_letter());
						groupMember.setTitle(teacher.getTitle());
						groupMember.setActived(teacher.getActived());
						groupMemberList.add(groupMember);
					}

				}
				
				// Both tables are cleared for this user and school before inserting, so a refresh
				// replaces the cache instead of adding to it. The guards below skip an insert call
				// when its batch is empty.
				chatGroupTable.deleteChatGroup(userId, schoolId);
				groupMemberTable.deleteGroupMembers(userId, schoolId);
				if(!chatGroupList.isEmpty()){
					chatGroupTable.insertChatGroups(chatGroupList);
				}
				if(!groupMemberList.isEmpty()){
					groupMemberTable.insertGroupMembers(groupMemberList);
				}
			
			}

			Logger.getInstance().debug("GetChatGroupListResponseHandler sendBroadcast ACTION_ASSOCIATION_CHANGED");
			Intent intent = new Intent("com.edugate.client.action.association.changed");
            service.sendBroadcast(intent);

		}

	}

	/**
	 * The server's err_code is passed on unchanged, whatever its value.
	 */
	public void notifyCallback(int statusCode, Header[] headers, String rawJsonResponse, GetChatGroupListResponseData response) {
		
		service.executeCallback(1062, response.getErr_code());
		
	}

	/**
	 * When the raw body is null, a toast shows the server's err_msg if there is one, or the
	 * network string resource otherwise, and then 1008 is reported. A failure that did deliver a
	 * body is reported as -1 with no toast.
	 */
	public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GetChatGroupListResponseData response) {
		if (rawJsonData == null) {
			if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
				ToastHelper.showToast(service, response.getErr_msg());
			} else {
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}
			service.executeCallback(1062, 1008);
		} else {
			service.executeCallback(1062, -1);
		}

	}

	/**
	 * fastjson maps the whole body onto GetChatGroupListResponseData, and isFailure is not
	 * consulted.
	 */
	protected GetChatGroupListResponseData parseData(String rawJsonData, boolean isFailure) {
		return JSON.parseObject(rawJsonData, GetChatGroupListResponseData.class);
	}

}
