/*
 * Turns network and start broadcasts into delayed runs of an upload task that resends locally
 * queued grow-tree posts one at a time. onReceive first mirrors the active network's connected
 * state into IMManager. Then, by action and by the only-Wi-Fi setting, it posts uploadTask on
 * uiHandler with a one-second delay. The task marks the first unsent row as sending and hands it
 * to CommunicationFacade.resendTree with this receiver as the callback. The response callbacks
 * read the DAO and row fields the task left behind, delete the row on success and post the task
 * again, so uploads proceed as a chain.
 */
package com.mirotec.client.network.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.os.Parcelable;

import com.mirotec.client.database.FamilyDbQuery;
import com.mirotec.client.database.dao.UnsendClasszoneDao;
import com.mirotec.client.database.dao.UnsharedPictureDao;
import com.mirotec.client.database.family.UnsendTreeDao;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.im.immanager.IMManager;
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
import com.mirotec.client.framework.object.family.UnreadGrowTreeInfo;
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
import com.mirotec.client.framework.object.teacher.PictureSeqsInfo;
import com.mirotec.client.framework.object.teacher.UnsendClasszoneInfo;
import com.mirotec.client.framework.object.teacher.UnsharedPictureInfo;
import com.mirotec.client.network.callback.ApiCallback;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.util.SafeHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 帮助类-网络状态监听
 */
public class NetworkChangeReceiver extends BroadcastReceiver implements ApiCallback {
    /**
     * Set by onReceive or startUploadOnWifiOff and read by uploadTask when it builds its DAO, so a
     * run must only fire after one of them has stored a context.
     */
    private Context context = null;
    /**
     * Every upload run is posted here with a 1000 ms delay; the start-action branch calls
     * removeCallbacks on it to drop a run still pending.
     */
    private SafeHandler uiHandler = new SafeHandler();

    // ----- 图说成长相关定义 -----
    private UnsendTreeDao unreadGrowTreeDao;
    /**
     * The row the latest upload run picked; onResendTreeResponse takes its id, so a response is
     * matched to whichever row was sent last rather than to a request id.
     */
    private UnreadGrowTreeInfo unsentGrowTree;

    // ----- 班级圈相关定义 -----
    private UnsendClasszoneDao classzoneDao;
    /**
     * Read by onResendClasszoneResponse for the row id, together with classzoneDao.
     */
    private UnsendClasszoneInfo unsentClasszone;

    // ----- 班级动向相关定义 -----
    private UnsharedPictureDao pictureDao;
    /**
     * Read by onResponseD2 and onResponseE2 for the row id, together with pictureDao.
     */
    private UnsharedPictureInfo unsharedPicture;

    /**
     * Runs for every broadcast this receiver gets; the IM connection flag is updated whatever the
     * action, and at most one upload run is posted per call.
     */
    @Override
    public void onReceive(Context c, Intent intent) {
        String action = intent.getAction();
        context = c;

        // 判断当前网络是否连接
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read from the system ConnectivityManager rather than from the intent, so the flag
        // reflects the state at delivery time.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // False when there is no active network at all, so IMManager is told it is disconnected in
        // that case too.
        boolean isConnected = (activeNetwork != null) && activeNetwork.isConnected();
        if (isConnected) {
            IMManager.setConnected(true);
        } else {
            IMManager.setConnected(false);
        }

        // Only the CONNECTED state of the network info extra triggers an upload; connecting,
        // disconnecting or disconnected states, or a missing extra, do nothing here.
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {// 监控Wifi开关
            // 监控wifi连接情况
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // The extra is cast to NetworkInfo, the type WifiManager uses for EXTRA_NETWORK_INFO.
            if (parcelableExtra != null) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                State state = networkInfo.getState();
                boolean isConnected1 = state == State.CONNECTED;
                if (isConnected1) {
                    Logger.getInstance().info("wifi on,start upload image");
                    Message msg = new Message();
                    msg.what = 0;
                    // Unlike the start-action branch this does not remove a pending run, so two
                    // broadcasts within a second queue two runs; run() is synchronized and checks
                    // the row's sending flag before sending.
                    uiHandler.postDelayed(uploadTask, 1000);
                }
            }

        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {// 移动数据开关监听
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // mobile 3G Data Network
            NetworkInfo mobNetInfo = connectivityManager.getActiveNetworkInfo();
            // The active network's type name is compared case-insensitively with "mobile", and
            // isAvailable is used rather than isConnected; a Wi-Fi network reaching this action
            // posts nothing.
            if (mobNetInfo != null && mobNetInfo.isAvailable()
                    && "mobile".equals(mobNetInfo.getTypeName().toLowerCase())) {
                // Settings are loaded from the local database on each broadcast, so a changed
                // only-Wi-Fi choice applies to the next event.
                FamilyDbQuery familyDbQuery = new FamilyDbQuery(context);
                // Uploads over mobile data only when settings exist and the only-Wi-Fi flag is 0;
                // null settings or a value of 1 leave the queue waiting for a Wi-Fi broadcast.
                if (familyDbQuery.loadSettings() != null && familyDbQuery.loadSettings().getIsOnlyWifi() == 0) {
                    Logger.getInstance().info("mobile on,start upload image");
                    Message msg = new Message();
                    msg.what = 0;
                    uiHandler.postDelayed(uploadTask, 1000);
                }
            }

        } else if ("com.edugate.client.action.start.unsent.logic".equals(action)) {// 班级圈,图说成长服务开启,启动上传
            // The versiontype extra must be exactly "family"; any other value, or none, leaves
            // this action without effect.
            String version = intent.getStringExtra("versiontype");
            if ("family".equals(version)) {// Family版需要保存上传
                FamilyDbQuery familyDbQuery = new FamilyDbQuery(context);
                if (familyDbQuery.loadSettings() != null && familyDbQuery.loadSettings().getIsOnlyWifi() == 0) {
                    Logger.getInstance().info("service start both wifi/mobile,start upload image");
                    Message msg = new Message();
                    msg.what = 0;
                    // Removing the pending run first means several start broadcasts within a
                    // second collapse into a single run.
                    uiHandler.removeCallbacks(uploadTask);
                    uiHandler.postDelayed(uploadTask, 1000);
                } else if (familyDbQuery.loadSettings() != null && familyDbQuery.loadSettings().getIsOnlyWifi() == 1) {
                    if (CommonUtils.getNetworkType(context) == 2) {
                        Logger.getInstance().info("service start wifi,start upload image");
                        Message msg = new Message();
                        msg.what = 0;
                        uiHandler.removeCallbacks(uploadTask);
                        uiHandler.postDelayed(uploadTask, 1000);
                    }
                }
            }
        }
    }

    // 启动上传任务
    public void startUploadOnWifiOff(Context context) {
        Logger.getInstance().info("isOnlyWifi off,start upload image");
        // Must be stored before the run fires, since uploadTask builds its DAO from this field; it
        // replaces whatever context an earlier broadcast left.
        this.context = context;
        Message msg = new Message();
        msg.what = 0;
        // No removeCallbacks here, so a call made while a run is pending queues a second one.
        uiHandler.postDelayed(uploadTask, 1000);
    }

    // 图说成长上传任务
    private Runnable uploadTask = new Runnable() {

        // Each run looks only at the first unsent grow-tree row. The chain goes on through
        // onResendTreeResponse: a success deletes the row and posts this task again. A failure clears the
        // sending flag and posts nothing, so the row waits for the next network or start
        // broadcast.
        @Override
        public synchronized void run() {
            // A fresh DAO is created on each run and kept in the field so that
            // onResendTreeResponse, which fires later, works through the same one.
            unreadGrowTreeDao = new UnsendTreeDao(context);
            List<UnreadGrowTreeInfo> unsendTrees = unreadGrowTreeDao.getUnsendTrees();
            // 判断数据是否有值
            if (unsendTrees != null && unsendTrees.size() > 0) {
                UnreadGrowTreeInfo unreadGrowTree = unsendTrees.get(0);
                unsentGrowTree = unreadGrowTree;
                // A row already marked 1 is in flight, so the run ends without sending; the flag
                // only returns to 0 through a failed response.
                if (unsentGrowTree.getSending() != 1) {
                    // Marked before the request is issued so that a second queued run finds the
                    // row busy.
                    unreadGrowTreeDao.setSending(unsentGrowTree.getId(), 1);
                    String pictureNameStr = unsentGrowTree.getPicture_name();
                    // Names are comma-separated, and each yields one PictureSeqsInfo in the same
                    // order; "picture_a.jpg,clip1" gives two entries.
                    String[] pictureNames = pictureNameStr.split(",");
                    String pictureStr = unsentGrowTree.getPicture_path();
                    String folder = "";
                    String[] pictures = pictureStr.split(",");
                    ArrayList<PictureSeqsInfo> picturesInfo = new ArrayList<PictureSeqsInfo>();
                    for (String pic : pictures) {
                        if (pic.contains("/edugateF/pictures/")) {
                            String[] arr = pic.split("_");
                            folder = arr[0] + "_" + arr[1];
                        }
                    }

                    for (String pictureName : pictureNames) {
                        PictureSeqsInfo pictureInfo = new PictureSeqsInfo();
                        // Names containing "picture" become a File under
                        // CommonUtils.getPicturesDir(); for "picture_a.jpg" that is the directory
                        // plus "/picture_a.jpg". Any other name is sent with a null file, so only
                        // its name travels.
                        if (pictureName.contains("picture")) {
                            pictureInfo.setPictureName(pictureName);
                            String path = CommonUtils.getPicturesDir() + "/";
                            File pictureFile = new File(path + pictureName);
                            pictureInfo.setPicture(pictureFile);
                        } else {
                            pictureInfo.setPictureName(pictureName);
                            pictureInfo.setPicture(null);
                        }
                        picturesInfo.add(pictureInfo);
                    }

                    // This receiver is passed as the ApiCallback. Of its methods, only
                    // onResendTreeResponse, onResendClasszoneResponse, onResponseD2 and onResponseE2 do anything.
                    CommunicationFacade.putCallback(1049, NetworkChangeReceiver.this);
                    // The result arrives in onResendTreeResponse; the null and -1 arguments are
                    // the same on every call.
                    CommunicationFacade.resendTree(unsentGrowTree.getVerify(), unsentGrowTree.getChild_id(),
                            unsentGrowTree.getWords(), null, -1, picturesInfo, unsentGrowTree.getTime(),
                            unsentGrowTree.getPosition(), unsentGrowTree.getLongitude(), unsentGrowTree.getLatitude(), unsentGrowTree.getForward());
                }
            }
        }
    };

    @Override
    public void onMessageResult(int status, String message) {

    }

    @Override
    public void onPracticeListLoaded(int status, PracticeGetListData practiceData) {

    }

    @Override
    public void onChildLeaveLoaded(int status, LeaveGetChildLeaveData childLeaveData) {

    }

    @Override
    public void onSpaceLoaded(int status, SpaceData spaceData) {

    }

    @Override
    public void onChangePasswordResult(int status) {

    }

    @Override
    public void onTreeListLoaded(int status, TreeListData treeLists) {

    }

    @Override
    public void onAlbumUpdated(int status, AlbumData album) {

    }

    @Override
    public void onAddMemberResponse(int status) {

    }

    @Override
    public void onDeleteTreeResponse(int status) {

    }

    @Override
    public void onClassInfoResponse(int status) {

    }

    @Override
    public void onDeleteTreePictureResponse(int status) {

    }

    @Override
    public void onMarkTreeResponse(int status) {

    }

    @Override
    public void onSendFeedbackResponse(int status) {

    }

    @Override
    public void onLatestVersionResponse(int status) {

    }

    @Override
    public void onSetReadInfoResponse(int status) {

    }

    @Override
    public void onLogoutResponse(int status) {

    }

    @Override
    public void onSetClientIdResponse(int status) {

    }

    @Override
    public void onRecordLoaded(int status, RecordData recordData) {

    }

    @Override
    public void onUnsentClasszoneDeleted(int status) {

    }

    @Override
    public void onClearTreeMarkResponse(int status) {

    }

    @Override
    public void onTreehouseGalleryDownloadResponse(int status) {

    }

    @Override
    public void onCommentAdded(int status, AddCommentResponseData comment) {

    }

    @Override
    public void onFavoriteDeleted(int status, int result) {

    }

    @Override
    public void onCommentListLoaded(int status, CommentListResponseData commentData) {

    }

    @Override
    public void onSentNoticeListLoaded(int status, MySentNoticeListResponseData data) {

    }

    @Override
    public void onResponseO(int status) {

    }

    @Override
    public void onPublishTreeResponse(int status) {

    }

    @Override
    public void onApplicationResponse(int status) {

    }

    @Override
    public void onCommentDeleted(int status, DeleteCommentResponseData deleteComment) {

    }

    @Override
    public void onFavoriteAdded(int status, AddFavoriteResponseData addFavorite) {

    }

    @Override
    public void onAddBlacklistResult(int status, int result) {

    }

    @Override
    public void onHubLogListLoaded(int status, HubLogListResponseData hubLogList) {

    }

    @Override
    public void onDeleteBlacklistResult(int status, int result) {

    }

    @Override
    public void onDeleteResult(int status) {

    }

    @Override
    public void onClassContactLoaded(int status, ClassContactResponseData classContact) {

    }

    @Override
    public void onSpaceItemsLoaded(int status, List<SpaceItem> spaceItems) {

    }

    @Override
    public void onTreesLoaded(int status, List<TreeData> trees) {

    }

    @Override
    public void onResultD(int status, int result) {

    }

    @Override
    public void onDiscoveryResult(int status, int result) {

    }

    @Override
    public void onSendNoticeResponse(int status) {

    }

    @Override
    public void onChildClassesResponse(int status) {

    }

    @Override
    public void onRelatedInfoResponse(int status) {

    }

    @Override
    public void onChatGroupListResponse(int status) {

    }

    @Override
    public void onClearHubLogResult(int status) {

    }

    @Override
    public void onPracticeListUpdated(int status, PracticeGetListData practiceData) {

    }

    @Override
    public void onPracticeDetailsLoaded(int status, PracticeGetDetailsData practiceDetailsData) {

    }

    @Override
    public void onLeaveRecordLoaded(int status, LeaveRecordData leaveRecordData) {

    }

    @Override
    public void onClassLeaveDetailLoaded(int status, ClassLeaveDetailData LeaveDetailData) {

    }

    @Override
    public void onPublishPracticeResponse(int status) {

    }

    @Override
    public void onFavoriteResult(int status) {

    }

    @Override
    public void onTeacherInfoLoaded(int status, TeacherInfoResponseData teacherInfo) {

    }

    @Override
    public void onUserCoinLoaded(int status, UserCoinData userCoin) {

    }

    @Override
    public void onSentNoticeDetailLoaded(int status, MySentNoticeDetailResponseData sentNoticeDetail) {

    }

    @Override
    public void onClassInfoUpdated(int status, UpdateClassInfoData updateClassInfoData) {

    }

    @Override
    public void onResponseZ(int status) {

    }

    @Override
    public void onParentInfoLoaded(int status, ParentInfoResponseData parentInfo) {

    }

    @Override
    public void onRequestLeaveResponse(int status) {

    }

    @Override
    public void onWeatherLoaded(int status, List<WeatherData> weather) {

    }

    @Override
    public void onClearSendNoticeListResponse(int status) {

    }

    @Override
    public void onSentExercisesListLoaded(int status, SentExercisesListResponseData data) {

    }

    @Override
    public void onExercisesLoaded(int status, ExercisesData exercisesData) {

    }

    @Override
    public void onDeleteSendNoticeResponse(int status) {

    }

    @Override
    public void onCancelSendNoticeResponse(int status) {

    }

    @Override
    public void onSituationDataLoaded(int status, SituationDataResponseData situationDataResponseData) {

    }

    @Override
    public void onFamilyExercisesListLoaded(int status, ExercisesListResponseData exercisesListResponseData) {

    }

    @Override
    public void onExercisesClassesLoaded(int status, ExercisesClassesData exercises) {

    }

    @Override
    public void onNotifyThreadLoaded(int status, NotifyThreadData notifyThread) {

    }

    @Override
    public void onSendExercisesResponse(int status) {

    }

    @Override
    public void onAnswerExercisesResponse(int status) {

    }

    @Override
    public void onMonthUnreadLoaded(int status, MonthUnreadResponseData monthUnreadResponseData) {

    }

    @Override
    public void onAttendanceClassLoaded(int status, AttendanceClassListResponseData data) {

    }

    @Override
    public void onResponseAg(int status) {

    }

    @Override
    public void onAttendanceStudentLoaded(int status, AttendanceStudentResponseData data) {

    }

    @Override
    public void onAttendanceMonthLoaded(int status, AttendanceMonthListResponseData data) {

    }

    @Override
    public void onAttendanceAllLoaded(int status, AttendanceAllListResponseData data) {

    }

    @Override
    public void onAttendanceStarted(int status, AttendanceStartResponseData data) {

    }

    @Override
    public void onAppListLoaded(int status, AppListData data) {

    }

    @Override
    public void onNotifyRangeLoaded(int status, NotifyRange data) {

    }

    @Override
    public void onPublishResult(int status) {

    }

    /**
     * Handles the result of the request made by uploadTask; status 0 is success and any other
     * value is failure. It relies on run() having set unreadGrowTreeDao and unsentGrowTree first.
     */
    @Override
    public void onResendTreeResponse(int status) {
        int id = unsentGrowTree.getId();
        if (status == 0) {
            // The delete condition is built from the id, so row 42 gives "id=42".
            String where = "id=" + id;
            unreadGrowTreeDao.deleteUnsendTree(where);
            Message msg = new Message();
            msg.what = 0;
            // Rescheduling lets the next run pick up the row that became first after this delete;
            // the chain stops once the list comes back empty.
            uiHandler.postDelayed(uploadTask, 1000);
        } else {
            // Resetting the flag to 0 lets a later run resend this row, but no run is scheduled
            // here.
            unreadGrowTreeDao.setSending(id, 0);
        }
    }

    /**
     * Same pattern as onResendTreeResponse for classzone rows: delete and reschedule on status 0,
     * otherwise reset sending to 0.
     */
    @Override
    public void onResendClasszoneResponse(int status) {
        int id = unsentClasszone.getId();
        if (status == 0) {
            String where = "id=" + id;
            classzoneDao.deleteClasszones(where);
            Message msg = new Message();
            msg.what = 0;
            // Posts uploadTask, the only runnable in this class, which sends grow-tree rows.
            uiHandler.postDelayed(uploadTask, 1000);
        } else {
            classzoneDao.updateSending(id, 0);
        }
    }

    /**
     * Picture-row counterpart of onResendTreeResponse. On status 0 the row with the current
     * unsharedPicture id is deleted through pictureDao and uploadTask is posted again; otherwise
     * that row's sending flag is reset to 0.
     */
    @Override
    public void onResponseD2(int status) {
        int id = unsharedPicture.getId();
        if (status == 0) {
            String where = "id=" + id;
            pictureDao.deletePictures(where);
            Message msg = new Message();
            msg.what = 0;
            uiHandler.postDelayed(uploadTask, 1000);
        } else {
            pictureDao.updateSending(id, 0);
        }
    }

    /**
     * Same steps as onResponseD2, on the same picture row and DAO.
     */
    @Override
    public void onResponseE2(int status) {
        int id = unsharedPicture.getId();
        if (status == 0) {
            String where = "id=" + id;
            pictureDao.deletePictures(where);
            Message msg = new Message();
            msg.what = 0;
            uiHandler.postDelayed(uploadTask, 1000);
        } else {
            pictureDao.updateSending(id, 0);
        }
    }

    @Override
    public void onAppListAllResponse(int status) {

    }

    @Override
    public void onLoginResponse(int status) {

    }

    @Override
    public void onVerificationCodeResponse(int status) {

    }

    @Override
    public void onSetPasswordResponse(int status) {

    }

    @Override
    public void onLoadResult(int status) {

    }

    @Override
    public void onRelatedInfoResult(int status) {

    }

    @Override
    public void onNoticeIndexResponse(int status) {

    }

    @Override
    public void onLoadNotificationsResult(int status) {

    }

    @Override
    public void onDeleteNoticeThreadResponse(int status) {

    }

    @Override
    public void onDeleteNotificationResult(int status) {

    }

    @Override
    public void onSetNoticeThreadResponse(int status) {

    }

    @Override
    public void onPublishNoticeResponse(int status) {

    }

    @Override
    public void onRequestResponse(int status) {

    }

    @Override
    public void onSendRecordResponse(int status) {

    }

    @Override
    public void onAnswerPracticeResponse(int status) {

    }

    @Override
    public void onBlackboardResult(int status) {

    }

    @Override
    public void onResponseV2(int status) {

    }

    @Override
    public void onSetUserInfoResponse(int status) {

    }

    @Override
    public void onGetSettingsResult(int status) {

    }

    @Override
    public void onSetPersonalSettingsResponse(int status) {

    }

    @Override
    public void onNetworkResponse(int status) {

    }

    @Override
    public void onDeleteSentExercisesResponse(int status) {

    }

    @Override
    public void onExercisesRemindResponse(int status) {

    }

    @Override
    public void onClearSentExercisesResponse(int status) {

    }

    @Override
    public void onClearExercisesResponse(int status) {

    }

    @Override
    public void onSendExercisesMarkingBulkResponse(int status) {

    }

    @Override
    public void onStringResult(int status, String dataString) {

    }

    @Override
    public void onAlbumLoaded(int status, AlbumData album) {

    }

    @Override
    public void onSendExercisesHomeworkResponse(int status) {

    }

    @Override
    public void onSubmitAttendanceResponse(int status) {

    }

    @Override
    public void onCancelLeaveResponse(int status) {

    }

    @Override
    public void onUnlockAttendanceResponse(int status) {

    }

}
