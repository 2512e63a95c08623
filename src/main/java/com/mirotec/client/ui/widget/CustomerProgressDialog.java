/*
 * Shows a status message while it sends one related-info request, then closes with a result once
 * that request reports back. onCreate reads a command code from the launching intent and uses it
 * to pick the message. Unless the code is -1, onCreate registers this activity with
 * CommunicationFacade and issues the request. When onRelatedInfoResult arrives with success, the
 * dialog asks for every stored child's classes and broadcasts an association change. On either
 * outcome it then sets the result and finishes.
 */
package com.mirotec.client.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.FamilyDbQuery;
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
import com.mirotec.client.framework.object.family.ChildInfo;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Activity shown as a progress dialog. It displays a status message, sends its requests on start
 * and closes on the related-info result. As an ApiCallback it must implement every callback, but
 * all except onRelatedInfoResult are empty, so other responses are ignored.
 */
public class CustomerProgressDialog extends Activity implements ApiCallback{
    /**
     * Taken from the layout in onCreate; it is only used to show the message chosen by command.
     */
    private TextView statusText = null;
    /**
     * Static, so it is shared by every instance of this dialog, and -1 means no request is sent.
     * If the intent is null, the value from an earlier instance is kept.
     */
    private static int command = -1;
    
    /**
     * The steps run in order: default result, layout, command, message, then the request. The
     * request comes last so that the message is already on screen when it starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any finish, so back navigation also delivers RESULT_OK.
        this.setResult(RESULT_OK);
        // The layout must be set before findViewById, or statusText would be null and the setText
        // calls below would throw.
        setContentView(R.layout.customer_progress_dialog);
        statusText = (TextView)findViewById(R.id.text);
        
        Intent intent = getIntent();
        if(intent != null) {
            // Bundle.getInt returns 0 when the key is absent. A code of 0 shows no custom message,
            // but it is not -1, so the request is still sent.
            command = intent.getExtras().getInt("command");
        }

        // For example, command 2 shows the school message, while 3 and 4 both show the student
        // message. Any other value keeps whatever text the layout itself sets.
        switch(command) {
            case 2:
                statusText.setText(R.string.uploading_school);
                break;
            case 3:
            case 4:
                statusText.setText(R.string.uploading_student);
                break;
            default:
                break;
        }
        // When command is -1, nothing is requested and no code path here calls finish. The dialog
        // then stays until the user leaves it.
        if (command != -1) {
            // The callback is registered under key 1005 before the request is issued, so this
            // instance is in place when the request starts.
            CommunicationFacade.putCallback(1005, this);
            // The verify value is fetched fresh from the application for this context on each
            // call.
            CommunicationFacade.getRelatedInfo(EdugateApplication.getVerify(CustomerProgressDialog.this), this);
        }
    }

    /**
     * This runs after finish() or after the system destroys the activity. It sets RESULT_OK again
     * and then defers to the superclass.
     */
    @Override
    protected void onDestroy() {
        // RESULT_OK is already set in onCreate for every path, including back navigation.
        this.setResult(RESULT_OK);
        super.onDestroy();
    }
   
    /**
     * Like every empty handler in this class, returning here leaves the result unchanged and keeps
     * the dialog open.
     */
    @Override
    public void onNotifyThreadLoaded(int reason, NotifyThreadData list) {
    }

    /**
     * The only callback that acts, and any such result closes the dialog. On success (reason 0)
     * the class requests are issued first, then the change is broadcast, then RESULT_OK is set;
     * a failure skips both and sets RESULT_CANCELED. The activity is then finished.
     */
    @Override
    public void onRelatedInfoResult(int reason) {
        // A reason of 0 counts as success; any other value, including negative ones, is treated as
        // failure.
        if (reason == 0) {
            // These calls are issued before the broadcast. Receivers of the broadcast therefore
            // see the class requests already started, though not necessarily finished.
            requestChildClasses();
            sendAssociationChanged();
        }
        setResult(reason == 0 ? RESULT_OK : RESULT_CANCELED);
        // After finish the activity is destroyed, so a second onRelatedInfoResult has no visible
        // dialog to close.
        finish();
    }

    /**
     * Loads all children from the local family database and issues one class request per child,
     * passing that child's id. A null list sends nothing, and so does an empty one, since the loop
     * then never runs.
     */
    private void requestChildClasses() {
        FamilyDbQuery query = new FamilyDbQuery(this);
        ArrayList<ChildInfo> children = query.loadAllChildren();
        if (children != null) {
            for (ChildInfo child : children) {
                // Each request gets its own verify lookup, and none of them passes a callback, so
                // their outcomes cannot alter this dialog's result.
                CommunicationFacade.getChildClasses(EdugateApplication.getVerify(CustomerProgressDialog.this), child.getChild_id());
            }
        }
    }
    
    private void sendAssociationChanged() {
        // This is an implicit broadcast with no extras; receivers get only the action name.
        Intent intent = new Intent("com.edugate.client.action.association.changed");
        sendBroadcast(intent);
    }

    @Override
    public void onLoginResponse(int reason) {
    }

    @Override
    public void onVerificationCodeResponse(int reason) {
    }

    /**
     * String results are dropped here, so nothing in this dialog reads a message text from the
     * server.
     */
    @Override
    public void onStringResult(int reason, String result) {
    }

    @Override
    public void onSetPasswordResponse(int reason) {
    }

    @Override
    public void onLoadResult(int reason) {
    }

    @Override
    public void onNoticeIndexResponse(int reason) {
    }

    @Override
    public void onLoadNotificationsResult(int reason) {
    }

    @Override
    public void onDeleteNoticeThreadResponse(int reason) {
    }

    @Override
    public void onDeleteNotificationResult(int reason) {
    }

    @Override
    public void onSetNoticeThreadResponse(int reason) {
    }

    @Override
    public void onPublishNoticeResponse(int reason) {
    }

    @Override
    public void onRequestResponse(int reason) {
    }

    @Override
    public void onApplicationResponse(int reason) {
    }

    @Override
    public void onDeleteResult(int reason) {
    }

    @Override
    public void onSendRecordResponse(int reason) {
    }

    @Override
    public void onSpaceLoaded(int reason, SpaceData data) {
    }

    @Override
    public void onPublishResult(int reason) {
    }

    @Override
    public void onAnswerPracticeResponse(int reason) {
    }

    @Override
    public void onBlackboardResult(int reason) {
    }

    @Override
    public void onAlbumLoaded(int reason, AlbumData albumData) {
    }

    @Override
    public void onResponseV2(int reason) {
    }

    @Override
    public void onAppListLoaded(int reason, AppListData list) {
    }

    @Override
    public void onSetUserInfoResponse(int reason) {
    }

    @Override
    public void onGetSettingsResult(int reason) {
    }

    @Override
    public void onSetPersonalSettingsResponse(int reason) {
    }

    @Override
    public void onNetworkResponse(int reason) {
    }

    @Override
    public void onNotifyRangeLoaded(int reason, NotifyRange notifyRange) {
    }

    @Override
    public void onChangePasswordResult(int reason) {
    }

    @Override
    public void onAddMemberResponse(int reason) {
    }

    @Override
    public void onTreeListLoaded(int reason, TreeListData list) {
    }

    @Override
    public void onDeleteTreeResponse(int reason) {
    }

    @Override
    public void onAlbumUpdated(int reason, AlbumData data) {
    }

    @Override
    public void onClassInfoResponse(int reason) {
    }

    @Override
    public void onDeleteTreePictureResponse(int reason) {
    }
    @Override
    public void onMarkTreeResponse(int reason) {
    }

    @Override
    public void onPublishTreeResponse(int reason) {
    }

    @Override
    public void onRecordLoaded(int reason, RecordData list) {
    }

    @Override
    public void onSendFeedbackResponse(int reason) {
    }

    @Override
    public void onLatestVersionResponse(int reason) {
    }

    @Override
    public void onSetReadInfoResponse(int reason) {
    }

    @Override
    public void onLogoutResponse(int reason) {
    }

    @Override
    public void onSetClientIdResponse(int reason) {
    }

    @Override
    public void onUnsentClasszoneDeleted(int reason) {
    }

    @Override
    public void onClearTreeMarkResponse(int reason) {
    }

    @Override
    public void onTreehouseGalleryDownloadResponse(int reason) {
    }

    @Override
    public void onResponseO(int reason) {
    }

    @Override
    public void onResendTreeResponse(int reason) {
    }

    @Override
    public void onResendClasszoneResponse(int reason) {
    }

    @Override
    public void onResponseD2(int reason) {
    }

    @Override
    public void onResponseE2(int reason) {
    }

    @Override
    public void onMessageResult(int reason, String result) {
    }

    @Override
    public void onAppListAllResponse(int reason) {
    }

    @Override
    public void onCommentAdded(int commentType, AddCommentResponseData data) {
    }

    @Override
    public void onCommentDeleted(int commentType, DeleteCommentResponseData data) {
    }

    @Override
    public void onFavoriteAdded(int favoriteType, AddFavoriteResponseData data) {
    }

    @Override
    public void onFavoriteDeleted(int reason, int error) {
    }

    @Override
    public void onCommentListLoaded(int commentType, CommentListResponseData data) {
    }

    @Override
    public void onSentNoticeListLoaded(int requestCode,MySentNoticeListResponseData data) {
    }

    @Override
    public void onSendNoticeResponse(int reason) {
    }

    /**
     * Empty: the class requests sent from requestChildClasses do not affect the result this dialog
     * has already set before finishing.
     */
    @Override
    public void onChildClassesResponse(int reason) {
    }

    /**
     * This is separate from onRelatedInfoResult, which is the handler that closes the dialog. A
     * response delivered here leaves it open.
     */
    @Override
    public void onRelatedInfoResponse(int reason) {
    }

    @Override
    public void onAddBlacklistResult(int reason, int error) {
    }

    @Override
    public void onDeleteBlacklistResult(int reason, int error) {
    }

    @Override
    public void onHubLogListLoaded(int requestId, HubLogListResponseData response) {
    }

    @Override
    public void onChatGroupListResponse(int reason) {
    }

    @Override
    public void onClearHubLogResult(int reason) {
    }

    @Override
    public void onClassContactLoaded(int reason, ClassContactResponseData data) {
    }

    @Override
    public void onSpaceItemsLoaded(int reason, List<SpaceItem> list) {
    }

    @Override
    public void onTreesLoaded(int reason, List<TreeData> list) {
    }

    /**
     * The result integer is ignored along with the reason.
     */
    @Override
    public void onResultD(int reason, int result) {
    }

    @Override
    public void onDiscoveryResult(int reason, int error) {
    }

    @Override
    public void onPublishPracticeResponse(int reason) {
    }

    @Override
    public void onPracticeListLoaded(int reason,PracticeGetListData practiceGetListData) {
    }

    @Override
    public void onFavoriteResult(int reason) {
    }

    @Override
    public void onPracticeListUpdated(int reason, PracticeGetListData list) {
    }

    @Override
    public void onPracticeDetailsLoaded(int reason,PracticeGetDetailsData data) {
    }

    @Override
    public void onLeaveRecordLoaded(int reason, LeaveRecordData data) {
    }

    @Override
    public void onClassLeaveDetailLoaded(int reason, ClassLeaveDetailData list) {
    }

    @Override
    public void onResponseZ(int reason) {
    }

    @Override
    public void onChildLeaveLoaded(int reason, LeaveGetChildLeaveData data) {
    }

    @Override
    public void onRequestLeaveResponse(int reason) {
    }

    @Override
    public void onUserCoinLoaded(int reason, UserCoinData data) {
    }

    @Override
    public void onSentNoticeDetailLoaded(int reason,	MySentNoticeDetailResponseData data) {
    }

    @Override
    public void onClearSendNoticeListResponse(int reason) {
    }

    @Override
    public void onDeleteSendNoticeResponse(int reason) {
    }

    @Override
    public void onCancelSendNoticeResponse(int reason) {
    }

    @Override
    public void onTeacherInfoLoaded(int reason, TeacherInfoResponseData data) {
    }

    @Override
    public void onClassInfoUpdated(int reason, UpdateClassInfoData data) {
    }

    @Override
    public void onParentInfoLoaded(int reason, ParentInfoResponseData data) {
    }

    @Override
    public void onWeatherLoaded(int reason, List<WeatherData> list) {
    }

    @Override
    public void onSendExercisesResponse(int reason) {
    }

    @Override
    public void onAnswerExercisesResponse(int reason) {
    }

    @Override
    public void onResponseAg(int reason) {
    }

    @Override
    public void onSentExercisesListLoaded(int reason, SentExercisesListResponseData response) {
    }

    @Override
    public void onExercisesLoaded(int reason, ExercisesData response) {
    }

    @Override
    public void onExercisesClassesLoaded(int reason, ExercisesClassesData response) {
    }

    @Override
    public void onDeleteSentExercisesResponse(int reason) {
    }

    @Override
    public void onExercisesRemindResponse(int reason) {
    }

    @Override
    public void onSituationDataLoaded(int reason, SituationDataResponseData response) {
    }

    @Override
    public void onFamilyExercisesListLoaded(int reason, ExercisesListResponseData response) {
    }

    @Override
    public void onClearSentExercisesResponse(int reason) {
    }

    @Override
    public void onClearExercisesResponse(int requestCode) {
    }

    @Override
    public void onMonthUnreadLoaded(int reason, MonthUnreadResponseData response) {
    }

    @Override
    public void onSendExercisesMarkingBulkResponse(int reason) {
    }
    
    @Override
    public void onSendExercisesHomeworkResponse(int reason) {
    }

	/**
	 * The attendance handlers from here on take response objects, but none of them is read; the
	 * dialog keeps no reference to any payload.
	 */
	@Override
	public void onAttendanceAllLoaded(int reason,
			AttendanceAllListResponseData data) {
	}

	@Override
	public void onAttendanceClassLoaded(int reason,
			AttendanceClassListResponseData data) {
	}

	@Override
	public void onAttendanceStarted(int reason,
			AttendanceStartResponseData data) {
	}

	@Override
	public void onSubmitAttendanceResponse(int reason) {
	}

	@Override
	public void onAttendanceStudentLoaded(int reason,
			AttendanceStudentResponseData data) {
	}

	@Override
	public void onAttendanceMonthLoaded(int reason,
			AttendanceMonthListResponseData data) {
	}

    @Override
    public void onCancelLeaveResponse(int requestCode) {
    }

    /**
     * This is the last interface method. A new method added to ApiCallback must also be
     * implemented here, even as an empty body, or the class will not compile.
     */
    @Override
    public void onUnlockAttendanceResponse(int requestCode) {
    }
	
}
