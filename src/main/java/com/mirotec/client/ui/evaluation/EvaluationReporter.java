/*
 * Forwards evaluation requests and callback registrations to the application's
 * CommunicationService through static methods. initService must run first. It fetches the service
 * and sets enabled only when one exists, and every other method checks enabled, so calls made
 * earlier, or when no service was found, do nothing. Each send method passes its arguments
 * unchanged to one service method with a different name, for example sendReport to getAnalysis and
 * sendFullReport to getRankList.
 */
package com.mirotec.client.ui.evaluation;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.network.CommunicationService;
import com.loopj.android.http.RequestParams;

public class EvaluationReporter {
	private static CommunicationService service = null;
	/**
	 * Becomes true once initService finds a service; no method here sets it back to false.
	 */
	private static boolean enabled = false;
	
	public static void initService() {
		service = EdugateApplication.getCommunicationService();
		
		if (service != null) {
			enabled = true;
		}
	}
	
	public static void putEvaluationCallback(int command, Object object) {
		// Nothing is returned or thrown when disabled, so callers cannot tell a dropped callback from
		// a stored one.
		if (enabled) {
			service.putEvaluationCallback(command, object);
		}
	}

	public static void sendReport(String method, String serverName, String serverType, String serverUrl, String cameraId) {
		if (enabled) {
			service.getAnalysis(method, serverName, serverType, serverUrl, cameraId);
		}
	}

	public static void sendPartialReport(String method, String userId, String what, String serial, String start_time, String end_time) {
		if (enabled) {
			service.getSkillSubject(method, userId, what, serial, start_time, end_time);
		}
	}

	public static void sendDetailedReport(String method, String what,
			String serial, String name, String type, String state, String property) {
		if (enabled) {
			service.getQuestions(method, what, serial, name, type, state, property);
		}
	}
	
	public static void sendExtendedReport(String method, String status, String serial, String cloudId, String kind, String number, String token) {
		if (enabled) {
			service.getQuestionUpdate(method, status, serial, cloudId, kind, number, token);
		}
	}
	
	public static void sendSummary(String method, String mac, String pageName, String value, String userId) {
		if (enabled) {
			service.getQuestionSubmit(method, mac, pageName, value, userId);
		}
	}

	public static void sendFullReport(String method, String camera_type, String hw_version, String serialnumber,
			String wifi_mac, String band, String camera_cloud_id, String camera_key) {
		if (enabled) {
			service.getRankList(method, camera_type, hw_version, serialnumber, wifi_mac, band, camera_cloud_id, camera_key);
		}
	}
	
	public static void sendNotice(String method, String user_id, String alarm_id, String type, String snapshot_url) {
		if (enabled) {
			service.getThrough(method, user_id, alarm_id, type, snapshot_url);
		}
	}
	
	/**
	 * Takes a ready RequestParams object rather than separate strings and forwards it as it is.
	 */
	public static void sendParams(RequestParams requestParams) {
		if (enabled) {
			service.sendParams(requestParams);
		}
	}
}
