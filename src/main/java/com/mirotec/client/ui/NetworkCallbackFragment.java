/*
 * Gives fragments a default ApiCallback in which every response method does nothing, plus one
 * lazily created ProgressDialog that all the show and hide helpers share. onCreate reads the
 * verify value through the host activity into userId. onLoadResult records success, clears
 * firstLoad and hides the dialog, and onDestroy dismisses the dialog and drops it. The dialog is
 * built on the first show call using getActivity(), so show calls need the fragment to be
 * attached. checkLatestVersion is the only method here that starts a request: it first registers
 * this fragment with CommunicationFacade and then asks for the latest version.
 */
package com.mirotec.client.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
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
import com.mirotec.client.framework.object.teacher.UserInfo;
import com.mirotec.client.network.callback.ApiCallback;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Base fragment that answers every ApiCallback method with a no-op and owns a single reusable
 * progress dialog. Only onLoadResult changes state here.
 */
public class NetworkCallbackFragment extends BaseFragment implements ApiCallback {

	/**
	 * Protected here, unlike the public field on the activity base; it is empty until onCreate
	 * runs.
	 */
	protected String userId = "";
	/**
	 * Created by the first showProgressDialog call and reused by later ones; it goes back to null
	 * only in onDestroy.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Holds the outcome of the most recent onLoadResult only; no other callback changes it.
	 */
	public boolean loadSucceeded = false;
	/**
	 * True until the first onLoadResult arrives.
	 */
	public boolean firstLoad = true;
	
	private ThreadPoolExecutor threadPool = null;
	
	private ThreadPoolExecutor backgroundPool = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses getActivity(), which is set by the time onCreate runs, so the verify value is read
		// through the host activity's context.
		this.userId = EdugateApplication.getVerify(getActivity());

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a showing dialog, then drops the reference. A later showProgressDialog builds a
		// fresh dialog.
		if (null != this.progressDialog) {
			hideProgress();
			this.progressDialog = null;
		}
	}

	/**
	 * Always cancelable: the back key can close the dialog, but a touch outside it never does,
	 * because showProgressDialog always disables that.
	 */
	public void showProgress(String content) {
		showProgressDialog(content, null, true);
	}

	/**
	 * Same as showProgress but lets the caller choose whether the back key can cancel the dialog.
	 */
	public void showProgressCancelable(String content, boolean cancelable) {
		showProgressDialog(content, null, cancelable);
	}

	/**
	 * Reapplies every setting on each call, so the last caller's cancelable flag and dismiss
	 * listener win, even when the dialog is already showing.
	 */
	public void showProgressDialog(String message, DialogInterface.OnDismissListener dismissListener, boolean cancelable) {
		if (this.progressDialog == null) {
			// The host activity is the dialog's context, so the first call must happen while the
			// fragment is attached.
			this.progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_ProgressDialog);
		}
		// Spinner style combined with indeterminate mode shows an endless wheel with no
		// percentage.
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER );
		this.progressDialog.setCancelable(cancelable);
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.progressDialog.setIndeterminate(true);
		// The listener is replaced on each call; a null listener, which showProgress and
		// showProgressCancelable always pass, clears one set by an earlier call.
		this.progressDialog.setOnDismissListener(dismissListener);
		// A null or empty message keeps whatever text was set before: showProgress("") after
		// showProgress("Loading") still shows "Loading".
		if ((null != message) && (!message.isEmpty())) {
			this.progressDialog.setMessage(message);
		}


		// Shows the dialog only if it is hidden, so a second call while it is visible just updates
		// its settings.
		if (!this.progressDialog.isShowing()) {
			this.progressDialog.show();
		}
	}

	// The names other fragment versions use for the progress members.
	public void showProgress(String content, boolean cancelable) {
		showProgressCancelable(content, cancelable);
	}

	/**
	 * Alias for hideProgress.
	 */
	public void dismissProgress() {
		hideProgress();
	}

	public void hideProgress() {

		// Returns early when no dialog has been built or it is already hidden, so repeated calls,
		// or calls before any show, do nothing.
		if ((this.progressDialog == null) || (!this.progressDialog.isShowing())) {
			return;
		}
		this.progressDialog.dismiss();
	}

	@Override
	public void onAppListAllResponse(int stateCode) {
	}

	@Override
	public void onChangePasswordResult(int stateCode) {
	}
	
	/**
	 * Looks the user up through the host activity each time it is called rather than caching the
	 * result, so it needs the fragment to be attached.
	 */
	public UserInfo getCurrentUser() {
		return EdugateApplication.getUserInfo(getActivity());
	}
	
	public void checkLatestVersion(boolean relogin) {
		// The registration comes before the request call, so this fragment is already recorded
		// under key 1041 when checkLatestVersion is issued.
		CommunicationFacade.putCallback(1041, this);
		// Reads the verify value again from the application instead of using the userId field
		// cached in onCreate.
		CommunicationFacade.checkLatestVersion(EdugateApplication.getVerify(getActivity()), relogin );
	}

	@Override
	public void onLoginResponse(int stateCode) {
	}

	@Override
	public void onVerificationCodeResponse(int stateCode) {
	}

	@Override
	public void onStringResult(int code, String result) {
		
	}

	@Override
	public void onSetPasswordResponse(int stateCode) {
	}

	@Override
	public void onLoadResult(int stateCode) {
		// Only 0 is success: a code of 0 sets loadSucceeded to true, and 1 or -1 sets it to false.
		if (stateCode == 0){
			loadSucceeded = true;
		}else{
			loadSucceeded = false;
		}
		// Cleared after any result, so firstLoad is true only before the first onLoadResult.
		firstLoad = false;
		// Hides the dialog for both outcomes, so a spinner shown before a load closes even when
		// the load fails.
		hideProgress();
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

	/**
	 * Ignores the SpaceData argument; a subclass needs an override to read it.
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
	public void onAnswerPracticeResponse(int stateCode) {
	}

	@Override
	public void onBlackboardResult(int stateCode) {
	}

	@Override
	public void onAlbumLoaded(int stateCode, AlbumData album) {
	}
	
	@Override
	public void onResponseV2(int stateCode) {
	}
	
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
	
	/**
	 * Empty default, like every callback in this class other than onLoadResult.
	 */
	@Override
	public void onNetworkResponse(int stateCode) {

	}

	@Override
	public void onNotifyRangeLoaded(int stateCode, NotifyRange notifyRange) {
	}
	

	@Override 
	public void onAddMemberResponse(int stateCode) {
	}

	@Override 
	public void onTreeListLoaded(int stateCode, TreeListData evalTree) {
	}

	@Override 
	public void onDeleteTreeResponse(int stateCode) {
		
	}
	
	@Override 
	public void onAlbumUpdated(int stateCode, AlbumData albumData) {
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
	public void onResendTreeResponse(int stateCode) {
	}
				
	@Override 
	public void onRecordLoaded(int stateCode, RecordData record) {
		
	}

	@Override  
	public void onSendFeedbackResponse(int stateCode) {
	}

	/**
	 * Does nothing, even though checkLatestVersion above starts a version request; a subclass that
	 * cares about the result must override the callback that reports it.
	 */
	@Override  
	public void onLatestVersionResponse(int stateCode) {
	}

						
	
	@Override  
	public void onSetReadInfoResponse(int stateCode) {
	}

	@Override  
	public void onLogoutResponse(int stateCode) {
	}

	@Override  
	public void onSetClientIdResponse(int stateCode) {
		
	}

	@Override  
	public void onUnsentClasszoneDeleted(int stateCode) {
		
	}

	@Override  
	public void onClearTreeMarkResponse(int stateCode) {
	}

	@Override
	public void onTreehouseGalleryDownloadResponse(int stateCode) {
		
	}

	@Override
	public void onResponseO(int stateCode) {
		
	}

	@Override
	public void onResponseD2(int stateCode) {
		
	}

	@Override
	public void onResponseE2(int stateCode) {
		
	}

	/**
	 * Both the code and the text are discarded here.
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
	public void onClassContactLoaded(int code,
			ClassContactResponseData resultObj) {
		
	}

	/**
	 * The list argument is neither read nor kept.
	 */
	@Override
	public void onSpaceItemsLoaded(int code, List<SpaceItem> resultObj) {
		
	}

	@Override
	public void onTreesLoaded(int code, List<TreeData> trees) {
		
	}
	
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
	public void onPracticeDetailsLoaded(int code,
			PracticeGetDetailsData resultObj) {
		
	}

	/**
	 * Leave-related callbacks, here and below, are empty defaults.
	 */
	@Override
	public void onLeaveRecordLoaded(int code, LeaveRecordData resultObj) {
		
	}

	@Override
	public void onClassLeaveDetailLoaded(int code,
			ClassLeaveDetailData resultObj) {
		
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
	public void onSentNoticeDetailLoaded(int code,
			MySentNoticeDetailResponseData resultObj) {
		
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
	 * The weather list is not stored in this fragment.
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
	 * Exercise callbacks from here on are empty and ignore any data object passed in.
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
	public void onNotifyThreadLoaded(int code, NotifyThreadData resultObj) {
		
	}

	@Override
	public void onClearExercisesResponse(int code) {
		
	}

	@Override
	public void onMonthUnreadLoaded(int code, MonthUnreadResponseData resultObj) {
		
	}

	@Override
	public void onSendExercisesMarkingBulkResponse(int code) {
		
	}

	@Override
	public void onSendExercisesHomeworkResponse(int code) {
		
	}

	/**
	 * Attendance callbacks from here to the end of the class all do nothing.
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
	public void onAttendanceStudentLoaded(int code, AttendanceStudentResponseData resultObj) {
		
	}

	@Override
	public void onAttendanceMonthLoaded(int code,
			AttendanceMonthListResponseData resultObj) {
		
	}

	@Override
	public void onCancelLeaveResponse(int code) {
		
	}

	/**
	 * Last of the empty defaults; a subclass must override it to learn the outcome of an unlock
	 * request.
	 */
	@Override
	public void onUnlockAttendanceResponse(int code) {
		
	}
	
}
