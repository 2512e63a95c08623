/*
 * Teacher-side network service for the school platform. Most public methods build form parameters
 * and POST them to the school API with a method-specific response handler, then pass the returned
 * RequestHandle to addRequestHandle. Results come back through executeCallback, which carries only
 * a status, or handleObjectResult, which carries a status plus a parsed object; the class also
 * calls executeCallback itself. Both look up the ApiCallback stored under a numeric command in the
 * shared callbacks map, remove it and dispatch, so a callback must be registered under the right
 * command before the request that answers it. Picture sends also write a row to local unsent
 * tables first: under the only-Wi-Fi setting that row is the whole action, otherwise it is marked
 * as sending and its id travels with the handler.
 */
package com.mirotec.client.network;

import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.FamilyDbQuery;
import com.mirotec.client.database.dao.StatusDao;
import com.mirotec.client.database.dao.UnsentNoticeDao;
import com.mirotec.client.database.dao.UnsendClasszoneDao;
import com.mirotec.client.database.dao.UnsharedPictureDao;
import com.mirotec.client.database.dao.UnsendExercisesDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.AlbumData;
import com.mirotec.client.framework.object.AnswerInfo;
import com.mirotec.client.framework.object.AppListData;
import com.mirotec.client.framework.object.ClassLeaveDetailData;
import com.mirotec.client.framework.object.CommentListResponseData;
import com.mirotec.client.framework.object.ExercisesClassesData;
import com.mirotec.client.framework.object.ExercisesData;
import com.mirotec.client.framework.object.ExercisesInfo;
import com.mirotec.client.framework.object.LeaveRecordData;
import com.mirotec.client.framework.object.NotifyRange;
import com.mirotec.client.framework.object.PracticeGetDetailsData;
import com.mirotec.client.framework.object.PracticeGetListData;
import com.mirotec.client.framework.object.RecordData;
import com.mirotec.client.framework.object.SentNoticeInfo;
import com.mirotec.client.framework.object.SpaceData;
import com.mirotec.client.framework.object.UpdateClassInfoData;
import com.mirotec.client.framework.object.UserCoinData;
import com.mirotec.client.framework.object.VideoInfo;
import com.mirotec.client.framework.object.family.RelationInfo;
import com.mirotec.client.framework.object.response.AddCommentResponseData;
import com.mirotec.client.framework.object.response.AddFavoriteResponseData;
import com.mirotec.client.framework.object.response.AttendanceAllListResponseData;
import com.mirotec.client.framework.object.response.AttendanceClassListResponseData;
import com.mirotec.client.framework.object.response.AttendanceMonthListResponseData;
import com.mirotec.client.framework.object.response.AttendanceStartResponseData;
import com.mirotec.client.framework.object.response.AttendanceStudentResponseData;
import com.mirotec.client.framework.object.response.ClassContactResponseData;
import com.mirotec.client.framework.object.response.DeleteCommentResponseData;
import com.mirotec.client.framework.object.response.HubLogListResponseData;
import com.mirotec.client.framework.object.response.MySentNoticeDetailResponseData;
import com.mirotec.client.framework.object.response.MySentNoticeListResponseData;
import com.mirotec.client.framework.object.response.ParentInfoResponseData;
import com.mirotec.client.framework.object.response.SentExercisesListResponseData;
import com.mirotec.client.framework.object.response.SituationDataResponseData;
import com.mirotec.client.framework.object.response.TeacherInfoResponseData;
import com.mirotec.client.framework.object.teacher.PictureSeqsInfo;
import com.mirotec.client.framework.object.teacher.RecordsInfo;
import com.mirotec.client.framework.object.teacher.SchoolInfo;
import com.mirotec.client.framework.object.teacher.UnsendClasszoneInfo;
import com.mirotec.client.framework.object.teacher.UnsharedPictureInfo;
import com.mirotec.client.framework.object.teacher.UserInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.network.callback.ApiCallback;
import com.mirotec.client.network.model.ApiError;
import com.mirotec.client.network.model.CoinRequest;
import com.mirotec.client.network.model.ExerciseEvent;
import com.mirotec.client.network.model.MessageEvent;
import com.mirotec.client.network.model.NoticeEvent;
import com.mirotec.client.network.model.PictureUploadTask;
import com.mirotec.client.network.model.PracticeCollectionRequest;
import com.mirotec.client.network.model.TaggedRequest;
import com.mirotec.client.network.handler.AddFavoriteResponseHandler;
import com.mirotec.client.network.handler.AnswerResponseHandler;
import com.mirotec.client.network.handler.ApkDownloadHandler;
import com.mirotec.client.network.handler.AttendanceClassListResponseHandler;
import com.mirotec.client.network.handler.AttendanceListResponseHandler;
import com.mirotec.client.network.handler.AttendanceMonthListResponseHandler;
import com.mirotec.client.network.handler.AttendanceStartResponseHandler;
import com.mirotec.client.network.handler.AttendanceStudentResponseHandler;
import com.mirotec.client.network.handler.BaseResponseHandler2;
import com.mirotec.client.network.handler.BlackboardPublishHandler;
import com.mirotec.client.network.handler.ChatGroupListHandler;
import com.mirotec.client.network.handler.CheckLatestVersionHandler;
import com.mirotec.client.network.handler.ClassAlbumHandler;
import com.mirotec.client.network.handler.ClassContactHandler;
import com.mirotec.client.network.handler.ClassInfoHandler;
import com.mirotec.client.network.handler.ClassInfoResponseHandler;
import com.mirotec.client.network.handler.ClearNewFindResponseHandler;
import com.mirotec.client.network.handler.CodeResponseHandler;
import com.mirotec.client.network.handler.CommentHandler;
import com.mirotec.client.network.handler.CommentListHandler;
import com.mirotec.client.network.handler.CommentResponseHandler;
import com.mirotec.client.network.handler.CommonResponseHandler;
import com.mirotec.client.network.handler.CommonResponseHandler2;
import com.mirotec.client.network.handler.DeleteClassZoneHandler;
import com.mirotec.client.network.handler.DeleteCommentHandler;
import com.mirotec.client.network.handler.DeleteFavoriteHandler;
import com.mirotec.client.network.handler.DeleteHistoryHandler;
import com.mirotec.client.network.handler.DeleteMessageResponseHandler;
import com.mirotec.client.network.handler.DeleteNotificationHandler;
import com.mirotec.client.network.handler.DeleteRecordHandler;
import com.mirotec.client.network.handler.DeleteRecordResponseHandler;
import com.mirotec.client.network.handler.DiscoveryHandler;
import com.mirotec.client.network.handler.DraftResponseHandler;
import com.mirotec.client.network.handler.DraftSubmitHandler;
import com.mirotec.client.network.handler.EmptyResponseHandler;
import com.mirotec.client.network.handler.ErrCodeResponseHandler;
import com.mirotec.client.network.handler.GetAllNotifyRangeHandler;
import com.mirotec.client.network.handler.GrowBookResponseHandler;
import com.mirotec.client.network.handler.HubLogResponseHandler;
import com.mirotec.client.network.handler.ImageDownloadHandler;
import com.mirotec.client.network.handler.IndexedResponseHandler;
import com.mirotec.client.network.handler.IndexedResponseHandler2;
import com.mirotec.client.network.handler.InitialPasswordResponseHandler;
import com.mirotec.client.network.handler.LatestVersionResponseHandler;
import com.mirotec.client.network.handler.LeaveRecordResponseHandler;
import com.mirotec.client.network.handler.LoginDataHandler;
import com.mirotec.client.network.handler.LoginDataSyncHandler;
import com.mirotec.client.network.handler.LoginResponseHandler;
import com.mirotec.client.network.handler.MessageResponseHandler;
import com.mirotec.client.network.handler.NoticeDeleteHandler;
import com.mirotec.client.network.handler.NotificationActionHandler;
import com.mirotec.client.network.handler.NotificationHeadPageHandler;
import com.mirotec.client.network.handler.NotificationSettingsResponseHandler;
import com.mirotec.client.network.handler.NotificationSoundHandler;
import com.mirotec.client.network.handler.NotifyThreadHandler;
import com.mirotec.client.network.handler.ParentInfoResponseHandler;
import com.mirotec.client.network.handler.PasswordChangeResponseHandler;
import com.mirotec.client.network.handler.PlainResponseHandler;
import com.mirotec.client.network.handler.PracticeDetailHandler;
import com.mirotec.client.network.handler.PracticeListHandler;
import com.mirotec.client.network.handler.PracticeListRefreshHandler;
import com.mirotec.client.network.handler.PublishResponseHandler;
import com.mirotec.client.network.handler.ReplyResponseHandler;
import com.mirotec.client.network.handler.SendResponseHandler;
import com.mirotec.client.network.handler.SendSpaceHandler;
import com.mirotec.client.network.handler.SentExerciseClassesResponseHandler;
import com.mirotec.client.network.handler.SentExercisesDetailResponseHandler;
import com.mirotec.client.network.handler.SentExercisesListResponseHandler;
import com.mirotec.client.network.handler.SentNoticeDetailResponseHandler;
import com.mirotec.client.network.handler.SentNoticeListResponseHandler;
import com.mirotec.client.network.handler.SetBasicInfoResponseHandler;
import com.mirotec.client.network.handler.SettingsResponseHandler;
import com.mirotec.client.network.handler.ShowProjectionResponseHandler;
import com.mirotec.client.network.handler.SilentResponseHandler;
import com.mirotec.client.network.handler.SilentResponseHandler2;
import com.mirotec.client.network.handler.SimpleResponseHandler;
import com.mirotec.client.network.handler.SimpleResponseHandler2;
import com.mirotec.client.network.handler.SimpleResponseHandler4;
import com.mirotec.client.network.handler.SituationResponseHandler;
import com.mirotec.client.network.handler.SpaceDetailHandler;
import com.mirotec.client.network.handler.StatusResponseHandler;
import com.mirotec.client.network.handler.SubmitFeedbackHandler;
import com.mirotec.client.network.handler.TeacherInfoResponseHandler;
import com.mirotec.client.network.handler.ToggleResponseHandler;
import com.mirotec.client.network.handler.UserCoinResponseHandler;
import com.mirotec.client.network.handler.WeatherResponseHandler;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;
import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TeacherCommunicationService extends CommunicationService {

	/**
	 * Created once per service instance. onBind returns this same object to every client, so
	 * binding yields no per-client state.
	 */
	private LocalBinder binder = new LocalBinder();

	/**
	 * Declares no members, so a bound client receives only the Binder itself and gets no accessor
	 * to this service through it.
	 */
	public class LocalBinder extends Binder {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Starts from buildCommonParams() rather than adding version and platform by hand as most
	 * other methods here do. ClassInfoHandler receives this service, so its result returns through
	 * this class's dispatch methods.
	 */
	@Override
	public void getClassInfo(String verify, int schoolId, int classId) {
		String url = "http://api.school.example/class/info?";
		RequestParams params = buildCommonParams();
		params.add("verify", verify);
		params.add("class_id", Integer.toString(classId));
		params.add("school_id", Integer.toString(schoolId));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new ClassInfoHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * Requests chat groups for every school in the local database by going through
	 * CommunicationFacade once per school, with the current verify value from the application. It
	 * does not call the public getChatGroupList overload directly. If the query returns null or an
	 * empty list, nothing is requested.
	 */
	private void getChatGroupList() {
		List<SchoolInfo> list = (new FamilyDbQuery(this)).getSchools();
		if (list != null) {
			for (SchoolInfo info : list) {
				CommunicationFacade.getChatGroupList(EdugateApplication.getVerify(this), info.getSchoolId());
			}
		}
	}
	
	/**
	 * The broadcast carries no extras. Receivers learn only that the association data changed and
	 * must reload what they need.
	 */
	private void sendAssociationChangedBroadcast() {
		Intent intent = new Intent("com.edugate.client.action.association.changed");
		sendBroadcast(intent);
	}

	/**
	 * Delivers a status-only result to the callback registered under cmd. It returns true when cmd
	 * matched a case and the call went through. It returns false for an unknown cmd, or when a
	 * NullPointerException was caught because the map or the callback was missing.
	 */
	@Override
	public boolean executeCallback(int cmd, int arg1) {
		super.executeCallback(cmd, arg1);

		// Stays true unless the default branch or the catch block clears it.
		boolean result = true;
		// A null map leaves callback null, so the remove call that follows throws and the catch
		// block turns that into a false result.
		ApiCallback callback = callbacks == null ? null : callbacks.get(cmd);
		try {
			// The entry is removed before dispatch, so each registration fires once. Callers that
			// expect a second report, such as postContent and sendNotice after their -500 pending
			// call, must put the callback back with putCallback.
			callbacks.remove(cmd);
			switch (cmd) {
			case 1000:
				callback.onLoginResponse(arg1);
				break;

			case 1001:
				callback.onVerificationCodeResponse(arg1);
				break;

			case 1003:
				callback.onSetPasswordResponse(arg1);
				break;

			case 1004:
				callback.onLoadResult(arg1);
				break;

			// Command 1005 behaves differently from all the others. With a network available it
			// refreshes chat groups for every stored school and broadcasts the association change,
			// and the registered callback is not invoked, though it has already been removed. Only
			// without a network does the callback receive onRelatedInfoResponse.
			case 1005:
				if (EdugateApplication.isNetworkAvailable()) {
					Logger.getInstance().debug("TeacherCommunication get updagedata now getChatGroupList()");
					getChatGroupList();
					Logger.getInstance().debug("TeacherCommunication get updagedata sendAssociationChangedBoardcast()");
					sendAssociationChangedBroadcast();
				} else {
					callback.onRelatedInfoResponse(arg1);
				}
				break;

			case 1006:
				callback.onNoticeIndexResponse(arg1);
				break;

			case 1007:
				callback.onLoadNotificationsResult(arg1);
				break;

			case 1008:
				callback.onDeleteNoticeThreadResponse(arg1);
				break;

			case 1009:
				callback.onDeleteNotificationResult(arg1);
				break;

			case 1010:
				callback.onSetNoticeThreadResponse(arg1);
				break;

			// Commands 1011 to 1014 all reach onRequestResponse. The picture-sending methods
			// report 1013 and 1014 from their only-Wi-Fi branches, with 0 as the status.
			case 1011:
				callback.onRequestResponse(arg1);
				break;

			case 1012:
				callback.onRequestResponse(arg1);
				break;

			case 1013:
				callback.onRequestResponse(arg1);
				break;

			case 1014:
				callback.onRequestResponse(arg1);
				break;

			case 1015:
				callback.onSendRecordResponse(arg1);
				break;

			// Here the object-carrying callback receives null. Commands 1016, 1020, 1094 to 1100,
			// 1106 and 1116 also appear in handleObjectResult, so a status-only report, for
			// example a failure, still reaches the same callback method without data.
			case 1016: 
				callback.onSpaceLoaded(arg1, null);
				break;

			case 1017:
				callback.onPublishResult(arg1);
				break;

			case 1018:
				callback.onDeleteResult(arg1);
				break;

			case 1019:
				callback.onBlackboardResult(arg1);
				break;

			case 1020:
				callback.onAlbumLoaded(arg1, null);
				break;

			case 1021:
				callback.onResponseV2(arg1);
				break;

			case 1023:
				callback.onSetUserInfoResponse(arg1);
				break;

			case 1024:
				callback.onGetSettingsResult(arg1);
				break;

			case 1025:
				callback.onSetPersonalSettingsResponse(arg1);
				break;

			case 1026:
				callback.onChangePasswordResult(arg1);
				break;

			case 1029:
				callback.onClassInfoResponse(arg1);
				break;

			case 1040:
				callback.onSendFeedbackResponse(arg1);
				break;

			case 1041:
				callback.onLatestVersionResponse(arg1);
				break;

			case 1044:
				callback.onSetReadInfoResponse(arg1);
				break;

			case 1045:
				callback.onLogoutResponse(arg1);
				break;

			case 1046:
				callback.onSetClientIdResponse(arg1);
				break;

			case 1048:
				callback.onUnsentClasszoneDeleted(arg1);
				break;

			case 1050:
				callback.onResponseD2(arg1);
				break;

			case 1051:
				callback.onResponseE2(arg1);
				break;

			case 1052:
				callback.onResponseO(arg1);
				break;

			case 1060:
				callback.onSendNoticeResponse(arg1);
				break;

			case 1062:
				callback.onChatGroupListResponse(arg1);
				break;

			case 1066:
				callback.onClearHubLogResult(arg1);
				break;

			case 1072:
				callback.onPublishPracticeResponse(arg1);
				break;

			case 1074:
				callback.onFavoriteResult(arg1);
				break;

			case 1079:
				callback.onResponseZ(arg1);
				break;

			case 1083:
				callback.onApplicationResponse(arg1);
				break;

			case 1091:
				callback.onClearSendNoticeListResponse(arg1);
				break;

			case 1092:
				callback.onDeleteSendNoticeResponse(arg1);
				break;

			case 1093:
				callback.onCancelSendNoticeResponse(arg1);
				break;

			case 1094:
				callback.onTeacherInfoLoaded(arg1, null);
				break;

			case 1095:
				callback.onClassInfoUpdated(arg1, null);
				break;

			case 1096:
				callback.onParentInfoLoaded(arg1, null);
				break;

			case 1097:
				callback.onWeatherLoaded(arg1, null);
				break;

			case 1098:
				callback.onSentExercisesListLoaded(arg1, null);
				break;

			case 1099:
				callback.onExercisesLoaded(arg1, null);
				break;

			case 1100:
				callback.onExercisesClassesLoaded(arg1, null);
				break;

			case 1101:
				callback.onSendExercisesResponse(arg1);
				break;

			case 1102:
				callback.onAnswerExercisesResponse(arg1);
				break;

			case 1103:
				callback.onResponseAg(arg1);
				break;

			case 1104:
				callback.onDeleteSentExercisesResponse(arg1);
				break;

			case 1105:
				callback.onExercisesRemindResponse(arg1);
				break;

			case 1106:
				callback.onSituationDataLoaded(arg1, null);
				break;

			case 1112:
				callback.onSendExercisesMarkingBulkResponse(arg1);
				break;

			case 1113:
				callback.onSendExercisesHomeworkResponse(arg1);
				break;

			case 1116:
				callback.onAttendanceStarted(arg1,null);
				break;
			case 1117:
				callback.onSubmitAttendanceResponse(arg1);
				break;

			case 1121:
				callback.onUnlockAttendanceResponse(arg1);
				break;
			// An unmatched cmd leaves the map entry removed all the same, because removal happens
			// before the switch.
			default:
				result = false;
				break;
			}
		} catch (NullPointerException e) {
			// This is reached when the map or the callback for cmd is null. A missing callback is
			// logged and reported as false instead of crashing the calling handler.
			e.printStackTrace();
			result = false;
			Logger.getInstance().error("cmd=" + cmd + "mCallbacks=" + callbacks.toString());
		}
		return result;
	}

	/**
	 * The object-carrying counterpart of executeCallback. It uses the same one-shot lookup and
	 * removal, and it casts object to the type each callback method expects. Only
	 * NullPointerException and IllegalStateException are caught, so a cast mismatch in any case
	 * propagates to the caller.
	 */
	@Override
	public boolean handleObjectResult(int cmd, int arg1, Object object) {
		boolean result = true;
		// Same lookup rule as executeCallback: a null map gives a null callback, and the next
		// line's remove then throws into the catch block.
		ApiCallback callback = callbacks == null ? null : callbacks.get(cmd);
		try {
			callbacks.remove(cmd);
			switch (cmd) {
			// A null object passes the cast unchanged, so the callback receives null.
			case 1002:
				callback.onStringResult(arg1, (String) object);
				break;

			case 1016:
				callback.onSpaceLoaded(arg1, (SpaceData) object);
				break;

			case 1020:
				callback.onAlbumLoaded(arg1, (AlbumData) object);
				break;

			case 1022:
				callback.onAppListLoaded(arg1, (AppListData) object);
				break;

			case 1027:
				callback.onNotifyRangeLoaded(arg1, (NotifyRange) object);
				break;

			case 1039:
				callback.onRecordLoaded(arg1, (RecordData) object);
				break;

			case 1053:
				callback.onCommentAdded(arg1, (AddCommentResponseData) object);
				break;

			case 1054:
				callback.onCommentDeleted(arg1, (DeleteCommentResponseData) object);
				break;

			case 1055:
				callback.onFavoriteAdded(arg1, (AddFavoriteResponseData) object);
				break;

			// Unboxing a null Integer throws NullPointerException, which the catch block turns
			// into a false result. Commands 1063, 1064 and 1071 behave the same way.
			case 1056:
				callback.onFavoriteDeleted(arg1, ((Integer) object).intValue());
				break;

			case 1058:
				callback.onCommentListLoaded(arg1, (CommentListResponseData) object);
				break;

			case 1059:
				// an object of another type is not delivered, but still counts as handled
				if (object instanceof MySentNoticeListResponseData || object == null) {
					// A null object passes this cast as null, so onSentNoticeListLoaded can
					// receive a null response alongside the status in arg1.
					MySentNoticeListResponseData response = (MySentNoticeListResponseData) object;
					callback.onSentNoticeListLoaded(arg1, response);
				}
				break;

			case 1063:
				callback.onAddBlacklistResult(arg1, ((Integer) object).intValue());
				break;

			case 1064:
				callback.onDeleteBlacklistResult(arg1, ((Integer) object).intValue());
				break;

			case 1065:
				callback.onHubLogListLoaded(arg1, (HubLogListResponseData) object);
				break;

			case 1067:
				callback.onClassContactLoaded(arg1, (ClassContactResponseData) object);
				break;

			// Passed as a raw List, so element types are not checked here. The weather result for
			// 1097 is handled the same way.
			case 1068:
				callback.onSpaceItemsLoaded(arg1, (List) object);
				break;

			case 1071:
				callback.onDiscoveryResult(arg1, ((Integer) object).intValue());
				break;

			case 1073:
				callback.onPracticeListLoaded(arg1, (PracticeGetListData) object);
				break;

			case 1075:
				callback.onPracticeListUpdated(arg1, (PracticeGetListData) object);
				break;

			case 1076:
				callback.onPracticeDetailsLoaded(arg1, (PracticeGetDetailsData) object);
				break;

			case 1077:
				callback.onLeaveRecordLoaded(arg1, (LeaveRecordData) object);
				break;

			case 1078:
				callback.onClassLeaveDetailLoaded(arg1, (ClassLeaveDetailData) object);
				break;

			case 1082:
				callback.onUserCoinLoaded(arg1, (UserCoinData) object);
				break;

			case 1090:
				// Uses the same filter as 1059. A detail object of another type is dropped, while
				// result stays true and the callback stays removed.
				if (object instanceof MySentNoticeDetailResponseData || object == null) {
					MySentNoticeDetailResponseData response = (MySentNoticeDetailResponseData) object;
					callback.onSentNoticeDetailLoaded(arg1, response);
				}
				break;

			case 1094:
				callback.onTeacherInfoLoaded(arg1, (TeacherInfoResponseData) object);
				break;

			case 1095:
				callback.onClassInfoUpdated(arg1, (UpdateClassInfoData) object);
				break;

			case 1096:
				callback.onParentInfoLoaded(arg1, (ParentInfoResponseData) object);
				break;

			case 1097:
				callback.onWeatherLoaded(arg1, (List) object);
				break;

			case 1098:
				callback.onSentExercisesListLoaded(arg1, (SentExercisesListResponseData) object);
				break;

			case 1099:
				callback.onExercisesLoaded(arg1, (ExercisesData) object);
				break;

			case 1100:
				callback.onExercisesClassesLoaded(arg1, (ExercisesClassesData) object);
				break;

			case 1106:
				callback.onSituationDataLoaded(arg1, (SituationDataResponseData) object);
				break;

			case 1114:
				callback.onAttendanceAllLoaded(arg1, (AttendanceAllListResponseData) object);
				break;

			case 1115:
				callback.onAttendanceClassLoaded(arg1, (AttendanceClassListResponseData) object);
				break;

			case 1116:
				callback.onAttendanceStarted(arg1,(AttendanceStartResponseData) object);
				break;

			case 1118:
				callback.onAttendanceStudentLoaded(arg1, (AttendanceStudentResponseData) object);
				break;

			case 1119:
				callback.onAttendanceMonthLoaded(arg1, (AttendanceMonthListResponseData) object);
				break;

			// Unknown commands return false, but only after their callback has been removed from
			// the map.
			default:
				result = false;
				break;
			}
		} catch (NullPointerException e) {
			// Covers a missing map or callback and the unboxing of a null Integer. The failure is
			// logged with the map contents and reported as false.
			e.printStackTrace();
			result = false;
			Logger.getInstance().error("cmd=" + cmd + "mCallbacks=" + callbacks.toString());
		} catch (IllegalStateException e) {
			// IllegalStateException raised inside a callback method is also absorbed here and
			// reported as false, in the same way.
			e.printStackTrace();
			result = false;
			Logger.getInstance().error("cmd=" + cmd + "mCallbacks=" + callbacks.toString());
		}
		return result;
	}

	/**
	 * Login with mobile number and password. It starts from a bare RequestParams because no verify
	 * token exists yet; the device token and client id go with the credentials. LoginDataHandler
	 * processes the reply.
	 */
	@Override
	public void loginByPassword(String phone, String password, String deviceToken, String clientId) {
		String url = "http://api.school.example/user/login?";
		RequestParams params = new RequestParams();
		params.add("mobile", phone);
		params.add("password", password);
		params.add("device_token", deviceToken);
		params.add("client_id", clientId);
		params.add("version", appVersion);
		// Sent as 2 in every request that builds its parameters by hand here, next to the app
		// version.
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new LoginDataHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * Asks for an SMS code for the given mobile number. No verify, device token or client id is
	 * sent, and the reply goes to CommonResponseHandler2.
	 */
	@Override
	public void getSmsCode(String phone, boolean noCheck) {
		String url = "http://api.school.example/user/get_sms_code?";
		RequestParams params = new RequestParams();
		params.add("mobile", phone);
		if (noCheck) {
			params.add("no_check", "0");
		} else {
			params.add("no_check", "1");
		}
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new CommonResponseHandler2(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * Login with an SMS code. It carries the same device and version fields as loginByPassword,
	 * but the reply goes to LoginResponseHandler.
	 */
	@Override
	public void loginByMobile(String phone, String code, String inviter, String deviceToken, String clientId) {
		String url = "http://api.school.example/user/login_mobile?";
		RequestParams params = new RequestParams();
		params.add("mobile", phone);
		params.add("code", code);
		// The inviter is sent under the name key only when it is non-null and non-empty, so an
		// empty string omits the field entirely.
		if (inviter != null && !inviter.isEmpty()) {
			params.add("name", inviter);
		}
		params.add("device_token", deviceToken);
		params.add("client_id", clientId);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new LoginResponseHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * Sets a password for an account that already holds a verify token; unlike updatePassword, no
	 * old password is sent.
	 */
	@Override
	public void setPassword(String verify, String password) {
		String url = "http://api.school.example/setting/set_password?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("password", password);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new InitialPasswordResponseHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * The two getRelatedInfo overloads send identical requests. They differ only in whether
	 * LoginDataSyncHandler receives a caller-supplied callback.
	 */
	@Override
	public void getRelatedInfo(String verify) {
		String url = "http://api.school.example/user/get_related_info?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new LoginDataSyncHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * The callback goes straight into the handler rather than into the callbacks map, so it is not
	 * subject to the one-shot removal in executeCallback.
	 */
	@Override
	public void getRelatedInfo(String verify, ApiCallback callback) {
		String url = "http://api.school.example/user/get_related_info?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new LoginDataSyncHandler(this, callback));
		addRequestHandle(requestHandle);
	}

	/**
	 * The school id is sent to the server and also kept by the handler, so the reply can be tied
	 * back to the school it was asked for.
	 */
	@Override
	public void getNoticeIndex(String verify, int schoolId) {
		String url = "http://api.school.example/notice/index?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("school_id", Integer.toString(schoolId));
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new NotificationHeadPageHandler(this, schoolId));
		addRequestHandle(requestHandle);
	}

	/**
	 * Loads a page of one notice thread. The handler is given schoolId, fromId and fromType so the
	 * reply can be matched to its thread.
	 */
	@Override
	public void getNoticeThread(String verify, int schoolId, int fromId, int fromType, String mode, int maxId, int minId, int num) {
		String url;
		// A fromType of 30 selects the leave endpoint and every other value selects the thread
		// endpoint. The parameters sent are the same in both cases.
		if (fromType == 30){
			url = "http://api.school.example/notice/leave?";
		}else{
			url = "http://api.school.example/notice/thread?";
		}
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("school_id", Integer.toString(schoolId));
		params.add("from_id", Integer.toString(fromId));
		params.add("from_type", Integer.toString(fromType));
		if (mode != null) {
			params.add("mode", mode);
		}
		// -1 means omit, and any other value, including 0, is sent. For example, maxId = -1, minId
		// = 40 and num = 20 send only min_id=40 and num=20.
		if (maxId != -1) {
			params.add("max_id", Integer.toString(maxId));
		}
		if (minId != -1) {
			params.add("min_id", Integer.toString(minId));
		}
		if (num != -1) {
			params.add("num", Integer.toString(num));
		}
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new NotifyThreadHandler(this, schoolId, fromId, fromType));
		addRequestHandle(requestHandle);
	}

	/**
	 * Deletes a whole thread identified by school, sender id and sender type. The same three
	 * values go to DeleteNotificationHandler.
	 */
	@Override
	public void deleteNoticeThread(String verify, int schoolId, int fromId, int fromType) {
		String url = "http://api.school.example/notice/delete_thread?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("school_id", Integer.toString(schoolId));
		params.add("from_id", Integer.toString(fromId));
		params.add("from_type", Integer.toString(fromType));
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new DeleteNotificationHandler(this, schoolId, fromId, fromType));
		addRequestHandle(requestHandle);
	}

	/**
	 * Deletes a single notice by id. The id is also handed to NoticeDeleteHandler.
	 */
	@Override
	public void deleteNotice(String verify, int id) {
		String url = "http://api.school.example/notice/delete_notice?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("notice_id", Integer.toString(id));
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new NoticeDeleteHandler(this, id));
		addRequestHandle(requestHandle);
	}

	/**
	 * The sound value is both sent and given to NotificationSoundHandler along with the thread key
	 * (school, sender id, sender type).
	 */
	@Override
	public void setNoticeThread(String verify, int schoolId, int fromId, int fromType, String sound) {
		String url = "http://api.school.example/notice/set_thread?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("school_id", Integer.toString(schoolId));
		params.add("from_id", Integer.toString(fromId));
		params.add("from_type", Integer.toString(fromType));
		params.add("sound", sound);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new NotificationSoundHandler(this, schoolId, fromId, fromType, sound));
		addRequestHandle(requestHandle);
	}

	/**
	 * Sends a text or voice notice to selected students of one class. The reply goes to
	 * ReplyResponseHandler.
	 */
	@Override
	public void sendNoticeToStudents(String verify, int schoolId, int classId, ArrayList<Integer> students, String words, File voice, int voiceTime) {
		String url = "http://api.school.example/class/notice_students?";
		RequestParams params = new RequestParams();
		String studentIds;
		// A null list throws NullPointerException before anything is sent. An empty list throws
		// IndexOutOfBoundsException from get(0), so at least one student is required.
		if (students != null) {
			studentIds = students.get(0).toString();
		} else {
			throw new NullPointerException();
		}
		// Joins the ids with commas and no trailing separator; for example, [5, 7, 9] gives
		// "5,7,9".
		for (int i = 1; i < students.size(); i++) {
			studentIds += "," + students.get(i);
		}
		params.add("verify", verify);
		params.add("school_id", Integer.toString(schoolId));
		params.add("class_id", Integer.toString(classId));
		params.add("student_ids", studentIds);
		if (words != null) {
			params.add("words", words);
		}
		// If the voice file is missing, put throws before voice_time is added, so neither field is
		// sent. The exception is only printed, and the request still goes out without them.
		if (voice != null) {
			try {
				params.put("voice", voice);
				if (voiceTime != -1) {
					params.add("voice_time", Integer.toString(voiceTime));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else if (voiceTime != -1) {
			params.add("voice_time", Integer.toString(voiceTime));
		}
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new ReplyResponseHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * Same shape as sendNoticeToStudents, but the ids go out as class_ids and the reply goes to
	 * CommentResponseHandler. A null or empty list fails in the same way.
	 */
	@Override
	public void sendNoticeToClasses(String verify, int schoolId, ArrayList<Integer> classes, String words, File voice, int voiceTime) {
		String url = "http://api.school.example/class/notice_classes?";
		RequestParams params = new RequestParams();
		String classIds;
		if (classes != null) {
			classIds = classes.get(0).toString();
		} else {
			throw new NullPointerException();
		}
		for (int i = 1; i < classes.size(); i++) {
			classIds += "," + classes.get(i);
		}
		params.add("verify", verify);
		params.add("school_id", Integer.toString(schoolId));
		params.add("class_ids", classIds);
		if (words != null) {
			params.add("words", words);
		}
		if (voice != null) {
			try {
				params.put("voice", voice);
				if (voiceTime != -1) {
					params.add("voice_time", Integer.toString(voiceTime));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else if (voiceTime != -1) {
			params.add("voice_time", Integer.toString(voiceTime));
		}
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new CommentResponseHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * Sends pictures and text to selected students. In every case except the only-Wi-Fi one, a
	 * picture-bearing send first stores a local row marked as sending, and its id goes to
	 * DeleteRecordResponseHandler with the request.
	 */
	@Override
	public void sendPicturesToStudents(String verify, int schoolId, int classId, ArrayList<Integer> studentsId, String words, int syncAlbum, ArrayList<PictureSeqsInfo> pictures) {
		String url = "http://api.school.example/class/picture_to_students?";

		FamilyDbQuery dbQuery = new FamilyDbQuery(this);
		UnsharedPictureDao unsharedPictureDao;
		StatusDao statusDao;
		// with "only wifi" set and no wifi, the pictures are stored to be sent later
		if (dbQuery.loadSettings() != null && dbQuery.loadSettings().getIsOnlyWifi()==1 && CommonUtils.hasAnyPicture(pictures) && CommonUtils.getNetworkType(this) != 2) {
			// On this path no network request is made at all. The row written here is the only
			// record of the send, and success is reported straight away.
			unsharedPictureDao = new UnsharedPictureDao(this);
			statusDao = new StatusDao(this);
			UnsharedPictureInfo unsharedPictureInfo = new UnsharedPictureInfo();
			unsharedPictureInfo.setUser_id(statusDao.getCurrentUserId());
			// Students get 2 in send_to here, and sendPicturesToClasses writes 1, so stored rows
			// record which kind of send they came from.
			unsharedPictureInfo.setSend_to(2);
			unsharedPictureInfo.setClass_id("" + classId);
			unsharedPictureInfo.setWords(words);
			unsharedPictureInfo.setSchool_id(schoolId);
			unsharedPictureInfo.setVerify(verify);
			unsharedPictureInfo.setPicture_count(pictures.size());
			// 发送对象
			String sendObjects = "";
			// Stored ids use a semicolon with a trailing separator, unlike the comma join in the
			// request; for example, [5, 7] gives "5;7;".
			for (Integer uId : studentsId) {
				sendObjects += uId + ";";
			}
			unsharedPictureInfo.setStudent_id(sendObjects);
			unsharedPictureInfo.setSync_album(syncAlbum);

			String picturesName = "";
			String picturesPath = "";
			if (pictures != null) {
				for (PictureSeqsInfo pictureSeqsInfo : pictures) {
					// Comma-joins every picture name, including pictures that have no File.
					if ("".equals(picturesName)) {
						picturesName += pictureSeqsInfo.getPictureName();
					} else {
						picturesName += "," + pictureSeqsInfo.getPictureName();
					}
					// Only pictures with a File are copied and listed in the path string, so the
					// name list can be longer than the path list.
					if (pictureSeqsInfo.getPicture() != null) {
						// Each copy gets a millisecond suffix so repeated names don't collide.
						// Paths end with a trailing comma; for example, two copies give
						// "dir/a_100,dir/b_101,".
						String dstPath = CommonUtils.getPicturesDir() + "/" + pictureSeqsInfo.getPictureName() + "_" + System.currentTimeMillis();
						CommonUtils.copyFile(pictureSeqsInfo.getPicture().getPath(), dstPath);
						picturesPath += dstPath + ",";
					}
				}
			}
			unsharedPictureInfo.setPicture_name(picturesName);
			unsharedPictureInfo.setPicture_path(picturesPath);
			unsharedPictureInfo.setTime(CommonUtils.getCurrentTimeString());
			// The toast and the callback depend on a successful insert. A failed insert produces
			// neither, and nothing else is sent.
			if (unsharedPictureDao.insertPicture(unsharedPictureInfo)) {
				Toast.makeText(this, String.format(getResources().getString(R.string.is_only_wifi_send_image_toast), pictures.size()), Toast.LENGTH_LONG)
						.show();
				// Reports status 0 under 1013 even though no upload happened, so callers see the
				// queued send as done.
				executeCallback(1013, 0);
			}
		} else {
			// Stays 0 when no pictures are present, so the handler then receives 0 instead of a
			// row id.
			int sendTaskId = 0;
			if (CommonUtils.hasAnyPicture(pictures)) {
				unsharedPictureDao = new UnsharedPictureDao(this);
				statusDao = new StatusDao(this);
				UnsharedPictureInfo unsharedPictureInfo = new UnsharedPictureInfo();
				unsharedPictureInfo.setUser_id(statusDao.getCurrentUserId());
				unsharedPictureInfo.setSend_to(2);
				unsharedPictureInfo.setClass_id("" + classId);
				unsharedPictureInfo.setWords(words);
				unsharedPictureInfo.setSchool_id(schoolId);
				unsharedPictureInfo.setVerify(verify);
				unsharedPictureInfo.setPicture_count(pictures.size());
				// 发送对象
				String sendObjects = "";
				for (Integer uId : studentsId) {
					sendObjects += uId + ";";
				}
				unsharedPictureInfo.setStudent_id(sendObjects);
				unsharedPictureInfo.setSync_album(syncAlbum);

				String picturesName = "";
				String picturesPath = "";
				if (pictures != null) {
					for (PictureSeqsInfo pictureSeqsInfo : pictures) {
						if ("".equals(picturesName)) {
							picturesName += pictureSeqsInfo.getPictureName();
						} else {
							picturesName += "," + pictureSeqsInfo.getPictureName();
						}
						if (pictureSeqsInfo.getPicture() != null) {
							String dstPath = CommonUtils.getPicturesDir() + "/" + pictureSeqsInfo.getPictureName() + "_" + System.currentTimeMillis();
							CommonUtils.copyFile(pictureSeqsInfo.getPicture().getPath(), dstPath);
							picturesPath += dstPath + ",";
						}
					}
				}
				unsharedPictureInfo.setPicture_name(picturesName);
				unsharedPictureInfo.setPicture_path(picturesPath);
				unsharedPictureInfo.setTime(CommonUtils.getCurrentTimeString());
				// Marks the row as in flight before the upload begins. The id returned by
				// insertPictureAndGetId is what lets the response handler find this row later.
				unsharedPictureInfo.setSending(1);
				sendTaskId = unsharedPictureDao.insertPictureAndGetId(unsharedPictureInfo);
			}

			RequestParams params = new RequestParams();
			String studentIds;
			// The null and empty rules of sendNoticeToStudents apply here as well; for example,
			// [5, 7] gives "5,7".
			if (studentsId != null) {
				studentIds = studentsId.get(0).toString();
			} else {
				throw new NullPointerException();
			}
			for (int i = 1; i < studentsId.size(); i++) {
				studentIds += "," + studentsId.get(i);
			}
			params.add("verify", verify);
			params.add("school_id", Integer.toString(schoolId));
			params.add("class_id", Integer.toString(classId));
			params.add("student_ids", studentIds);
			if (words != null) {
				params.add("words", words);
			}
			// Always sent, unlike words, which is sent only when non-null.
			params.add("sync_album", Integer.toString(syncAlbum));
			String picSeqs = "";
			if (pictures != null) {
				// Each picture with a File is attached under its own name as the multipart key.
				// pic_seqs lists the names in order, including those without a File.
				for (PictureSeqsInfo pictureSeqsInfo : pictures) {
					try {
						if (pictureSeqsInfo.getPicture() != null) {
							// If put throws, the name-append below in the same try is skipped too,
							// so a missing file drops out of both the attachments and pic_seqs.
							params.put(pictureSeqsInfo.getPictureName(), pictureSeqsInfo.getPicture());
						}
						if ("".equals(picSeqs)) {
							picSeqs += pictureSeqsInfo.getPictureName();
						} else {
							picSeqs += "," + pictureSeqsInfo.getPictureName();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			params.add("pic_seqs", picSeqs);
			params.add("version", appVersion);
			params.add("platform", Integer.toString(2));
			// The handler receives the local row id, or 0 when no row was written.
			RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new DeleteRecordResponseHandler(this, sendTaskId));
			addRequestHandle(requestHandle);
		}
	}

	/**
	 * Mirror of sendPicturesToStudents for whole classes. It uses the same only-Wi-Fi branch and
	 * the same sending-row bookkeeping; the differences are send_to 1, semicolon-joined class ids
	 * in the row's class_id, an empty student_id, and DeleteMessageResponseHandler.
	 */
	@Override
	public void sendPicturesToClasses(String verify, int schoolId, ArrayList<Integer> classesId, String words, int syncAlbum, ArrayList<PictureSeqsInfo> pictures) {

		FamilyDbQuery dbQuery = new FamilyDbQuery(this);
		UnsharedPictureDao unsharedPictureDao;
		StatusDao statusDao;
		if (dbQuery.loadSettings() != null && dbQuery.loadSettings().getIsOnlyWifi()==1 && CommonUtils.hasAnyPicture(pictures) && CommonUtils.getNetworkType(this) != 2) {
			unsharedPictureDao = new UnsharedPictureDao(this);
			statusDao = new StatusDao(this);
			UnsharedPictureInfo unsharedPictureInfo = new UnsharedPictureInfo();
			unsharedPictureInfo.setSend_to(1);
			unsharedPictureInfo.setUser_id(statusDao.getCurrentUserId());
			String sendObjects = "";
			for (Integer uId : classesId) {
				sendObjects += uId + ";";
			}
			unsharedPictureInfo.setClass_id(sendObjects);
			unsharedPictureInfo.setWords(words);
			unsharedPictureInfo.setSchool_id(schoolId);
			unsharedPictureInfo.setVerify(verify);
			unsharedPictureInfo.setPicture_count(pictures.size());
			unsharedPictureInfo.setStudent_id("");
			unsharedPictureInfo.setSync_album(syncAlbum);

			String picturesName = "";
			String picturesPath = "";
			if (pictures != null) {
				for (PictureSeqsInfo pictureSeqsInfo : pictures) {
					if ("".equals(picturesName)) {
						picturesName += pictureSeqsInfo.getPictureName();
					} else {
						picturesName += "," + pictureSeqsInfo.getPictureName();
					}
					if (pictureSeqsInfo.getPicture() != null) {
						String dstPath = CommonUtils.getPicturesDir() + "/" + pictureSeqsInfo.getPictureName() + "_" + System.currentTimeMillis();
						CommonUtils.copyFile(pictureSeqsInfo.getPicture().getPath(), dstPath);
						picturesPath += dstPath + ",";
					}
				}
			}
			unsharedPictureInfo.setPicture_name(picturesName);
			unsharedPictureInfo.setPicture_path(picturesPath);
			unsharedPictureInfo.setTime(CommonUtils.getCurrentTimeString());
			if (unsharedPictureDao.insertPicture(unsharedPictureInfo)) {
				Toast.makeText(this, String.format(getResources().getString(R.string.is_only_wifi_send_image_toast), pictures.size()), Toast.LENGTH_LONG)
						.show();
				// Reports status 0 under 1014 for the queued case, as sendPicturesToStudents does
				// under 1013.
				executeCallback(1014, 0);
			}
		} else {
			int sendTaskId = 0;
			if (CommonUtils.hasAnyPicture(pictures)) {
				unsharedPictureDao = new UnsharedPictureDao(this);
				statusDao = new StatusDao(this);
				UnsharedPictureInfo unsharedPictureInfo = new UnsharedPictureInfo();
				unsharedPictureInfo.setSend_to(1);
				unsharedPictureInfo.setUser_id(statusDao.getCurrentUserId());
				String sendObjects = "";
				for (Integer uId : classesId) {
					sendObjects += uId + ";";
				}
				unsharedPictureInfo.setClass_id(sendObjects);
				unsharedPictureInfo.setWords(words);
				unsharedPictureInfo.setSchool_id(schoolId);
				unsharedPictureInfo.setVerify(verify);
				unsharedPictureInfo.setPicture_count(pictures.size());
				unsharedPictureInfo.setStudent_id("");
				unsharedPictureInfo.setSync_album(syncAlbum);

				String picturesName = "";
				String picturesPath = "";
				if (pictures != null) {
					for (PictureSeqsInfo pictureSeqsInfo : pictures) {
						if ("".equals(picturesName)) {
							picturesName += pictureSeqsInfo.getPictureName();
						} else {
							picturesName += "," + pictureSeqsInfo.getPictureName();
						}
						if (pictureSeqsInfo.getPicture() != null) {
							String dstPath = CommonUtils.getPicturesDir() + "/" + pictureSeqsInfo.getPictureName() + "_" + System.currentTimeMillis();
							CommonUtils.copyFile(pictureSeqsInfo.getPicture().getPath(), dstPath);
							picturesPath += dstPath + ",";
						}
					}
				}
				unsharedPictureInfo.setPicture_name(picturesName);
				unsharedPictureInfo.setPicture_path(picturesPath);
				unsharedPictureInfo.setTime(CommonUtils.getCurrentTimeString());
				unsharedPictureInfo.setSending(1);
				sendTaskId = unsharedPictureDao.insertPictureAndGetId(unsharedPictureInfo);
			}

			// From here on, the null and empty rules of the student variant apply to classesId,
			// now sent as class_ids.
			String url = "http://api.school.example/class/picture_to_classes?";
			RequestParams params = new RequestParams();
			String classesIds;
			if (classesId != null) {
				classesIds = classesId.get(0).toString();
			} else {
				throw new NullPointerException();
			}
			for (int i = 1; i < classesId.size(); i++) {
				classesIds += "," + classesId.get(i);
			}
			params.add("verify", verify);
			params.add("school_id", Integer.toString(schoolId));
			params.add("class_ids", classesIds);
			if (words != null) {
				params.add("words", words);
			}
			params.add("sync_album", Integer.toString(syncAlbum));
			String picSeqs = "";
			if (pictures != null) {
				for (PictureSeqsInfo pictureSeqsInfo : pictures) {
					try {
						if (pictureSeqsInfo.getPicture() != null) {
							params.put(pictureSeqsInfo.getPictureName(), pictureSeqsInfo.getPicture());
						}
						if ("".equals(picSeqs)) {
							picSeqs += pictureSeqsInfo.getPictureName();
						} else {
							picSeqs += "," + pictureSeqsInfo.getPictureName();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			params.add("pic_seqs", picSeqs);
			params.add("version", appVersion);
			params.add("platform", Integer.toString(2));
			// The handler receives the local row id, or 0 when the send had no pictures.
			RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new DeleteMessageResponseHandler(this, sendTaskId));
			addRequestHandle(requestHandle);
		}
	}

	/**
	 * school_id is sent only when positive, and classes only when non-empty. The record is
	 * serialized to a JSON string with fastjson and sent as a single form field.
	 */
	@Override
	public void sendRecord(String verify, int schoolId, String classes, RecordsInfo record, String date) {
		String url = "http://api.school.example/class/record?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		if (schoolId > 0) {
			params.add("school_id", Integer.toString(schoolId));
		}
		if (classes != null && !classes.isEmpty()) {
			params.add("classes", classes);
		}
		if (record != null) {
			String recordJson = JSON.toJSONString(record);
			params.add("record", recordJson);
		}
		if (date != null) {
			params.add("date", date);
		}
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new SendResponseHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * Posts a class-space entry with text, voice, pictures and a location. With only-Wi-Fi set,
	 * pictures present and a network type other than 2, it only queues a local row and reports
	 * success. Otherwise it queues a row marked as sending when pictures exist, reports -500 as
	 * pending, and uploads.
	 */
	@Override
	public void postContent(String verify, int schoolId, int classId, String words, File voice, int voiceTime, ArrayList<PictureSeqsInfo> pictures, String place,
			double longitude, double latitude, boolean sendNotice) {
		FamilyDbQuery dbQuery = new FamilyDbQuery(this);
		UnsendClasszoneDao dbQuery2;
		if (dbQuery.loadSettings() != null && dbQuery.loadSettings().getIsOnlyWifi()==1 && CommonUtils.hasAnyPicture(pictures) && CommonUtils.getNetworkType(this) != 2) {
			dbQuery2 = new UnsendClasszoneDao(this);
			UnsendClasszoneInfo info = new UnsendClasszoneInfo();
			// The stored row takes the user id and photo from the locally saved user info, not
			// from the parameters.
			UserInfo userInfo = dbQuery.loadUserInfo();
			info.setVerify(verify);
			info.setUser_id(userInfo.getUserId());
			info.setUser_logo(userInfo.getUserPhoto());
			info.setWords(words);
			info.setSchool_id(schoolId);
			info.setClass_id(classId);
			info.setPicture_count(pictures.size());
			info.setPosition(place);
			info.setLongitude(String.valueOf(longitude));
			info.setLatitude(String.valueOf(latitude));

			String picturesName = "";
			String picturesPath = "";
			if (pictures != null) {
				for (PictureSeqsInfo pictureSeqsInfo : pictures) {
					// Entries with a File are copied into the pictures directory. Entries without
					// a File carry "name;path" in their name; for example, "p7;/pics/p7.jpg"
					// stores name p7 and path /pics/p7.jpg. Entries with fewer than two parts are
					// skipped.
					if (pictureSeqsInfo.getPicture() != null) {
						if ("".equals(picturesName)) {
							picturesName += pictureSeqsInfo.getPictureName();
						} else {
							picturesName += "," + pictureSeqsInfo.getPictureName();
						}
						String dstPath = CommonUtils.getPicturesDir() + "/" + pictureSeqsInfo.getPictureName() + "_" + System.currentTimeMillis();
						CommonUtils.copyFile(pictureSeqsInfo.getPicture().getPath(), dstPath);
						picturesPath += dstPath + ",";
					} else {
						String path = pictureSeqsInfo.getPictureName();
						String[] s = path.split(";");
						if (s.length >= 2) {
							picturesPath += s[1] + ",";
							if ("".equals(picturesName)) {
								picturesName += s[0];
							} else {
								picturesName += "," + s[0];
							}
						}
					}
				}
			}
			info.setPicture_name(picturesName);
			info.setTime(CommonUtils.getCurrentTimeString());
			info.setPicture_path(picturesPath);
			if (dbQuery2.insertClasszone(info)) {
				Toast.makeText(this, String.format(getResources().getString(R.string.is_only_wifi_send_image_toast), pictures.size()), Toast.LENGTH_LONG)
						.show();
				// Reports status 0 under 1017 for the queued case, with no upload made.
				executeCallback(1017, 0);
			}
		} else {
			int sendTaskId = 0;
			if (CommonUtils.hasAnyPicture(pictures)) {

				dbQuery2 = new UnsendClasszoneDao(this);
				UnsendClasszoneInfo info = new UnsendClasszoneInfo();
				UserInfo userInfo = dbQuery.loadUserInfo();
				info.setVerify(verify);
				info.setUser_id(userInfo.getUserId());
				info.setUser_logo(userInfo.getUserPhoto());
				info.setWords(words);
				info.setSchool_id(schoolId);
				info.setClass_id(classId);
				info.setPicture_count(pictures.size());
				// The sending flag and the id returned by insertClasszoneAndGetId let
				// SendSpaceHandler find this row when the upload finishes.
				info.setSending(1);
				info.setPosition(place);
				info.setLongitude(String.valueOf(longitude));
				info.setLatitude(String.valueOf(latitude));

				String picturesName = "";
				String picturesPath = "";
				if (pictures != null) {
					for (PictureSeqsInfo pictureSeqsInfo : pictures) {
						if (pictureSeqsInfo.getPicture() != null) {
							if ("".equals(picturesName)) {
								picturesName += pictureSeqsInfo.getPictureName();
							} else {
								picturesName += "," + pictureSeqsInfo.getPictureName();
							}
							String dstPath = CommonUtils.getPicturesDir() + "/" + pictureSeqsInfo.getPictureName() + "_" + System.currentTimeMillis();
							CommonUtils.copyFile(pictureSeqsInfo.getPicture().getPath(), dstPath);
							picturesPath += dstPath + ",";
						} else {
							String path = pictureSeqsInfo.getPictureName();
							String[] s = path.split(";");
							if (s.length >= 2) {
								picturesPath += s[1] + ",";
								if ("".equals(picturesName)) {
									picturesName += s[0];
								} else {
									picturesName += "," + s[0];
								}
							}
						}
					}
				}
				info.setPicture_name(picturesName);
				info.setTime(CommonUtils.getCurrentTimeString());
				info.setPicture_path(picturesPath);
				sendTaskId = dbQuery2.insertClasszoneAndGetId(info);
				// report the pending state, then keep the callback registered for the server response
				ApiCallback callback = callbacks.get(1017);
				// executeCallback removes the map entry, so putCallback re-registers the same
				// callback object and the final result from SendSpaceHandler can still reach it.
				// This happens only when pictures exist.
				executeCallback(1017, -500);
				putCallback(1017, callback);
			}
			String url = "http://api.school.example/class/post_content?";
			RequestParams params = new RequestParams();
			String picSeqs = "";
			params.add("verify", verify);
			params.add("school_id", Integer.toString(schoolId));
			params.add("class_id", Integer.toString(classId));
			if (words != null) {
				params.add("words", words);
			}
			if (voice != null) {
				try {
					params.put("voice", voice);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			// Here only a positive duration is sent, unlike the -1 check used by the notice
			// methods.
			if (voiceTime > 0) {
				params.add("voice_time", Integer.toString(voiceTime));
			}
			// Entries without a File contribute only their first ";" part to pic_seqs; for
			// example, "p7;/pics/p7.jpg" adds "p7". Entries with a File are attached and named in
			// the same way as in the picture sends.
			if (pictures != null) {
				for (PictureSeqsInfo pictureSeqsInfo : pictures) {
					try {
						if (pictureSeqsInfo.getPicture() != null) {
							if ("".equals(picSeqs)) {
								picSeqs += pictureSeqsInfo.getPictureName();
							} else {
								picSeqs += "," + pictureSeqsInfo.getPictureName();
							}

							params.put(pictureSeqsInfo.getPictureName(), pictureSeqsInfo.getPicture());
						} else {
							String path = pictureSeqsInfo.getPictureName();
							String[] s = path.split(";");
							if (s.length >= 1) {
								if ("".equals(picSeqs)) {
									picSeqs += s[0];
								} else {
									picSeqs += "," + s[0];
								}
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			params.add("pic_seqs", picSeqs);
			params.add("version", appVersion);
			params.add("platform", Integer.toString(2));
			// Always sent. The doubles are formatted with String.valueOf, so 121.5 becomes
			// "121.5"; a null place is passed to params.add unchanged.
			params.add("position", place);
			params.add("longitude", String.valueOf(longitude));
			params.add("latitude", String.valueOf(latitude));
			// The boolean becomes "1" or "0".
			params.add("send_notice", sendNotice ? "1" : "0");
			// SendSpaceHandler gets the class id and the local row id, which is 0 when there were
			// no pictures.
			RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new SendSpaceHandler(this, classId, sendTaskId));
			addRequestHandle(requestHandle);
		}
	}

	/**
	 * The feed id is sent and also given to DeleteClassZoneHandler, so the reply can name the feed
	 * it removed.
	 */
	@Override
	public void deleteFeed(String verify, int schoolId, int classId, int feedId) {
		String url = "http://api.school.example/class/delete_feed?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("school_id", Integer.toString(schoolId));
		params.add("class_id", Integer.toString(classId));
		params.add("feed_id", Integer.toString(feedId));
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new DeleteClassZoneHandler(this, feedId));
		addRequestHandle(requestHandle);
	}

	/**
	 * noticeAll is sent as if_notice. The class id and the content also go to
	 * BlackboardPublishHandler.
	 */
	@Override
	public void updateNewspaper(String verify, int schoolId, int classId, String content, int noticeAll) {
		String url = "http://api.school.example/class/update_newspaper?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("school_id", Integer.toString(schoolId));
		params.add("class_id", Integer.toString(classId));
		params.add("if_notice", Integer.toString(noticeAll));
		params.add("words", content);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new BlackboardPublishHandler(this, classId, content));
		addRequestHandle(requestHandle);
	}

	/**
	 * -1 omits start or num, so the server's defaults apply. The class id and picId are passed to
	 * ClassAlbumHandler as well.
	 */
	@Override
	public void getClassAlbum(String verify, int schoolId, int classId, int picId, int picNum) {
		String url = "http://api.school.example/class/album?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("school_id", Integer.toString(schoolId));
		params.add("class_id", Integer.toString(classId));
		if (picId != -1) {
			params.add("start", Integer.toString(picId));
		}
		if (picNum != -1) {
			params.add("num", Integer.toString(picNum));
		}
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new ClassAlbumHandler(this, classId, picId));
		addRequestHandle(requestHandle);
	}

	/**
	 * The avatar is uploaded under the head key when given; a missing file is printed, and the
	 * rest is still sent. Name, gender, account, birthday and email are always added; the
	 * relations argument is not read here.
	 */
	@Override
	public void setUserInfo(String verify, File avatar, String name, int gender, String account, String birthday, String email, ArrayList<RelationInfo> relations) {
		String url = "http://api.school.example/setting/set_user_info?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		if (avatar != null) {
			try {
				params.put("head", avatar);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		params.add("name", name);
		params.add("sex", Integer.toString(gender));
		params.add("nick", account);
		params.add("birthday", birthday);
		params.add("email", email);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new SetBasicInfoResponseHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * Fetches personal settings; SettingsResponseHandler processes the reply.
	 */
	@Override
	public void getPersonalSettings(String verify) {
		String url = "http://api.school.example/setting/get_personal?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new SettingsResponseHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * Every setting is both sent and passed to NotificationSettingsResponseHandler, so the handler
	 * holds the values that were requested.
	 */
	@Override
	public void setPersonalSettings(String verify, int isWifiOnly, int isBackup, int isNotifySound, int isNotifyShake, int isNotification, int isRemindTime,
			String beginH, String endH) {
		String url = "http://api.school.example/setting/set_personal?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("only_wifi_photo", Integer.toString(isWifiOnly));
		params.add("auto_save", Integer.toString(isBackup));
		params.add("sound", Integer.toString(isNotifySound));
		params.add("shake", Integer.toString(isNotifyShake));
		params.add("notification_bar", Integer.toString(isNotification));
		params.add("no_disturbing", Integer.toString(isRemindTime));
		params.add("no_disturbing_begin", beginH);
		params.add("no_disturbing_end", endH);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new NotificationSettingsResponseHandler(this, isWifiOnly, isBackup, isNotifySound, isNotifyShake, isNotification, isRemindTime,
				beginH, endH));
		addRequestHandle(requestHandle);
	}

	@Override
	public void updatePassword(String verify, String oldPassword, String newPassword) {
		String url = "http://api.school.example/setting/update_password?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("old_password", oldPassword);
		params.add("new_password", newPassword);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new PasswordChangeResponseHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * Fetches the publish scope for one school; GetAllNotifyRangeHandler processes the reply.
	 */
	@Override
	public void getPublishScope(String verify, int schoolId) {
		String url = "http://api.school.example/notice/get_publish_scope?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("school_id", Integer.toString(schoolId));
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new GetAllNotifyRangeHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * A null class list throws NullPointerException, but an empty list is allowed and simply omits
	 * grade_ids, unlike sendNoticeToClasses. voice_time is sent whenever it isn't -1, whether or
	 * not the voice file could be attached.
	 */
	@Override
	public void publishNotice(String verify, int schoolId, int allTeacher, ArrayList<Integer> classes, String words, File voice, int voiceTime) {
		String url = "http://api.school.example/notice/publish?";
		RequestParams params = new RequestParams();
		if (classes == null) {
			throw new NullPointerException();
		}
		if (classes != null && (!classes.isEmpty())) {
			String classesIds = classes.get(0).toString();
			for (int i = 1; i < classes.size(); i++) {
				classesIds += "," + classes.get(i);
			}
			params.add("grade_ids", classesIds);
		}
		params.add("verify", verify);
		params.add("school_id", Integer.toString(schoolId));
		params.add("all_teachers", Integer.toString(allTeacher));
		if (words != null) {
			params.add("words", words);
		}
		if (voice != null) {
			try {
				params.put("voice", voice);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (voiceTime != -1) {
			params.add("voice_time", Integer.toString(voiceTime));
		}
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new PublishResponseHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * A null date omits the date field. classId and date also go to GrowBookResponseHandler.
	 */
	@Override
	public void getRecordList(String verify, int schoolId, int classId, String date) {
		String url = "http://api.school.example/class/record_list?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("school_id", Integer.toString(schoolId));
		params.add("class_id", Integer.toString(classId));
		if (date != null) {
			params.add("date", date);
		}
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new GrowBookResponseHandler(this, classId, date));
		addRequestHandle(requestHandle);
	}

	/**
	 * contact, contact_me and type are always sent, and content only when non-null; the deviceInfo
	 * argument is not read here.
	 */
	@Override
	public void sendFeedback(String verify, String contact, int isCallback, int feedbackType, String feedback, String deviceInfo) {
		String url = "http://api.school.example/setting/feedback?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("contact", contact);
		params.add("contact_me", Integer.toString(isCallback));
		params.add("type", Integer.toString(feedbackType));
		if (feedback != null) {
			params.add("content", feedback);
		}
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new SubmitFeedbackHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * Shares its endpoint with getLatestVersion, but this call sends verify and tells the handler
	 * whether the check came from the about screen.
	 */
	@Override
	public void checkLatestVersion(String verify, boolean isCheckFromAbout) {
		String url = "http://api.school.example/setting/latest_version?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new LatestVersionResponseHandler(this, isCheckFromAbout));
		addRequestHandle(requestHandle);
	}

	/**
	 * The type is sent as given. ClearNewFindResponseHandler processes the reply.
	 */
	@Override
	public void setReadInfo(String verify, int type) {
		String url = "http://api.school.example/info/set_read?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("type", Integer.toString(type));
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new ClearNewFindResponseHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * Logs out the current verify token; CommonResponseHandler processes the reply.
	 */
	@Override
	public void logout(String verify) {
		String url = "http://api.school.example/user/logout?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new CommonResponseHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * Registers a client id against the current verify token. SilentResponseHandler processes the
	 * reply.
	 */
	@Override
	public void setClientId(String verify, String clientId) {
		String url = "http://api.school.example/user/set_client_id?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("client_id", clientId);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new SilentResponseHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * Works purely locally and makes no network request. It deletes unsent class-space rows with
	 * the where clause "id=" plus the id, for example "id=42", and reports 1048 with status 0 only
	 * when the delete succeeds.
	 */
	@Override
	public void deleteUnsendClassZone(int alertId) {
		UnsendClasszoneDao unsendClasszoneDao = new UnsendClasszoneDao(this);
		if (unsendClasszoneDao.deleteClasszones("id=" + alertId)) {
			executeCallback(1048, 0);
		}
	}

	/**
	 * A GET to the caller's URL with no added parameters. The callback goes directly into
	 * ImageDownloadHandler rather than into the callbacks map.
	 */
	@Override
	public void downloadImage(ApiCallback callback, String url, boolean isTemporary) {
		RequestHandle requestHandle = executeGetRequest(getAsyncClient(), url, new ImageDownloadHandler(this, callback, isTemporary));
		addRequestHandle(requestHandle);
	}

	/**
	 * Sends no verify, so the check can run without a login, and the reply goes to
	 * CheckLatestVersionHandler.
	 */
	@Override
	public void getLatestVersion() {
		String url = "http://api.school.example/setting/latest_version?";
		RequestParams params = new RequestParams();
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new CheckLatestVersionHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * Sends a comment on a feed item. The feed id and type also go to CommentHandler.
	 */
	@Override
	public void sendComment(String verify, int type, int objiId, int spaceId, String content, int siteCommentId, int userId) {
		String url = "http://api.school.example/comment/send";
		RequestParams params = new RequestParams();

		
		params.add("verify", verify);
		params.add("types", ""+type);
		params.add("feed_id", ""+spaceId);
		params.add("comment_id", ""+siteCommentId);
		// to_uid is sent only for a reply, meaning siteCommentId is non-zero. comment_id is sent
		// every time, including 0.
		if(siteCommentId != 0){
			params.add("to_uid", ""+userId);
		}
		
		// String concatenation turns a null content into the text "null", not an omitted field.
		params.add("content", ""+content);
		params.add("objid", ""+objiId);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new CommentHandler(this,spaceId,type));
		addRequestHandle(requestHandle);

	}

	/**
	 * The feed id, comment id and type are sent and also given to DeleteCommentHandler.
	 */
	@Override
	public void deleteComment(String verify, int type, int spaceId, int commentId) {
		String url = "http://api.school.example/comment/del";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("types", ""+type);
		params.add("feed_id", ""+spaceId);
		params.add("id", ""+commentId);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new DeleteCommentHandler(this, spaceId, commentId, type));
		addRequestHandle(requestHandle);
	}

	/**
	 * Favorites the feed item; objid carries objId. The feed id and type also go to
	 * AddFavoriteResponseHandler.
	 */
	@Override
	public void sendFavorite(String verify, int type, int objId, int spaceId) {
		String url = "http://api.school.example/fav/send";
		RequestParams params = new RequestParams();
		
		params.add("verify", verify);
		params.add("types", ""+type);
		params.add("feed_id", ""+spaceId);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		params.add("objid", ""+objId);
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new AddFavoriteResponseHandler(this, spaceId,type));
		addRequestHandle(requestHandle);
	}

	/**
	 * Unlike sendFavorite, no objid is sent; the item is identified by type and feed id only.
	 */
	@Override
	public void deleteFavorite(String verify, int type, int spaceId) {
		String url = "http://api.school.example/fav/del";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("types", ""+type);
		params.add("feed_id", ""+spaceId);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new DeleteFavoriteHandler(this, spaceId,type));
		addRequestHandle(requestHandle);

	}

	/**
	 * moreId is always sent, including 0, and the handler gets type, feed id and moreId so the
	 * page can be matched on return.
	 */
	@Override
	public void getCommentList(String verify, int type, int spaceId, int moreId) {
		String url = "http://api.school.example/comment/get_list";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("types", ""+type);
		params.add("feed_id", ""+spaceId);
		params.add("more_id", ""+moreId);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new CommentListHandler(this,type,spaceId,moreId));
		addRequestHandle(requestHandle);
	}

	/**
	 * The school id comes from EdugateApplication.getCurrentActionTarget(), not from a parameter.
	 * num is sent only when positive. type is not sent at all and goes only to the handler with
	 * from.
	 */
	@Override
	public void getMySentNoticeList(String verify, int type, int from, int num) {
		String url = "http://api.school.example/notice/my_send_list?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("from", ""+from);
		if(num > 0){
			params.add("num", ""+num);
		}
		params.add("school_id", ""+EdugateApplication.getCurrentActionTarget());
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new SentNoticeListResponseHandler(this, type, from));
		addRequestHandle(requestHandle);
	}

	/**
	 * The message id is both sent and given to SentNoticeDetailResponseHandler.
	 */
	@Override
	public void getMySentNoticeDetail(String verify, int messageId) {
		String url = "http://api.school.example/notice/my_send_detail?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("id", ""+messageId);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new SentNoticeDetailResponseHandler(this, messageId));
		addRequestHandle(requestHandle);
	}

	/**
	 * Sends a notice with optional pictures, voice and video. It can store a draft first, reports
	 * -500 as pending, and forwards the draft Uri to DraftResponseHandler.
	 */
	@Override
	public void sendNotice(String verify, SentNoticeInfo sentNoticeInfo, boolean insertDatabase) {
		RequestParams params = new RequestParams();
		boolean isForward = sentNoticeInfo.isForward();
		UnsentNoticeDao dbQuery = new UnsentNoticeDao(this);
		Uri insertUri = null;
		// With insertDatabase false, insertUri stays null and the handler receives null.
		if (insertDatabase) {
			insertUri = dbQuery.insertNotice(sentNoticeInfo);
		}
		String picturesPath = sentNoticeInfo.getPicturePath();
		String picSeqs = "";
		// The stored path string is comma-split, and each file is attached under its own file
		// name, which also goes into pic_seqs. A missing file is printed and left out of both.
		if (!TextUtils.isEmpty(picturesPath)) {
			String[] path = picturesPath.split(",");
			for (String str : path) {
				try {
					File file = new File(str);
					params.put(file.getName(), file);
					if ("".equals(picSeqs)) {
						picSeqs += file.getName();
					} else {
						picSeqs += "," + file.getName();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		// For a forward, existing picture ids follow the local file names; for example, files
		// a.jpg and b.jpg with ids "11,12" give "a.jpg,b.jpg,11,12".
		if (isForward) {
			if (!TextUtils.isEmpty(sentNoticeInfo.getPictureIds())) {
				if ("".equals(picSeqs)) {
					picSeqs += sentNoticeInfo.getPictureIds();
				} else {
					picSeqs += "," + sentNoticeInfo.getPictureIds();
				}
			}
		}
		if (!TextUtils.isEmpty(picSeqs)) {
			params.add("pic_seqs", picSeqs);
		}
		// report the pending state, then keep the callback registered for the server response
		ApiCallback callback = callbacks.get(1060);
		// Unlike postContent, this pending report happens on every send, pictures or not, and it
		// runs before verify and the other fields are added. putCallback then restores the removed
		// entry for the final result.
		executeCallback(1060, -500);
		putCallback(1060, callback);
		params.add("verify", verify);
		params.add("school_id", "" + sentNoticeInfo.getSchoolId());
		String classes = sentNoticeInfo.getClasses();
		if (classes != null && !classes.isEmpty()) {
			params.add("classes", classes);
		}
		String groups = sentNoticeInfo.getGroups();
		if (groups != null && !groups.isEmpty()) {
			params.add("groups", groups);
		}
		String words = sentNoticeInfo.getWords();
		if (words != null && !words.isEmpty()) {
			params.add("words", words);
		}
		params.add("time_to_send", "" + sentNoticeInfo.getScheduledTime());
		VoiceInfo voice = sentNoticeInfo.getVoice();
		int voiceId = sentNoticeInfo.getVoiceId();
		// A forward with a positive voice id reuses the stored voice by id. Otherwise a VoiceInfo
		// uploads its file with its duration, and if that file is missing, voice_time is skipped
		// as well.
		if (isForward && voiceId > 0) {
			params.add("voice_id", "" + voiceId);
		} else if (voice != null) {
			try {
				params.put("voice", new File(voice.getVoice_path()));
				params.add("voice_time", "" + voice.getVoice_second());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		VideoInfo video = sentNoticeInfo.getVideo();
		int videoId = sentNoticeInfo.getVideoId();
		// Same rule as voice: a forward with a positive video id sends only the id. Otherwise the
		// video, its duration and its cover are attached in that order, and a missing file stops
		// the remaining fields.
		if (isForward && videoId > 0) {
			params.add("video_id", "" + videoId);
		} else if (video != null) {
			try {
				params.put("video", new File(video.getVideoPath()));
				params.add("video_time", "" + video.getVideoSecond());
				params.put("video_cover", new File(video.getVideoCoverPath()));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		params.add("sms", (sentNoticeInfo.isSendSms() ? "1" : "0"));
		if (isForward) {
			params.add("forward", "1");
		}
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		// The handler receives the notice id and the draft Uri.
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), "http://api.school.example/notice/send?", params, new DraftResponseHandler(this,
				sentNoticeInfo.getNoticeId(), insertUri));
		addRequestHandle(requestHandle);
	}

	/**
	 * The user id is read from the application, not passed in, and given to ChatGroupListHandler
	 * with the school id.
	 */
	@Override
	public void getChatGroupList(String verify, int schoolId) {
		String url = "http://api.school.example/app/groups?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("school_id", ""+schoolId);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new ChatGroupListHandler(this, EdugateApplication.getUserId(this), schoolId));
		addRequestHandle(requestHandle);
	}

	/**
	 * Runs the superclass version before sending its own request. The user id and type are sent as
	 * to_id and to_type and also given to NotificationActionHandler.
	 */
	@Override
	public void addBlacklist(String verify, int userId, int type) {
		super.addBlacklist(verify, userId, type);
		String url = "http://api.school.example/sms/add_bl?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("to_id", ""+userId);
		params.add("to_type", ""+type);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new NotificationActionHandler(this,userId,type));
		addRequestHandle(requestHandle);
		
	}

	/**
	 * Same shape as addBlacklist, but only the user id goes to IndexedResponseHandler.
	 */
	@Override
	public void deleteBlacklist(String verify, int userId, int type) {
		super.deleteBlacklist(verify, userId, type);
		String url = "http://api.school.example/sms/del_bl?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("to_id", ""+userId);
		params.add("to_type", ""+type);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new IndexedResponseHandler(this,userId));
		addRequestHandle(requestHandle);
		
	}

	/**
	 * classId is sent as objid. moreId is added only for a positive id, so 0 or a negative value
	 * requests the first page.
	 */
	@Override
	public void getLogNotice(String verify, int classId, int type, int id) {
		super.getLogNotice(verify, classId, type, id);
		String url = "http://api.school.example/notice/lognotice?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("objid", ""+classId);
		params.add("types", ""+type);
		if(id > 0){
			params.add("moreId", ""+id);
		}
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new HubLogResponseHandler(this));
		addRequestHandle(requestHandle);
		
	}

	/**
	 * Clears the log for the object given by classId and type. PlainResponseHandler processes the
	 * reply.
	 */
	@Override
	public void clearLogNotice(String verify, int classId, int type) {
		super.clearLogNotice(verify, classId, type);
		String url = "http://api.school.example/notice/clear_lognotice?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("objid", ""+classId);
		params.add("types", ""+type);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new PlainResponseHandler(this));
		addRequestHandle(requestHandle);
		
	}

	/**
	 * Sends no verify token. input goes out as name and address as area, alongside the code,
	 * mobile number and school.
	 */
	@Override
	public void applyAccount(String code, String input, String mobile, String school,
			String address) {
		super.applyAccount(code, input, mobile,school,address);
		String url = "http://api.school.example/user/account_apply?";
		RequestParams params = new RequestParams();
		params.add("mobile", mobile);
		params.add("code", code);
		params.add("name", input);
		params.add("school", school);
		params.add("area", address);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new SimpleResponseHandler4(this));
		addRequestHandle(requestHandle);
		
	}

	/**
	 * The class id is sent and also kept by ClassContactHandler.
	 */
	@Override
	public void getClassContacts(String verify, int classId) {
		super.getClassContacts(verify, classId);
		String url = "http://api.school.example/app/contact_of_class?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("class_id", ""+classId);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new ClassContactHandler(this,classId));
		addRequestHandle(requestHandle);
		
	}

	/**
	 * commentId is sent as feed_id. Both ids go to SpaceDetailHandler.
	 */
	@Override
	public void getFeedDetail(String verify, int classId, int commentId) {
		super.getFeedDetail(verify, classId, commentId);
		String url = "http://api.school.example/class/detail?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("class_id", ""+classId);
		params.add("feed_id", ""+commentId);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new SpaceDetailHandler(this,classId,commentId));
		addRequestHandle(requestHandle);
		
	}

	/**
	 * Installs or downloads an APK. It returns true only when a file of the same name already
	 * exists in the download directory and the installer accepts it. Otherwise it returns false,
	 * including when a download starts.
	 */
	@Override
	public boolean downloadApk(String url, boolean forced) {
		boolean download = false;
		super.downloadApk(url, forced);
		// Only one APK download runs at a time; a second request shows a toast and does nothing
		// else.
		if (ApkDownloadHandler.isDownloading()) {
			Toast.makeText(this, R.string.downloading, Toast.LENGTH_SHORT).show();
		} else {
			String downloadPath = CommonUtils.getDownloadDir();
			if (downloadPath != null && url != null) {
				// The file name is the last "/" segment of the URL; for example, "files/app.apk"
				// gives "app.apk". Names not ending in ".apk" are ignored.
				String[] split = url.split("/");
				String name = split[split.length - 1];
				if (name.endsWith(".apk")) {
					File file = new File(downloadPath + File.separator + name);
					if (file.exists()) {
						if (CommonUtils.installApk(this, file)) {
							return true;
						} else {

							// A file that fails to install is deleted so a fresh copy can be
							// downloaded under the same name.
							file.delete();
						}
					}
					try {
						// createNewFile returns false when the file still exists, and then no
						// download starts. An IOException is printed and nothing is requested.
						if (file.createNewFile() && file != null) {
							RequestHandle requestHandle = executeGetRequest(getAsyncClient(), url, new ApkDownloadHandler(this, file, forced));
							addRequestHandle(requestHandle);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return download;
	}

	/**
	 * The school id is sent and also kept by DiscoveryHandler.
	 */
	@Override
	public void getDiscovery(String verify, int schoolId) {
		super.getDiscovery(verify, schoolId);
		String url = "http://api.school.example/info/find?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("school_id", ""+schoolId);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new DiscoveryHandler(this,schoolId));
		addRequestHandle(requestHandle);
		
	}

	/**
	 * A null task sends nothing. Words are sent only when non-empty, and a voice file takes
	 * precedence over a voice id; the id is sent only when there is no file and it isn't -1.
	 */
	@Override
	public void publishPractice(PictureUploadTask taggedRequest) {
		super.publishPractice(taggedRequest);
		if(taggedRequest != null){
			String url = "http://api.school.example/practice/publish?";
			RequestParams params = new RequestParams();
			params.add("verify", taggedRequest.getVerify());
			params.add("ptype", ""+taggedRequest.getPracticeType());
			params.add("school_id", ""+taggedRequest.getSchoolId());
			if(taggedRequest.getWords() != null && !taggedRequest.getWords().isEmpty()){
				params.add("words", taggedRequest.getWords());
			}
			if(taggedRequest.getVoice() != null){
				try {
					params.put("voice", taggedRequest.getVoice());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				params.add("voice_time", ""+taggedRequest.getVoiceTime());
			}else{
				if(taggedRequest.getVoiceId() != -1){
					params.add("voice_id", ""+taggedRequest.getVoiceId());
				}
			}
			
			// Entries with a File are attached and named. Entries without one add the first ";"
			// part of their name; for example, "p3;/x/p3.jpg" adds "p3". pic_seqs is omitted when
			// the result is empty.
			if(taggedRequest.getPictures() != null && (!taggedRequest.getPictures().isEmpty())){
				List<PictureSeqsInfo> pictures = taggedRequest.getPictures();
				String picSeqs = "";
				for (PictureSeqsInfo pictureSeqsInfo : pictures) {
					try {
						if (pictureSeqsInfo.getPicture() != null) {
							if ("".equals(picSeqs)) {
								picSeqs += pictureSeqsInfo.getPictureName();
							} else {
								picSeqs += "," + pictureSeqsInfo.getPictureName();
							}

							params.put(pictureSeqsInfo.getPictureName(), pictureSeqsInfo.getPicture());
						} else {
							String path = pictureSeqsInfo.getPictureName();
							String[] s = path.split(";");
							if (s.length >= 1) {
								if ("".equals(picSeqs)) {
									picSeqs += s[0];
								} else {
									picSeqs += "," + s[0];
								}
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				if(picSeqs != null && (!picSeqs.isEmpty())){
					params.add("pic_seqs", picSeqs);
				}
			}
			if(taggedRequest.getCourseName() != null && (!taggedRequest.getCourseName().isEmpty())){
				params.add("course_name", taggedRequest.getCourseName());
			}
			if(taggedRequest.getClassJson() != null && (!taggedRequest.getClassJson().isEmpty())){
				params.add("classJson", taggedRequest.getClassJson());
			}
			// The task id is always sent, alongside course_name and classJson when those are
			// non-empty.
			params.add("id", ""+taggedRequest.getId());
			params.add("version", appVersion);
			params.add("platform", Integer.toString(2));
			RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new SimpleResponseHandler2(this));
			addRequestHandle(requestHandle);
		}
		
	}

	/**
	 * A null event sends nothing. max_id comes from the event as is, and the school id and max id
	 * go to PracticeListRefreshHandler.
	 */
	@Override
	public void getPracticeList(NoticeEvent event) {
		super.getPracticeList(event);
		if(event != null){
			String url = "http://api.school.example/practice/get_list?";
			RequestParams params = new RequestParams();
			params.add("max_id", ""+event.getMaxId());
			params.add("school_id", ""+event.getSchoolId());
			params.add("verify", event.getVerify());
			params.add("version", appVersion);
			params.add("platform", Integer.toString(2));
			RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new PracticeListRefreshHandler(this, event.getSchoolId(),event.getMaxId()));
			addRequestHandle(requestHandle);
		}
		
	}

	/**
	 * A null event sends nothing. The practice id is given to SimpleResponseHandler.
	 */
	@Override
	public void setPracticeFavorite(ExerciseEvent event) {
		super.setPracticeFavorite(event);
		if(event != null){
			String url = "http://api.school.example/practice/set_fav?";
			RequestParams params = new RequestParams();
			params.add("practice_id", ""+event.getPracticeId());
			params.add("school_id", ""+event.getSchoolId());
			params.add("verify", event.getVerify());
			params.add("version", appVersion);
			params.add("platform", Integer.toString(2));
			RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new SimpleResponseHandler(this,event.getPracticeId()));
			addRequestHandle(requestHandle);
		}
	}
	
	/**
	 * Same request shape as getPracticeList, against the favorites endpoint, with
	 * PracticeListHandler.
	 */
	@Override
	public void getPracticeFavorites(PracticeCollectionRequest event) {
		super.getPracticeFavorites(event);
		if(event != null){
			String url = "http://api.school.example/practice/get_fav?";
			RequestParams params = new RequestParams();
			params.add("max_id", ""+event.getMaxId());
			params.add("school_id", ""+event.getSchoolId());
			params.add("verify", event.getVerify());
			params.add("version", appVersion);
			params.add("platform", Integer.toString(2));
			RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new PracticeListHandler(this,event.getSchoolId(),event.getMaxId()));
			addRequestHandle(requestHandle);
		}
	}

	/**
	 * A null event sends nothing. The school id and practice id both go to PracticeDetailHandler.
	 */
	@Override
	public void getPracticeDetail(MessageEvent event) {
		super.getPracticeDetail(event);
		if(event != null){
			String url = "http://api.school.example/practice/detail?";
			RequestParams params = new RequestParams();
			params.add("practice_id", ""+event.getPracticeId());
			params.add("school_id", ""+event.getSchoolId());
			params.add("verify", event.getVerify());
			params.add("version", appVersion);
			params.add("platform", Integer.toString(2));
			RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new PracticeDetailHandler(this,event.getSchoolId(),event.getPracticeId()));
			addRequestHandle(requestHandle);
		}
	}

	/**
	 * A null argument sends nothing. The school id, month and verify are read from apiError, and
	 * the month is sent as ym and handed to LeaveRecordResponseHandler.
	 */
	@Override
	public void getLeaveRecord(ApiError apiError) {
		super.getLeaveRecord(apiError);
		if(apiError != null){
			String url = "http://api.school.example/leave/record?";
			RequestParams params = new RequestParams();
			params.add("school_id", ""+apiError.getSchoolId());
			params.add("ym", apiError.getMonth());
			params.add("verify", apiError.getVerify());
			params.add("version", appVersion);
			params.add("platform", Integer.toString(2));
			RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new LeaveRecordResponseHandler(this,apiError.getSchoolId(), apiError.getMonth()));
			addRequestHandle(requestHandle);
		}
	}

	/**
	 * A null request sends nothing. The max id and coin type are sent as max_id and ctype and kept
	 * by UserCoinResponseHandler.
	 */
	@Override
	public void getUserCoin(CoinRequest coinRequest) {
		super.getUserCoin(coinRequest);
		if(coinRequest != null){
			String url = "http://api.school.example/user/coin?";
			RequestParams params = new RequestParams();
			params.add("max_id", ""+coinRequest.getMaxId());
			params.add("ctype", ""+coinRequest.getCoinType());
			params.add("verify", coinRequest.getVerify());
			params.add("version", appVersion);
			params.add("platform", Integer.toString(2));
			RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new UserCoinResponseHandler(this,coinRequest.getMaxId(), coinRequest.getCoinType()));
			addRequestHandle(requestHandle);
		}
	}
	
	/**
	 * A null request sends nothing. Only verify, version and platform go out.
	 */
	@Override
	public void share(TaggedRequest shareRequest) {
		if(shareRequest != null){
			String url = "http://api.school.example/user/share?";
			RequestParams params = new RequestParams();
			params.add("verify", shareRequest.getVerify());
			params.add("version", appVersion);
			params.add("platform", Integer.toString(2));
			RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new EmptyResponseHandler(this));
			addRequestHandle(requestHandle);
		}
	}

	/**
	 * Clears the sent list for one school. MessageResponseHandler processes the reply.
	 */
	@Override
	public void clearSentList(String verify, int schoolId) {
		String url = "http://api.school.example/notice/clear_send_list?";
		RequestParams params = new RequestParams();
		params.add("school_id", ""+schoolId);
		params.add("verify", verify);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new MessageResponseHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * The message id is sent as id and also given to DeleteHistoryHandler.
	 */
	@Override
	public void deleteSentNotice(String verify, int messageId) {
		String url = "http://api.school.example/notice/delete_send_notice?";
		RequestParams params = new RequestParams();
		params.add("id", ""+messageId);
		params.add("verify", verify);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new DeleteHistoryHandler(this, messageId));
		addRequestHandle(requestHandle);
	}

	/**
	 * Same parameters as deleteSentNotice, but the reply goes to CodeResponseHandler.
	 */
	@Override
	public void cancelSentNotice(String verify, int messageId) {
		String url = "http://api.school.example/notice/cancel_send_notice?";
		RequestParams params = new RequestParams();
		params.add("id", ""+messageId);
		params.add("verify", verify);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new CodeResponseHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * The uid is sent and also given to TeacherInfoResponseHandler.
	 */
	@Override
	public void getTeacherInfo(String verify, int uid, int schoolId) {
		String url = "http://api.school.example/user/get_teacher_info?";
		RequestParams params = new RequestParams();
		params.add("uid", ""+uid);
		params.add("school_id", ""+schoolId);
		params.add("verify", verify);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new TeacherInfoResponseHandler(this,uid));
		addRequestHandle(requestHandle);
		
	}

	/**
	 * A missing logo file is printed and the request still goes out without it, so only class_id
	 * and verify reach the server.
	 */
	@Override
	public void updateClassLogo(String verify, int classId, String logoPath) {
		String url = "http://api.school.example/class/update_class_info?";
		RequestParams params = new RequestParams();
		params.add("class_id", ""+classId);
		try {
			params.put("logo", new File(logoPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.add("verify", verify);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new ClassInfoResponseHandler(this,classId));
		addRequestHandle(requestHandle);
		
	}

	/**
	 * The uid is sent and also given to ParentInfoResponseHandler.
	 */
	@Override
	public void getParentInfo(String verify, int uid, int schoolId) {
		
		String url = "http://api.school.example/user/get_parent_info?";
		RequestParams params = new RequestParams();
		params.add("uid", ""+uid);
		params.add("school_id", ""+schoolId);
		params.add("verify", verify);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new ParentInfoResponseHandler(this,uid));
		addRequestHandle(requestHandle);
		
	}

	/**
	 * A GET to an external weather service, with the location as "lat:lng"; for example, 31.2 and
	 * 121.5 give "31.2:121.5". The returned handle is not passed to addRequestHandle.
	 */
	@Override
	public void getWeather(float lat, float lng) {
		
		String url = "https://api.thinkpage.cn/v3/weather/now.json?key=YOUR_API_KEY&language=zh-Hans&unit=c&location="+lat+":"+lng;
		executeGetRequest(getAsyncClient(), url, new WeatherResponseHandler(this));
		
	}

	/**
	 * eid and schoolId are sent and both go to SentExerciseClassesResponseHandler.
	 */
	@Override
	public void getExercisesClasses(String verify, int eid, int schoolId) {
		String url = "http://api.school.example/exercises/classes?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("school_id", ""+schoolId);
		params.add("eid", ""+eid);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new SentExerciseClassesResponseHandler(this,eid, schoolId));
		addRequestHandle(requestHandle);
		
	}

	/**
	 * Same parameters as getExercisesClasses, against the detail endpoint, with
	 * SentExercisesDetailResponseHandler.
	 */
	@Override
	public void getExercisesDetail(String verify, int eid, int schoolId) {
		String url = "http://api.school.example/exercises/detail?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("school_id", ""+schoolId);
		params.add("eid", ""+eid);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new SentExercisesDetailResponseHandler(this,eid, schoolId));
		addRequestHandle(requestHandle);
		
	}

	/**
	 * num is sent under the unread key. Only maxEid goes to the handler.
	 */
	@Override
	public void getSentExercisesList(String verify, int maxEid, int schoolId, int num) {
		String url = "http://api.school.example/exercises/lists?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("school_id", ""+schoolId);
		params.add("max_id", ""+maxEid);
		params.add("unread", ""+num);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new SentExercisesListResponseHandler(this,maxEid));
		addRequestHandle(requestHandle);
		
	}

	/**
	 * eid is sent and also given to DeleteRecordHandler.
	 */
	@Override
	public void deleteExercises(String verify, int eid, int schoolId) {
		String url = "http://api.school.example/exercises/delete?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("school_id", ""+schoolId);
		params.add("eid", ""+eid);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new DeleteRecordHandler(this,eid));
		addRequestHandle(requestHandle);
	}

	/**
	 * Submits an answer; a null answerInfo sends nothing. Here a positive stored voice id takes
	 * precedence over uploading the voice file, the opposite of the answer voice in sendExercises.
	 */
	@Override
	public void answerExercises(String verify,int id, AnswerInfo answerInfo) {
		String url = "http://api.school.example/exercises/answer?";
		RequestParams params = buildCommonParams();
		params.add("verify", verify);
		// -1 omits eid.
		if(id != -1){
			params.add("eid", id+"");
		}
		if(answerInfo != null){
			String words = answerInfo.getAnswerWords();
			if(words != null && (!words.isEmpty())){
				params.add("answer_words", words);
			}
			VoiceInfo voiceInfo = answerInfo.getAnswerVoice();
			if(voiceInfo != null){
				if(voiceInfo.getVoice_id() > 0){
					params.add("answer_voice_id",  voiceInfo.getVoice_id()+"");
					params.add("answer_voice_time", voiceInfo.getVoice_second()+"");
				}else{
					try {
						params.put("answer_voice", new File(voiceInfo.getVoice_path()));
						params.add("answer_voice_time", voiceInfo.getVoice_second()+"");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			// Existing picture ids come first, then local file names; for example, ids "31,32" and
			// path "/t/c.jpg" give "31,32,c.jpg". An empty result omits answer_pic_seqs.
			String picSeqs = "";
			if (!TextUtils.isEmpty(answerInfo.getAnswerPicIds())) {
				if ("".equals(picSeqs)) {
					picSeqs += answerInfo.getAnswerPicIds();
				} else {
					picSeqs += "," + answerInfo.getAnswerPicIds();
				}
			}
			Logger.getInstance().debug("dev ids=" + answerInfo.getAnswerPicIds() + " apic_seqs=" + picSeqs);
			String picturesPath = answerInfo.getAnswerPicPaths();
			if (!TextUtils.isEmpty(picturesPath)) {
				String[] path = picturesPath.split(",");
				for (String str : path) {
					try {
						File file = new File(str);
						params.put(file.getName(), file);
						if ("".equals(picSeqs)) {
							picSeqs += file.getName();
						} else {
							picSeqs += "," + file.getName();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			Logger.getInstance().debug("dev apicturesPath=" + picturesPath + " apic_seqs=" + picSeqs);
			if (!TextUtils.isEmpty(picSeqs)) {
				params.add("answer_pic_seqs", picSeqs);
			}
			// The id and answerInfo also go to AnswerResponseHandler.
			RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new AnswerResponseHandler(this,id,answerInfo));
			addRequestHandle(requestHandle);
			
		}
	}

	/**
	 * Publishes or forwards an exercise. insertDatabase controls whether a local draft row is
	 * written, and its Uri goes to DraftSubmitHandler.
	 */
	@Override
	public void sendExercises(String verify, ExercisesInfo exercisesInfo, boolean insertDatabase) {
		// isForward selects the forward endpoint, and that choice also decides below whether
		// content fields are built.
		String url = ((exercisesInfo.isForward())? "http://api.school.example/exercises/forward?":"http://api.school.example/exercises/publish?");
		RequestParams params = buildCommonParams();
		UnsendExercisesDao dbQuery = new UnsendExercisesDao(this);
		Uri insertUri = null;
		if (insertDatabase) {
			insertUri = dbQuery.insertExercise(exercisesInfo);
		}
		
		params.add("verify", verify);
		params.add("school_id", "" + exercisesInfo.getSchoolId());
		String classIds = exercisesInfo.getClassIds();
		if (classIds != null && !classIds.isEmpty()) {
			params.add("class_ids", classIds);
		}
		params.add("sms", exercisesInfo.getSms()+"");
		// A forward sends only forward_eid in place of pictures, words, voice, enums and course
		// name. The fields after this block are sent in both modes.
		if(exercisesInfo.isForward()){
			params.add("forward_eid", exercisesInfo.getExercisesId()+"");
		}else{
			String picturesPath = exercisesInfo.getPicturePath();
			String picSeqs = "";
			if (!TextUtils.isEmpty(picturesPath)) {
				String[] path = picturesPath.split(",");
				for (String str : path) {
					try {
						File file = new File(str);
						params.put(file.getName(), file);
						if ("".equals(picSeqs)) {
							picSeqs += file.getName();
						} else {
							picSeqs += "," + file.getName();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			if (exercisesInfo.isForward()) {
				if (!TextUtils.isEmpty(exercisesInfo.getPictureIds())) {
					if ("".equals(picSeqs)) {
						picSeqs += exercisesInfo.getPictureIds();
					} else {
						picSeqs += "," + exercisesInfo.getPictureIds();
					}
				}
			}
			if (!TextUtils.isEmpty(picSeqs)) {
				params.add("pic_seqs", picSeqs);
			}
			String words = exercisesInfo.getWords();
			if (words != null && !words.isEmpty()) {
				params.add("words", words);
			}
			VoiceInfo voice = exercisesInfo.getVoice();
			int voiceId = exercisesInfo.getVoiceId();
			if (exercisesInfo.isForward() && voiceId > 0) {
				params.add("voice_id", "" + voiceId);
			} else if (voice != null) {
				try {
					params.put("voice", new File(voice.getVoice_path()));
					params.add("voice_time", "" + voice.getVoice_second());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			params.add("enums", Integer.toString(exercisesInfo.getEnums()));
			String courseName = exercisesInfo.getCourseName();
			if (courseName != null && !courseName.isEmpty()) {
				params.add("course_name", courseName);
			}
		}
		params.add("etype", Integer.toString(exercisesInfo.getEtype()));
		params.add("reply_close", Integer.toString(exercisesInfo.getReplyClose()));
		// reply_close_ctime is sent only when reply_close is 1.
		if(exercisesInfo.getReplyClose() == 1){
			params.add("reply_close_ctime", exercisesInfo.getReplyCloseTime());
		}
		AnswerInfo answerInfo = exercisesInfo.getAnswerInfo();
		
		if(answerInfo != null ){
			String words = answerInfo.getAnswerWords();
			if(words != null && (!words.isEmpty())){
				params.add("answer_words", words);
			}
			VoiceInfo voiceInfo = answerInfo.getAnswerVoice();
			if(voiceInfo != null){
				// For the answer voice, a non-empty file path takes precedence over a stored voice
				// id; an id is used only when the path is empty and the id is positive.
				if(!(TextUtils.isEmpty(voiceInfo.getVoice_path())) ){
					try {
						params.put("answer_voice", new File(voiceInfo.getVoice_path()));
						params.add("answer_voice_time", voiceInfo.getVoice_second()+"");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}else if(voiceInfo.getVoice_id() > 0){
					params.add("answer_voice_id", voiceInfo.getVoice_id()+"");
					params.add("answer_voice_time", voiceInfo.getVoice_second()+"");
				}
			}
			String picSeqs = "";
			String picturesPath = answerInfo.getAnswerPicPaths();
			if (!TextUtils.isEmpty(picturesPath)) {
				String[] path = picturesPath.split(",");
				for (String str : path) {
					try {
						File file = new File(str);
						params.put(file.getName(), file);
						if ("".equals(picSeqs)) {
							picSeqs += file.getName();
						} else {
							picSeqs += "," + file.getName();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			Logger.getInstance().debug("dev apicturesPath=" + picturesPath + " apic_seqs=" + picSeqs);
			// For a forward, stored answer picture ids follow the uploaded file names; for
			// example, "d.jpg" then ids "8" give "d.jpg,8".
			if (exercisesInfo.isForward()) {
				if (!TextUtils.isEmpty(answerInfo.getAnswerPicIds())) {
					if ("".equals(picSeqs)) {
						picSeqs += answerInfo.getAnswerPicIds();
					} else {
						picSeqs += "," + answerInfo.getAnswerPicIds();
					}
				}
			}
			if (!TextUtils.isEmpty(picSeqs)) {
				params.add("answer_pic_seqs", picSeqs);
			}
		}
		// The exercise id and the draft Uri, null when no row was inserted, go to
		// DraftSubmitHandler.
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new DraftSubmitHandler(this, exercisesInfo.getId(), insertUri));
		addRequestHandle(requestHandle);

		
	}

	
	
	/**
	 * Uses buildCommonParams; the school id is also kept by SituationResponseHandler.
	 */
	@Override
	public void getExercisesSituation(String verify, int schoolId) {
		String url = "http://api.school.example/exercises/situation?";
		RequestParams params = buildCommonParams();
		params.add("verify", verify);
		params.add("school_id", ""+schoolId);
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new SituationResponseHandler(this,schoolId));
		addRequestHandle(requestHandle);
	}

	/**
	 * classIds is sent as given with no splitting or checks. The entry id is also given to
	 * ErrCodeResponseHandler.
	 */
	@Override
	public void sendExercisesNotice(String verify, int schoolId, String classIds, int entryId) {
		String url = "http://api.school.example/exercises/send_notice?";
		RequestParams params = buildCommonParams();
		params.add("verify", verify);
		params.add("school_id", ""+schoolId);
		params.add("class_ids",classIds);
		params.add("eid", ""+entryId);
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new ErrCodeResponseHandler(this,entryId));
		addRequestHandle(requestHandle);
		
	}

	/**
	 * Builds its parameters by hand, unlike the neighbouring exercise calls. The school id goes to
	 * IndexedResponseHandler2.
	 */
	@Override
	public void clearExercises(String verify, int schoolId) {
		String url = "http://api.school.example/exercises/tclear?";
		RequestParams params = new RequestParams();
		params.add("verify", verify);
		params.add("school_id", ""+schoolId);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new IndexedResponseHandler2(this,schoolId));
		addRequestHandle(requestHandle);
		
	}

	/**
	 * The markings string is sent as given. The handler is created with true.
	 */
	@Override
	public void bulkMarking(String verify, int entryId, int schoolId, String markings) {
		
		String url = "http://api.school.example/exercises/bulk_marking?";
		RequestParams params = buildCommonParams();
		params.add("verify", verify);
		params.add("eid", ""+entryId);
		params.add("school_id", ""+schoolId);
		params.add("markings", markings);
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new ToggleResponseHandler(this, true));
		addRequestHandle(requestHandle);
	}

	/**
	 * Sends school, child and exercise ids. SilentResponseHandler2 processes the reply.
	 */
	@Override
	public void checkHomework(String verify, int schoolId, int childId, int entryId) {
		String url = "http://api.school.example/exercises/homework?";
		RequestParams params = buildCommonParams();
		params.add("verify", verify);
		params.add("school_id", ""+schoolId);
		params.add("child_id", ""+childId);
		params.add("eid", ""+entryId);
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new SilentResponseHandler2(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * The date is sent as cdate in the caller's format, as in every attendance call below.
	 */
	@Override
	public void getAllClassesAttendance(String verify, int schoolId, String date) {
		String url = "http://api.school.example/leave/nallclass?";
		RequestParams params = buildCommonParams();
		params.add("verify", verify);
		params.add("school_id", ""+schoolId);
		params.add("cdate", date);
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new AttendanceListResponseHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * Adds class_id to the all-classes request shape. AttendanceClassListResponseHandler processes
	 * the reply.
	 */
	@Override
	public void getClassAttendance(String verify, int schoolId, int classId, String date) {
		String url = "http://api.school.example/leave/nclass?";
		RequestParams params = buildCommonParams();
		params.add("verify", verify);
		params.add("school_id", ""+schoolId);
		params.add("class_id", ""+classId);
		params.add("cdate", date);
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new AttendanceClassListResponseHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * The result returns through AttendanceStartResponseHandler. Command 1116 is handled in both
	 * dispatch methods.
	 */
	@Override
	public void startAttendance(String verify, int schoolId, int classId, String date) {
		String url = "http://api.school.example/leave/nstartleave?";
		RequestParams params = buildCommonParams();
		params.add("verify", verify);
		params.add("school_id", ""+schoolId);
		params.add("class_id", ""+classId);
		params.add("cdate", date);
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new AttendanceStartResponseHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * recordsJson is sent unchanged as leave_json; BaseResponseHandler2 processes the reply.
	 */
	@Override
	public void editAttendance(String verify, int schoolId, int classId, String date, String recordsJson) {
		String url = "http://api.school.example/leave/neditleave?";
		RequestParams params = buildCommonParams();
		params.add("verify", verify);
		params.add("school_id", ""+schoolId);
		params.add("class_id", ""+classId);
		params.add("cdate", date);
		params.add("leave_json", recordsJson);
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new BaseResponseHandler2(this));
		addRequestHandle(requestHandle);
		
	}

	/**
	 * studentId is sent as child_id.
	 */
	@Override
	public void getStudentAttendance(String verify, int schoolId, int classId, int studentId, String date) {
		String url = "http://api.school.example/leave/nstudent?";
		RequestParams params = buildCommonParams();
		params.add("verify", verify);
		params.add("school_id", ""+schoolId);
		params.add("class_id", ""+classId);
		params.add("child_id", ""+studentId);
		params.add("cdate", date);
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new AttendanceStudentResponseHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * Same parameters as getClassAttendance, against the month endpoint.
	 */
	@Override
	public void getClassMonthAttendance(String verify, int schoolId, int classId, String date) {
		String url = "http://api.school.example/leave/nclassmonth?";
		RequestParams params = buildCommonParams();
		params.add("verify", verify);
		params.add("school_id", ""+schoolId);
		params.add("class_id", ""+classId);
		params.add("cdate", date);
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new AttendanceMonthListResponseHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * Same parameters as startAttendance. StatusResponseHandler processes the reply.
	 */
	@Override
	public void unlockAttendance(String verify, int schoolId, int classId, String date) {
		String url = "http://api.school.example/leave/nunlock?";
		RequestParams params = buildCommonParams();
		params.add("verify", verify);
		params.add("school_id", ""+schoolId);
		params.add("class_id", ""+classId);
		params.add("cdate", date);
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new StatusResponseHandler(this));
		addRequestHandle(requestHandle);
	}

	/**
	 * Posts to a caller-supplied URL instead of a fixed endpoint. It sends no verify, only the
	 * token, device id, resource and book ids with version and platform.
	 */
	@Override
	public void sendProjectionData(String url, String token, String udid, String resourceId, String bookId) {
		RequestParams params = new RequestParams();
		params.add("token", token);
		params.add("udid", udid);
		params.add("resourceId", resourceId);
		params.add("bookId", bookId);
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		RequestHandle requestHandle = executePostRequest(getAsyncClient(), url, params, new ShowProjectionResponseHandler(this));
		addRequestHandle(requestHandle);
	}

	
}
