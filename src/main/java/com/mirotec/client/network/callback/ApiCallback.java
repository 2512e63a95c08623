/*
 * Declares the callbacks through which network replies are delivered, one method per kind of
 * reply. Every method takes an int methodId first; what follows is nothing, one int result, a
 * String, a typed response object, or a List of typed items. All methods are abstract with no
 * defaults, so an implementer must give each one a body, even for replies it ignores.
 */
package com.mirotec.client.network.callback;

import com.mirotec.client.framework.object.AlbumData;
import com.mirotec.client.framework.object.AppListData;
import com.mirotec.client.framework.object.ClassLeaveDetailData;
import com.mirotec.client.framework.object.CommentListResponseData;
import com.mirotec.client.framework.object.ExercisesClassesData;
import com.mirotec.client.framework.object.ExercisesData;
import com.mirotec.client.framework.object.LeaveRecordData;
import com.mirotec.client.framework.object.NotifyRange;
import com.mirotec.client.framework.object.NotifyThreadData;
import com.mirotec.client.framework.object.PracticeGetDetailsData;
import com.mirotec.client.framework.object.PracticeGetListData;
import com.mirotec.client.framework.object.RecordData;
import com.mirotec.client.framework.object.SpaceData;
import com.mirotec.client.framework.object.SpaceItem;
import com.mirotec.client.framework.object.TreeData;
import com.mirotec.client.framework.object.TreeListData;
import com.mirotec.client.framework.object.UpdateClassInfoData;
import com.mirotec.client.framework.object.UserCoinData;
import com.mirotec.client.framework.object.WeatherData;
import com.mirotec.client.framework.object.family.LeaveGetChildLeaveData;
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
import com.mirotec.client.framework.object.response.family.ExercisesListResponseData;
import com.mirotec.client.framework.object.response.family.MonthUnreadResponseData;

import java.util.List;

/**
 * Several methods share a payload type or carry no payload at all, so the method called and its
 * methodId are what an implementer has to tell replies apart.
 */
public interface ApiCallback {
	
	/**
	 * Status methods pass only the methodId and no payload. Those with a second int add a single
	 * int result.
	 */
	public void onChangePasswordResult(int methodId);
	
	/**
	 * The int result here has the same shape as onAddBlacklistResult, onDeleteBlacklistResult,
	 * onResultD and onDiscoveryResult, the other methods that take two ints.
	 */
	public void onFavoriteDeleted(int methodId, int result);
	
	/**
	 * AlbumData arrives here and also through onAlbumUpdated, so one type can reach an implementer
	 * by two paths that it may need to handle differently.
	 */
	public void onAlbumLoaded(int methodId, AlbumData albumResponse);

	public void onRecordLoaded(int methodId, RecordData recordData);
	
	/**
	 * Delivers the TreeListData wrapper, whereas onTreesLoaded hands over a bare List of TreeData.
	 */
	public void onTreeListLoaded(int methodId, TreeListData treeListResponse);
	
	public void onClassLeaveDetailLoaded(int methodId, ClassLeaveDetailData classLeaveDetailResponse);
	
	public void onExercisesClassesLoaded(int methodId, ExercisesClassesData exercisesClassesResponse);
	
	public void onNotifyThreadLoaded(int methodId, NotifyThreadData notifyThreadResponse);
	
	public void onCommentListLoaded(int methodId, CommentListResponseData commentListResponseData);

	/**
	 * Carries a plain String; onMessageResult has the same shape, so an implementer that handles
	 * both keeps them apart by which method is called.
	 */
	public void onStringResult(int methodId, String stringResult);
	
	public void onSpaceLoaded(int methodId, SpaceData spaceData);
	
	public void onNotifyRangeLoaded(int methodId, NotifyRange notifyRangeResponse);
		
	/**
	 * The first parameter is named mtehodId here but has the same int type and position as
	 * methodId in every other method.
	 */
	public void onLeaveRecordLoaded(int mtehodId, LeaveRecordData leaveRecordData);
	
	public void onExercisesLoaded(int methodId, ExercisesData exercisesData);
	
	public void onUserCoinLoaded(int methodId, UserCoinData userCoinData);

	public void onAppListLoaded(int methodId, AppListData appListResponse);
	
	/**
	 * Same AlbumData type as onAlbumLoaded, delivered through a separate method.
	 */
	public void onAlbumUpdated(int methodId, AlbumData albumResponse);

	/**
	 * PracticeGetListData comes through this method and through onPracticeListUpdated, the same
	 * load and update pairing as the album methods.
	 */
	public void onPracticeListLoaded(int methodId,PracticeGetListData practiceGetList);
	
	public void onPracticeDetailsLoaded(int methodId, PracticeGetDetailsData practiceGetDetails);

	/**
	 * Adding and deleting a blacklist entry report through two separate methods, each with its own
	 * int result.
	 */
	public void onAddBlacklistResult(int methodId, int result);
	
	public void onAddMemberResponse(int methodId);
	
	/**
	 * Hands over a List of TreeData directly rather than a wrapper object.
	 */
	public void onTreesLoaded(int methodId, List<TreeData> trees);
	
	public void onPracticeListUpdated(int methodId, PracticeGetListData practiceGetListData);

	public void onDeleteTreeResponse(int methodId);
	
	public void onDeleteBlacklistResult(int methodId, int result);

	/**
	 * Takes only the methodId; the class-info method that carries a payload is onClassInfoUpdated,
	 * with UpdateClassInfoData.
	 */
	public void onClassInfoResponse(int methodId);
	
	public void onResultD(int methodId, int result);

	public void onDeleteTreePictureResponse(int methodId);

	public void onDiscoveryResult(int methodId, int result);
	
	public void onMarkTreeResponse(int methodId);

	public void onSendFeedbackResponse(int methodId);
	
	public void onLatestVersionResponse(int methodId);

	public void onSetReadInfoResponse(int methodId);

	public void onLogoutResponse(int methodId);	
	
	public void onSetClientIdResponse(int methodId);

	public void onUnsentClasszoneDeleted(int methodId);
	
	public void onClearTreeMarkResponse(int methodId);
	
	public void onTreehouseGalleryDownloadResponse(int methodId);
	
	public void onResponseO(int methodId);
	
	public void onPublishTreeResponse(int methodId);
	
	public void onApplicationResponse(int methodId);
	
	public void onDeleteResult(int methodId);
	
	public void onSendNoticeResponse(int methodId);
	
	public void onChildClassesResponse(int methodId);
	
	/**
	 * This and onRelatedInfoResult both take only the methodId, so their signatures differ only in
	 * name.
	 */
	public void onRelatedInfoResponse(int methodId);
	
	public void onChatGroupListResponse(int methodId);
	
	public void onClearHubLogResult(int methodId);
	
	public void onPublishPracticeResponse(int methodId);
	
	/**
	 * Takes only the methodId, unlike onFavoriteAdded, which carries an AddFavoriteResponseData,
	 * and onFavoriteDeleted, which carries an int.
	 */
	public void onFavoriteResult(int methodId);
	
	public void onResponseZ(int methodId);


	/**
	 * Like the status methods above, each of these methods passes only the methodId and no
	 * payload.
	 */
	public void onPublishResult(int methodId);

	public void onResendTreeResponse(int methodId);
	
	public void onResendClasszoneResponse(int methodId);
	
	/**
	 * Unlike most of the surrounding group, this method carries a payload, an
	 * AddCommentResponseData.
	 */
	public void onCommentAdded(int methodId, AddCommentResponseData addCommentResponseData);

	/**
	 * Also carries a payload, a DeleteCommentResponseData.
	 */
	public void onCommentDeleted(int methodId, DeleteCommentResponseData deleteCommentResponseData);
		
	public void onResponseD2(int methodId);
		
	public void onResponseE2(int methodId);

	public void onAppListAllResponse(int methodId);

	public void onLoginResponse(int methodId);

	public void onVerificationCodeResponse(int methodId);

	public void onSetPasswordResponse(int methodId);

	public void onLoadResult(int methodId);

	public void onRelatedInfoResult(int methodId);

	public void onNoticeIndexResponse(int methodId);

	public void onLoadNotificationsResult(int methodId);

	public void onDeleteNoticeThreadResponse(int methodId);

	public void onDeleteNotificationResult(int methodId);

	public void onSetNoticeThreadResponse(int methodId);

	public void onPublishNoticeResponse(int methodId);
	
	public void onRequestResponse(int methodId);
	
	public void onSendRecordResponse(int methodId);
	
	public void onAnswerPracticeResponse(int methodId);
	
	public void onBlackboardResult(int methodId);
	
	public void onResponseV2(int methodId);
	
	public void onSetUserInfoResponse(int methodId);
	
	public void onGetSettingsResult(int methodId);
	
	public void onSetPersonalSettingsResponse(int methodId);
	
	public void onNetworkResponse(int methodId);
	
	
	public void onRequestLeaveResponse(int methodId);

	public void onClearSendNoticeListResponse(int methodId);

	public void onDeleteSendNoticeResponse(int methodId);

	public void onCancelSendNoticeResponse(int methodId);
	
	public void onSendExercisesResponse(int methodId);
	
	public void onAnswerExercisesResponse(int methodId);
	
	public void onResponseAg(int methodId);
	
	public void onDeleteSentExercisesResponse(int methodId);
	
	public void onExercisesRemindResponse(int methodId);
	
	public void onClearSentExercisesResponse(int methodId);

	public void onClearExercisesResponse(int methodId);
	
	public void onSendExercisesMarkingBulkResponse(int methodId);
	
	public void onSendExercisesHomeworkResponse(int methodId);

	public void onSubmitAttendanceResponse(int methodId);

	public void onCancelLeaveResponse(int methodId);
	
	public void onUnlockAttendanceResponse(int methodId);
	
	/**
	 * Pairs a String with the methodId, the same shape as onStringResult.
	 */
	public void onMessageResult(int methodId, String message);

	/**
	 * Delivers weather as a List of WeatherData rather than as one wrapper object.
	 */
	public void onWeatherLoaded(int methodId, List<WeatherData> weather);

	/**
	 * SpaceItem entries arrive as a List here, while onSpaceLoaded delivers a whole SpaceData.
	 */
	public void onSpaceItemsLoaded(int methodId, List<SpaceItem> spaceItems);

	/**
	 * Its payload type comes from the family subpackage of the framework objects.
	 */
	public void onChildLeaveLoaded(int methodId, LeaveGetChildLeaveData leaveGetChildLeaveData);
	
	/**
	 * Counterpart of the status-only onClassInfoResponse; this one carries the
	 * UpdateClassInfoData.
	 */
	public void onClassInfoUpdated(int methodId, UpdateClassInfoData updateClassInfoData);
	
	/***
	 * 家校互动
	 * */

	public void onClassContactLoaded(int methodId, ClassContactResponseData classContactResponseData);
	
	/**
	 * Each method from here to the end of the interface carries a typed ResponseData object from
	 * the response package or its family subpackage.
	 */
	public void onSentNoticeListLoaded(int methodId, MySentNoticeListResponseData mySentNoticeListResponseData);
	
	public void onSentNoticeDetailLoaded(int methodId, MySentNoticeDetailResponseData mySentNoticeDetailResponseData);
	
	public void onSentExercisesListLoaded(int methodId, SentExercisesListResponseData sentExercisesListResponseData);
	
	public void onHubLogListLoaded(int methodId, HubLogListResponseData hubLogListResponseData);
	
	/**
	 * Uses the family ExercisesListResponseData, a different type from the ExercisesData passed to
	 * onExercisesLoaded.
	 */
	public void onFamilyExercisesListLoaded(int methodId, ExercisesListResponseData exercisesListResponseData);
	
	/**
	 * MonthUnreadResponseData also comes from the family response subpackage.
	 */
	public void onMonthUnreadLoaded(int methodId, MonthUnreadResponseData monthUnreadResponseData);
	
	/**点赞*/
	
	public void onFavoriteAdded(int methodId, AddFavoriteResponseData addFavoriteResponseData);
	
	/**考勤*/
	
	public void onAttendanceStarted(int methodId, AttendanceStartResponseData attendanceStartResponseData);
	
	/**考勤-全部*/
	
	public void onAttendanceAllLoaded(int methodId, AttendanceAllListResponseData attendanceAllListResponseData);
	
	/**考勤-全班*/

	public void onAttendanceClassLoaded(int methodId, AttendanceClassListResponseData attendanceClassListResponseData);
	
	/**考勤-单个*/

	public void onAttendanceStudentLoaded(int methodId, AttendanceStudentResponseData attendanceStudentResponseData);
	
	/**考勤-月*/

	public void onAttendanceMonthLoaded(int methodId, AttendanceMonthListResponseData attendanceMonthListResponseData);
	
	/**孩子动态的数据信息*/

	public void onSituationDataLoaded(int methodId, SituationDataResponseData situationDataResponseData);
	
	/**教师信息*/
	
	public void onTeacherInfoLoaded(int methodId, TeacherInfoResponseData teacherInfoResponseData);
	
	/**家长信息*/
	
	public void onParentInfoLoaded(int methodId, ParentInfoResponseData parentInfoResponseData);
}
