/*
 * Handles the reply to a request for a child's class details. The JSON body is parsed with
 * fastjson into GetChildClassDetailsResponseData, and on err_code 0 the local classmate and
 * classmate-parent tables are rebuilt for each returned class, after which a broadcast announces
 * the change. The base class's three hooks are routed to syncClassDetails, showClassDetailsResult
 * and onClassDetailsFailure, and each casts the parsed object back to the response type. Results
 * reach the UI through service.executeCallback with 1061 and a result code. childId is fixed at
 * construction and tags every stored row.
 */
package com.mirotec.client.network.handler2;

import android.content.Intent;
import android.text.TextUtils;

import com.mirotec.client.database.dao.ClassmateParentTable;
import com.mirotec.client.database.dao.ClassmateTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.ChildClassDetailsData;
import com.mirotec.client.framework.object.ClassFamilyData;
import com.mirotec.client.framework.object.ClassStudentData;
import com.mirotec.client.framework.object.ClassmateInfo;
import com.mirotec.client.framework.object.ClassmateParentInfo;
import com.mirotec.client.framework.object.response.family.GetChildClassDetailsResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ClassDetailsSyncHandler extends BaseJsonHttpResponseHandler {

	private CommunicationService service;
	/**
	 * Child the synced rows belong to; used both in the delete filters and as the childId of each
	 * inserted classmate and parent row.
	 */
	private int childId;

	public ClassDetailsSyncHandler(CommunicationService service, int childId) {
		super(service);
		this.service = service;
		this.childId = childId;
	}

	@Override
	protected Object parseResponse(String rawJsonData, boolean isFailure) {
		return parseClassDetailsResponse(rawJsonData, isFailure);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
		syncClassDetails(statusCode, headers, rawJsonResponse, (GetChildClassDetailsResponseData) response);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
		showClassDetailsResult(statusCode, headers, rawJsonResponse, (GetChildClassDetailsResponseData) response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonResponse, Object response) {
		onClassDetailsFailure(statusCode, headers, throwable, rawJsonResponse, (GetChildClassDetailsResponseData) response);
	}

	/**
	 * Static, so one monitor is shared by every instance of this handler. Two replies that arrive
	 * together therefore cannot interleave their delete-then-insert passes, which could otherwise
	 * leave rows duplicated or missing.
	 */
	private static Object LOCK = new Object();

	public void syncClassDetails(int statusCode, Header[] headers, String rawJsonData, GetChildClassDetailsResponseData response) {
		synchronized (LOCK) {
			// A missing response or any nonzero err_code leaves the tables untouched and sends no
			// broadcast.
			if (response != null && response.getErr_code() == 0) {
				// 同步班级信息
				if (response != null) {
					List<ChildClassDetailsData> classDetailsDatas = response.getData();

					// An empty or absent data list skips the rebuild, but the broadcast below sits
					// outside this block and is still sent.
					if (classDetailsDatas != null && !classDetailsDatas.isEmpty()) {
						ClassmateTable classMateDao = new ClassmateTable(service);
						ClassmateParentTable classMateParentDao = new ClassmateParentTable(service);

						List<ClassmateInfo> classMateInfos = new ArrayList<ClassmateInfo>();
						List<ClassmateParentInfo> classMateParentInfos = new ArrayList<ClassmateParentInfo>();

						// Old rows are deleted by class id as each class is reached, while new
						// rows are only collected here; classes absent from the response keep
						// whatever rows they had.
						for (ChildClassDetailsData classDetailsData : classDetailsDatas) {
							List<ClassStudentData> classMateListData = classDetailsData.getStudents();

							// 同步班级前，删除数据库中对应子女同班的老数据
							classMateDao.deleteClassmate(classDetailsData.getId(), childId);

							// 同步班级同学家长前，删除数据库中对应子女同班的老数据
							classMateParentDao.deleteClassmateParent(classDetailsData.getId(), childId);

							for (ClassStudentData classMateData : classMateListData) {
								ClassmateInfo classMate = new ClassmateInfo();

								classMate.setChildId(childId);
								classMate.setClassId(classDetailsData.getId());
								classMate.setStudentId(classMateData.getId());
								classMate.setHead(classMateData.getHead());
								classMate.setName(classMateData.getName());
								classMate.setSex(classMateData.getSex());

								// Reset for each student; collects that student's parent ids
								// joined with commas.
								String parentIds = "";

								List<ClassFamilyData> classMateParentDatas = classMateData.getFamily();

								for (ClassFamilyData classMateParentData : classMateParentDatas) {

									// 保存班级孩子家长
									ClassmateParentInfo classMateParent = new ClassmateParentInfo();

									classMateParent.setChildId(childId);
									classMateParent.setStudentId(classMateData.getId());
									classMateParent.setClassId(classDetailsData.getId());

									classMateParent.setParentId(classMateParentData.getId());

									classMateParent.setName(classMateParentData.getName());
									classMateParent.setHead(classMateParentData.getHead());
									classMateParent.setMobile(classMateParentData.getMobile());
									classMateParent.setRelation(classMateParentData.getRelation());
									classMateParent.setActived(classMateParentData.getActived());

									// The first id is appended bare and later ones after a comma,
									// so parents 5 then 9 give "5" and then "5,9"; a student with
									// no family entries stores an empty string.
									parentIds = "".equals(parentIds) ? (parentIds + classMateParentData.getId()) : (parentIds + "," + classMateParentData.getId());

									classMateParentInfos.add(classMateParent);
								}

								classMate.setParentIds(parentIds);

								classMate.setActived(classMateData.getActived());

								classMateInfos.add(classMate);
							}
						}

						// Inserts run after every returned class has been cleared, as one batched
						// call per table; an empty list skips its call.
						if (!classMateInfos.isEmpty()) {
							classMateDao.insertClassmates(classMateInfos);
						}

						if (!classMateParentInfos.isEmpty()) {
							classMateParentDao.insertClassmateParents(classMateParentInfos);
						}
					}

					Logger.getInstance().debug("GetChildClassDetailsResponseHandler sendBroadcast ACTION_ASSOCIATION_CHANGED");
					// Sent after every successful sync, whether or not any rows were written.
					Intent intent = new Intent("com.edugate.client.action.association.changed");
					service.sendBroadcast(intent);

				}

			}
		}
	}

	public void showClassDetailsResult(int statusCode, Header[] headers, String rawJsonResponse, GetChildClassDetailsResponseData response) {

		// Passes err_code when a response was parsed, or -1 when none was.
		service.executeCallback(1061, response != null ? response.getErr_code() : -1);
	}

	public void onClassDetailsFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GetChildClassDetailsResponseData response) {
		// With no raw body, the user sees the server message if one was parsed, otherwise the
		// network-unavailable string, and 1008 is reported.
		if (rawJsonData == null) {
			if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
				ToastHelper.showToast(service, response.getErr_msg());
			} else {
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}
			service.executeCallback(1061, 1008);
		} else {
			
			// A failure that still delivered a body is reported as -1 without a toast.
			service.executeCallback(1061, -1);
		}
	}

	/**
	 * use <code>com.alibaba.fastjson.JSON</code> to parse the response content
	 */
	protected GetChildClassDetailsResponseData parseClassDetailsResponse(String content, boolean error) {
		return JSON.parseObject(content, GetChildClassDetailsResponseData.class);
	}

}
