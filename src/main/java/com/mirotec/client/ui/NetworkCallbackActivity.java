/*
 * Gives activities a default ApiCallback in which every response method does nothing, so a
 * subclass overrides only the callbacks it needs. onCreate copies the verify value from
 * EdugateApplication into userId. onLoadResult is the only callback with a body: it sets
 * loadSucceeded from the state code, clears firstLoad, and calls the dismissProgress method
 * inherited from BaseActivity. A subclass that overrides onLoadResult keeps this bookkeeping only
 * if it calls super.onLoadResult.
 */
package com.mirotec.client.ui;

import android.os.Bundle;

import com.mirotec.client.EdugateApplication;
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
import com.mirotec.client.network.callback.ApiCallback;

import java.util.List;

/**
 * Base activity that implements every ApiCallback method as a no-op, so subclasses override only
 * the responses they handle. Only onLoadResult has behaviour here.
 */
public class NetworkCallbackActivity extends BaseActivity implements ApiCallback {

	/**
	 * Starts as the empty string and is filled in onCreate, so anything reading it before onCreate
	 * runs gets "" rather than the verify value.
	 */
	public String userId = "";
	
	/**
	 * Reflects only the most recent onLoadResult result. Other callbacks leave it unchanged.
	 */
	public boolean loadSucceeded = false;
	/**
	 * Public and never read inside this class; onLoadResult is the only place that changes it.
	 */
	public boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so BaseActivity's own onCreate still sees the empty default,
		// while a subclass onCreate sees the fetched value once its super call has returned.
		userId = EdugateApplication.getVerify(this);
	}
	
	/**
	 * Empty default, as with every callback below except onLoadResult; a subclass must override a
	 * callback to react to that response.
	 */
	@Override
	public void onAppListAllResponse(int stateCode) {
	}
	


	@Override
	public void onLoginResponse(int stateCode) {
	}

	@Override
	public void onVerificationCodeResponse(int stateCode) {
	}

	/**
	 * The result string is ignored here; a subclass that needs the text has to override this
	 * method.
	 */
	@Override
	public void onStringResult(int code, String result) {
		
	}

	@Override
	public void onSetPasswordResponse(int stateCode) {
	}

	@Override
	public void onLoadResult(int stateCode) {
		// Only 0 counts as success. Any other code, negative or positive, sets loadSucceeded to
		// false: 0 gives true, while 1 or -1 gives false.
		if (stateCode == 0){
			loadSucceeded = true;
		}else{
			loadSucceeded = false;
		}
		// Cleared after the first result, whatever its outcome, so firstLoad is true only until
		// one onLoadResult arrives.
		firstLoad = false;
		// Runs for both outcomes, so a progress indicator shown before the request closes whether
		// the load worked or failed.
		dismissProgress();
	}

	@Override
	public void onRelatedInfoResult(int stateCode) {
	}

	@Override
	public void onNoticeIndexResponse(int stateCode) {
	}

	@Override
	public void onLoadNotificationsResult(int stateCode) {
	}

	@Override
	public void onDeleteNoticeThreadResponse(int stateCode) {
	}

	@Override
	public void onDeleteNotificationResult(int stateCode) {
	}



	@Override
	public void onSetNoticeThreadResponse(int stateCode) {
	}

	
	@Override
	public void onPublishNoticeResponse(int stateCode) {
	}
	
	@Override
	public void onRequestResponse(int stateCode) {
	}

	@Override
	public void onApplicationResponse(int stateCode){
		
	}

	@Override
	public void onDeleteResult(int stateCode) {
	}

	@Override
	public void onSendRecordResponse(int stateCode) {
	}

	@Override
	public void onAnswerPracticeResponse(int stateCode) {
	}

	/**
	 * The SpaceData argument is dropped; only an override can use the loaded space.
	 */
	@Override
	public void onSpaceLoaded(int stateCode, SpaceData spaceData) {
	}

	@Override
	public void onPublishResult(int stateCode) {
	}

	@Override
	public void onResendClasszoneResponse(int stateCode) {
	}


	@Override
	public void onBlackboardResult(int stateCode) {
	}

	@Override
	public void onResponseV2(int stateCode) {
	}
	
	/**
	 * Ignores the AppListData argument; an override is needed to read the list.
	 */
	@Override
	public void onAppListLoaded(int stateCode, AppListData appList) {
	}

	@Override
	public void onSetUserInfoResponse(int stateCode) {
	}

	
	@Override
	public void onGetSettingsResult(int stateCode) {
	}
	
	@Override
	public void onSetPersonalSettingsResponse(int stateCode) {
	}

	@Override 
	public void onChangePasswordResult(int stateCode) {
	}

	@Override 
	public void onAddMemberResponse(int stateCode) {
	}

	@Override  
	public void onDeleteTreeResponse(int stateCode) {
	}

						
	@Override  
	public void onClassInfoResponse(int stateCode) {
	}

	@Override  
	public void onDeleteTreePictureResponse(int stateCode) {
	}

	@Override  
	public void onMarkTreeResponse(int stateCode) {
	}

	@Override   
	public void onPublishTreeResponse(int stateCode) {
	}

	@Override
	public void onNotifyRangeLoaded(int stateCode, NotifyRange notifyRange) {
		
	}

	@Override
	public void onNetworkResponse(int stateCode) {
		
	}

	/**
	 * The list argument is neither read nor kept, so an override is the only way to receive the
	 * items.
	 */
	@Override
	public void onSpaceItemsLoaded(int stateCode, List<SpaceItem> resultObj) {
		
	}

	@Override
	public void onTreesLoaded(int code, List<TreeData> trees) {
		
	}

	@Override
	public void onTreeListLoaded(int code, TreeListData resultObj) {
		
	}


	@Override
	public void onRecordLoaded(int code, RecordData resultObj) {
		
	}

	@Override
	public void onSendFeedbackResponse(int code) {
		
	}

	@Override
	public void onLatestVersionResponse(int code) {
		
	}

	@Override
	public void onAlbumLoaded(int code, AlbumData resultObj) {
		
	}

	@Override
	public void onAlbumUpdated(int code, AlbumData resultObj) {
		
	}

	@Override
	public void onSetReadInfoResponse(int code) {
		
	}

	@Override
	public void onLogoutResponse(int code) {
		
	}

	@Override
	public void onSetClientIdResponse(int code) {
		
	}

	@Override
	public void onUnsentClasszoneDeleted(int code) {
		
	}

	@Override
	public void onClearTreeMarkResponse(int code) {
		
	}

	@Override
	public void onTreehouseGalleryDownloadResponse(int code) {
		
	}

	@Override
	public void onResponseO(int code) {
		
	}

	@Override
	public void onResendTreeResponse(int code) {
		
	}

	@Override
	public void onResponseD2(int code) {
		
	}

	@Override
	public void onResponseE2(int code) {
		
	}

	/**
	 * Receives a code and a text result but keeps neither, the same as onStringResult above.
	 */
	@Override
	public void onMessageResult(int code, String result) {
		
	}

	@Override
	public void onCommentAdded(int code, AddCommentResponseData resultObj) {
		
	}

	@Override
	public void onCommentDeleted(int code, DeleteCommentResponseData resultObj) {
		
	}

	@Override
	public void onFavoriteAdded(int code, AddFavoriteResponseData resultObj) {
		
	}

	/**
	 * Both integers are ignored; the meaning of the second one is left to whichever subclass
	 * overrides this method.
	 */
	@Override
	public void onFavoriteDeleted(int code, int result) {
		
	}

	@Override
	public void onCommentListLoaded(int code, CommentListResponseData resultObj) {
		
	}

	@Override
	public void onSentNoticeListLoaded(int code,
			MySentNoticeListResponseData resultObj) {
		
	}

	@Override
	public void onSendNoticeResponse(int code) {
		
	}

	@Override
	public void onChildClassesResponse(int code) {
		
	}

	@Override
	public void onRelatedInfoResponse(int code) {
		
	}

	@Override
	public void onAddBlacklistResult(int code, int result) {
		
	}

	@Override
	public void onDeleteBlacklistResult(int code, int result) {
		
	}

	@Override
	public void onHubLogListLoaded(int code, HubLogListResponseData resultObj) {
		
	}

	@Override
	public void onChatGroupListResponse(int code) {
		
	}

	@Override
	public void onClearHubLogResult(int code) {
		
	}

	@Override
	public void onClassContactLoaded(int code, ClassContactResponseData resultObj) {
		
	}
	
	/**
	 * Ignores both its code and its integer result.
	 */
	@Override
	public void onResultD(int code, int result) {
		
	}
	
	@Override
	public void onDiscoveryResult(int code, int result) {
		
	}

	@Override
	public void onPublishPracticeResponse(int code) {
		
	}

	@Override
	public void onPracticeListLoaded(int code, PracticeGetListData resultObj) {
		
	}

	@Override
	public void onFavoriteResult(int code) {
		
	}

	@Override
	public void onPracticeListUpdated(int code, PracticeGetListData resultObj) {
		
	}

	@Override
	public void onPracticeDetailsLoaded(int code, PracticeGetDetailsData resultObj) {
		
	}

	/**
	 * Leave-related callbacks, here and below, are empty defaults like the rest.
	 */
	@Override
	public void onLeaveRecordLoaded(int code, LeaveRecordData resultObj) {
		
	}

	@Override
	public void onClassLeaveDetailLoaded(int code, ClassLeaveDetailData resultObj) {
		
	}

	@Override
	public void onResponseZ(int code) {
		
	}

	@Override
	public void onChildLeaveLoaded(int code, LeaveGetChildLeaveData resultObj) {
		
	}

	@Override
	public void onRequestLeaveResponse(int code) {
		
	}

	@Override
	public void onUserCoinLoaded(int code, UserCoinData resultObj) {
		
	}

	@Override
	public void onSentNoticeDetailLoaded(int code, MySentNoticeDetailResponseData resultObj) {
		
	}

	@Override
	public void onClearSendNoticeListResponse(int code) {
		
	}

	@Override
	public void onDeleteSendNoticeResponse(int code) {
		
	}


	@Override
	public void onCancelSendNoticeResponse(int code) {
		
	}

	@Override
	public void onTeacherInfoLoaded(int code, TeacherInfoResponseData resultObj) {
		
	}

	@Override
	public void onClassInfoUpdated(int code, UpdateClassInfoData resultObj) {
		
	}

	@Override
	public void onParentInfoLoaded(int code, ParentInfoResponseData resultObj) {
		
	}

	/**
	 * The weather list is not stored anywhere in this class.
	 */
	@Override
	public void onWeatherLoaded(int code, List<WeatherData> resultObj) {
		
	}

	@Override
	public void onSendExercisesResponse(int code) {
		
	}

	@Override
	public void onAnswerExercisesResponse(int code) {
		
	}

	@Override
	public void onResponseAg(int code) {
		
	}

	@Override
	public void onSentExercisesListLoaded(int code,
			SentExercisesListResponseData resultObj) {
		
	}

	/**
	 * Exercise callbacks from here on keep no state of their own; subclasses decide what each one
	 * does.
	 */
	@Override
	public void onExercisesLoaded(int code, ExercisesData exercisesData) {
		
	}

	@Override
	public void onExercisesClassesLoaded(int code,
			ExercisesClassesData resultObj) {
		
	}

	@Override
	public void onDeleteSentExercisesResponse(int code) {
		
	}

	@Override
	public void onExercisesRemindResponse(int code) {
		
	}

	@Override
	public void onSituationDataLoaded(int code,
			SituationDataResponseData resultObj) {
		
	}

	@Override
	public void onFamilyExercisesListLoaded(int code,
			ExercisesListResponseData resultObj) {
		
	}

	@Override
	public void onClearSentExercisesResponse(int code) {
		
	}

	@Override
	public void onNotifyThreadLoaded(int code,
			NotifyThreadData resultObj) {
		
	}

	@Override
	public void onClearExercisesResponse(int code) {
		
	}

	@Override
	public void onMonthUnreadLoaded(int code,
			MonthUnreadResponseData resultObj) {
		
	}

	@Override
	public void onSendExercisesMarkingBulkResponse(int code) {
		
	}

	@Override
	public void onSendExercisesHomeworkResponse(int code) {
		
	}

	/**
	 * Attendance callbacks from here to the end of the class are all empty and ignore any data
	 * object passed in.
	 */
	@Override
	public void onAttendanceAllLoaded(int code, AttendanceAllListResponseData resultObj) {
		
	}

	@Override
	public void onAttendanceClassLoaded(int code,
			AttendanceClassListResponseData resultObj) {
		
	}

	@Override
	public void onAttendanceStarted(int code, AttendanceStartResponseData resultObj) {
		
	}

	@Override
	public void onSubmitAttendanceResponse(int code) {
		
	}

	@Override
	public void onAttendanceStudentLoaded(int code,
			AttendanceStudentResponseData resultObj) {
		
	}

	@Override
	public void onAttendanceMonthLoaded(int code,
			AttendanceMonthListResponseData resultObj) {
		
	}

	@Override
	public void onCancelLeaveResponse(int code) {
		
	}

	/**
	 * Last of the empty defaults; a subclass that starts an unlock request must override this
	 * method to learn the outcome.
	 */
	@Override
	public void onUnlockAttendanceResponse(int code) {
		
	}



}
