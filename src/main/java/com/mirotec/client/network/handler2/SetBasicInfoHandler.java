/*
 * Applies the server's reply to a basic-info update for the current user. The body is parsed into
 * a SetBasicInfoResponseData. When err_code is 0 and a user comes back, handleSuccess rewrites
 * that user's profile columns and the classmate-parent rows for that user. It also stores a
 * localized relation name on each child listed in the relations passed at construction.
 * handleSuccessCallback reports the err_code with id 1023, and handleFailure reports 1008 with id
 * 1023 when there is no body, or the parsed err_code with id 1031 when there is one.
 */
package com.mirotec.client.network.handler2;

import android.content.ContentValues;
import android.content.res.Resources;
import android.text.TextUtils;

import com.mirotec.client.database.dao.ClassmateParentTable;
import com.mirotec.client.database.family.UserDao;
import com.mirotec.client.database.family.ChildTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.UserInfoData;
import com.mirotec.client.framework.object.family.RelationInfo;
import com.mirotec.client.framework.object.response.SetBasicInfoResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class SetBasicInfoHandler extends BaseJsonHttpResponseHandler {
	private CommunicationService service;
	/**
	 * Child-relation pairs supplied by the caller. On success, each one rewrites one child's
	 * child_parent_type; if the list is null, no child rows change.
	 */
	private ArrayList<RelationInfo> relations;

	public SetBasicInfoHandler(CommunicationService service,
			ArrayList<RelationInfo> relations) {
		super(service);
		this.service = service;
		this.relations = relations;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
			Object response) {
		handleSuccess(statusCode, headers, rawJsonResponse, (SetBasicInfoResponseData) response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
			Object errorResponse) {
		handleFailure(statusCode, headers, throwable, rawJsonData, (SetBasicInfoResponseData) errorResponse);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse,
			Object response) {
		handleSuccessCallback(statusCode, headers, rawJsonResponse, (SetBasicInfoResponseData) response);
	}

	@Override
	protected Object parseResponse(String rawJsonData,
			boolean isFailure) {
		return parseData(rawJsonData, isFailure);
	}

	public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse,
			SetBasicInfoResponseData response) {
		// The response is dereferenced without a check, and rows are updated only for err_code 0
		// with a returned user.
		if (response.getErr_code() == 0) {
			if (response.getData() != null) {
				if (response.getData().getUser() != null) {
					
					UserDao userTable = new UserDao(service);
					UserInfoData user = response.getData().getUser();
					String where = "user_id=" + user.getId();
					// Only the listed profile columns are updated, so other columns in the user
					// row, such as verify and the URLs, keep their values.
					ContentValues values = new ContentValues();
					values.put("user_name", user.getName());
					values.put("user_nick", user.getNick());
					values.put("user_photo", user.getHead());
					values.put("user_mobile", user.getMobile());
					values.put("user_sex", user.getSex());
					values.put("user_birthday", user.getBirthday());
					values.put("user_mail", user.getEmail());
					values.put("user_constellation", user.getConstellation());
					userTable.updateUser(values, where);
					ChildTable childTable = new ChildTable(service);
					if(relations!=null)
					{
						for(RelationInfo r:relations)
						{
							String whereChild = "child_id="+r.getChild_id();
							ContentValues values2 = new ContentValues();
							// The relation string is parsed as an array index. For example, "2"
							// stores the third name in family_relation_dialog. Integer.parseInt
							// throws NumberFormatException for a non-numeric value, which ends the
							// loop before the remaining children are updated.
							values2.put("child_parent_type", getRelationName(Integer.parseInt(r.getRelation())));
							childTable.updateChild(values2, whereChild);
						}
					}
					
					ClassmateParentTable classmateParentTable = new ClassmateParentTable(service);
					ContentValues contentValues = new ContentValues();
					contentValues.put("name", user.getName());
					contentValues.put("head", user.getHead());
					// Copies the new name and photo onto the classmate-parent rows whose parent_id
					// is this user's id, so those stored lists show the updated profile.
					classmateParentTable.updateClassmateParent(contentValues, "parent_id=" + user.getId());
				}
			}
		}
	}

	public void handleSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse,
			SetBasicInfoResponseData response) {
		// Always reports the server's err_code with no toast, including 0 on success.
		service.executeCallback(
				1023,
				response.getErr_code());
	}

	public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
			SetBasicInfoResponseData errorResponse) {
		// With no raw body, a toast shows the parsed message or the network-not-available string,
		// and 1008 is reported. With a body that parsed, a toast is shown and its err_code is
		// reported with id 1031. If a body was present but no response object came from it,
		// nothing is shown or reported.
		if (rawJsonData == null) {
			if (errorResponse != null
					&& !TextUtils.isEmpty(errorResponse.getErr_msg())) {
				ToastHelper.showToast(service, errorResponse.getErr_msg());
			} else {
				ToastHelper.showToast(service, service.getResources().getString(
						R.string.network_not_avaliable));
			}
			service.executeCallback(1023, 1008);
		} else {
			if (errorResponse != null) {
				if (errorResponse != null
						&& !TextUtils.isEmpty(errorResponse.getErr_msg())) {
					ToastHelper.showToast(service, errorResponse.getErr_msg());
				} else {
					ToastHelper.showToast(service, service.getResources()
							.getString(R.string.network_not_avaliable));
				}
				service.executeCallback(
						1031,
						errorResponse.getErr_code());
			}
		}
	}

	protected SetBasicInfoResponseData parseData(String rawJsonData,
			boolean isFailure) {
		SetBasicInfoResponseData info = JSON.parseObject(rawJsonData,
				SetBasicInfoResponseData.class);
		return info;
	}
	
	// Falls back to the first entry when the index is past the end of the array
	private String getRelationName(int relation)
	{
		Resources res = service.getResources();
		// Names come from the localized family_relation_dialog array. For example, with four
		// entries, relation 2 returns entry 2 and relation 4 returns entry 0.
		String[] relations = res.getStringArray(R.array.family_relation_dialog);
		String relate = "";
		if(relations.length>relation)
			relate = relations[relation];
		else
			relate = relations[0];
		return relate;
	}

}
