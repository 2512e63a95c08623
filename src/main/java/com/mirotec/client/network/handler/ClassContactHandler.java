/*
 * Handles the class contact reply. parseData renames the class key before fastjson parsing.
 * onSuccess stores the class's teachers as contacts, writes the is_head flag on the class row, and
 * broadcasts the association-changed action. onSuccessCallback passes the parsed data to the
 * service under code 1067. A failure toasts when no body arrived and reports under the same code.
 */
package com.mirotec.client.network.handler;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.dao.ClassTable;
import com.mirotec.client.database.family.ContactTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.ClassTeacherData;
import com.mirotec.client.framework.object.ClasssDetailsInfoData;
import com.mirotec.client.framework.object.family.ContactInfo;
import com.mirotec.client.framework.object.response.ClassContactResponseData;
import com.mirotec.client.framework.object.response.GetClassContactResponseData;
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
 * 班级通讯录
 * 
 */
public class ClassContactHandler extends BaseJsonHttpResponseHandler<GetClassContactResponseData> {

	private CommunicationService service;
	private int reserved;
	/**
	 * Labels the Log.w output in parseData.
	 */
	private static final String TAG = ClassContactHandler.class.getSimpleName();

	public ClassContactHandler(CommunicationService service, int reserved) {
		super(service);
		this.service = service;
		// the field is only read here; the argument is not stored
		int current = this.reserved;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler#onFailure(
	 * int, org.apache.http.Header[], java.lang.Throwable, java.lang.String,
	 * java.lang.Object)
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GetClassContactResponseData responseData) {
		handleFailure(statusCode, headers, throwable, rawJsonData, responseData);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler#onSuccess(
	 * int, org.apache.http.Header[], java.lang.String, java.lang.Object)
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, GetClassContactResponseData responseData) {
		saveClassContacts(statusCode, headers, rawJsonResponse, responseData);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler#
	 * onSuccessCallback(int, org.apache.http.Header[], java.lang.String,
	 * java.lang.Object)
	 */
	@Override
	public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonData, GetClassContactResponseData response) {
		notifyCallback(statusCode, headers, rawJsonData, response);
	}

	/**
	 * Delegates to parseData, so the key rename applies to every body parsed.
	 */
	@Override
	protected GetClassContactResponseData parseResponse(String rawJsonData, boolean isFailure) {
		return parseData(rawJsonData, isFailure);
	}

	/**
	 * Requires a non-null response with err_code 0. The class block is read through getClassData,
	 * which is filled only because parseData renamed the key. The broadcast is sent on any zero
	 * err_code, even when data or classData is null.
	 */
	public void saveClassContacts(int statusCode, Header[] headers, String rawJsonResponse, GetClassContactResponseData response) {

		if (response != null && response.getErr_code() == 0) {

			ClassContactResponseData data = response.getData();
			if (data != null) {
				ClasssDetailsInfoData classData = data.getClassData();
				if (classData != null) {
					ContactTable contactTable = new ContactTable(service);
					ClassTable classTable = new ClassTable(service);

					List<ContactInfo> contactList = new ArrayList<ContactInfo>();

					List<ClassTeacherData> teachers = classData.getTeachers();
					if (teachers != null && !teachers.isEmpty()) {
						// classId and schoolId come from the class block and are shared by every
						// contact in this batch. Each teacher's course is stored as the contact
						// type.
						int classId = classData.getId();
						int schoolId = classData.getSchool_id();
						for (ClassTeacherData teacher : teachers) {
							ContactInfo contact = new ContactInfo();
							contact.setContact_id(teacher.getId());
							// Each contact is tied to the current user from getUserId, not to
							// anything in the reply.
							contact.setContact_user_id(EdugateApplication.getUserId(service));
							contact.setContact_class_id(classId);
							contact.setContact_name(teacher.getName());
							contact.setContact_mobile(teacher.getMobile());
							contact.setContact_type(teacher.getCourse());
							contact.setContact_logo(teacher.getHead());
							contact.setContact_school_id(schoolId);
							contact.setActived(teacher.getActived());
							contactList.add(contact);
						}
						// Contacts are inserted as a single batch, and only when there was at
						// least one teacher.
						contactTable.insertContacts(contactList);
					}
					// is_head is written to the class row even when the teacher list is null or
					// empty. The selection is built from the class id, for example class_id=5.
					ContentValues values = new ContentValues();
					values.put("is_head", classData.getIs_head());
					String clause = "class_id=" + classData.getId();
					classTable.updateClass(values, clause);
				}
			}

			Logger.getInstance().debug("GetClassContactResponseHandler sendBroadcast ACTION_ASSOCIATION_CHANGED");
			Intent intent = new Intent("com.edugate.client.action.association.changed");
			service.sendBroadcast(intent);
		}
	}

	/**
	 * On err_code 0 the data object goes to handleObjectResult. Any other code is passed with a
	 * null object.
	 */
	public void notifyCallback(int statusCode, Header[] headers, String rawJsonResponse, GetClassContactResponseData response) {
		if (response.getErr_code() == 0) {
			service.handleObjectResult(1067, response.getErr_code(), response.getData());
		} else {
			service.handleObjectResult(1067, response.getErr_code(), null);
		}

	}

	/**
	 * When the raw body is null, a toast shows the server message or the network string, and 1008
	 * is reported. Otherwise -1 is reported with no toast.
	 */
	public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GetClassContactResponseData response) {
		if (rawJsonData == null) {
			if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
				ToastHelper.showToast(service, response.getErr_msg());
			} else {
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}
			service.executeCallback(1067, 1008);
		} else {
			service.executeCallback(1067, -1);
		}

	}

	protected GetClassContactResponseData parseData(String rawJsonData, boolean isFailure) {
		// The key class is renamed to classData wherever it comes right after an opening brace, so
		// that fastjson fills the property read by getClassData. For example,
		// {"data":{"class":{"id":3}}} becomes {"data":{"classData":{"id":3}}}. A class key
		// preceded by other keys in its object does not match the pattern.
		rawJsonData = rawJsonData.replaceAll("\\{\"class\":\\{", "\\{\"classData\":\\{");
		// The rewritten body is logged at warning level before it is parsed.
		Log.w(TAG, "rawJsonData = " + rawJsonData);
		return JSON.parseObject(rawJsonData, GetClassContactResponseData.class);
	}

}
