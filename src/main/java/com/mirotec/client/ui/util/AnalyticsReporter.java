/*
 * Sends a custom Umeng analytics event tagged with the name of the school that owns a class. It
 * looks up the class by id in the app database. If there is no such class, an empty ClassInfo
 * supplies the school id that is used for the lookup.
 */
package com.mirotec.client.ui.util;

import android.content.Context;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.FamilyDbQuery;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟自定义参数的统计。
 */
public class AnalyticsReporter {

	private static String orgNameKey = "OrgName_T";

	public static void reportEvent(Context context, String event, int classId) {
		FamilyDbQuery database = EdugateApplication.getDatabase(context);
		ClassInfo classInfo = database.loadClassById(classId);
		if (classInfo == null) {
			classInfo = new ClassInfo();
		}

		String orgName = database.loadSchool(classInfo.getClassSchoolId()).getSchoolName();

		// The shared static key is set on every call, so each event from this method is tagged
		// under OrgName_F.
		orgNameKey = "OrgName_F";

		Map<String, String> map = new HashMap<String, String>();
		map.put(orgNameKey, orgName);
		MobclickAgent.onEvent(context, event, map);
	}
}
