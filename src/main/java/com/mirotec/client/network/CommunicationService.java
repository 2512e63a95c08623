package com.mirotec.client.network;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.SparseArray;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.AnswerInfo;
import com.mirotec.client.framework.object.ExercisesInfo;
import com.mirotec.client.framework.object.SentNoticeInfo;
import com.mirotec.client.framework.object.family.RelationInfo;
import com.mirotec.client.framework.object.teacher.PictureSeqsInfo;
import com.mirotec.client.framework.object.teacher.RecordsInfo;
import com.mirotec.client.network.callback.ApiCallback;
import com.mirotec.client.network.handler.ApplicationBoxListResponseHandler;
import com.mirotec.client.network.model.ApiError;
import com.mirotec.client.network.model.ChildLeaveRequest;
import com.mirotec.client.network.model.CoinRequest;
import com.mirotec.client.network.model.ExerciseEvent;
import com.mirotec.client.network.model.FeedEvent;
import com.mirotec.client.network.model.MessageEvent;
import com.mirotec.client.network.model.MessageInfo;
import com.mirotec.client.network.model.NoticeEvent;
import com.mirotec.client.network.model.PictureUploadTask;
import com.mirotec.client.network.model.PracticeCollectionRequest;
import com.mirotec.client.network.model.TaggedRequest;
import com.mirotec.client.ui.evaluation.EvaluationCallback;
import com.mirotec.client.ui.evaluation.EvaluationReporter;
import com.mirotec.client.ui.util.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Started service that owns the shared HTTP client, the static callback maps keyed by command
 * number, and the request methods. Most commandN methods have empty bodies here.
 */
public class CommunicationService extends Service {

	// request callbacks by command
	protected static SparseArray<ApiCallback> callbacks = new SparseArray<ApiCallback>();
	// evaluation callbacks by command
	protected static SparseArray<EvaluationCallback> evaluationCallbacks = new SparseArray<EvaluationCallback>();
	// store app version
	protected static String appVersion = "";

	/**
	 * The override only delegates to super. Every request is built exactly as the base client
	 * builds it.
	 */
	private AsyncHttpClient asyncClient = new AsyncHttpClient() {
		// when create each new request, will callback this method
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(
				DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType,
				ResponseHandlerInterface responseHandler, Context context) {
			AsyncHttpRequest request = super.newAsyncHttpRequest(client, httpContext,
					uriRequest, contentType, responseHandler, context);
			return request;
		}

	};
	/**
	 * A non-synchronized list. This class only adds handles; it never removes or cancels them.
	 */
	private final List<RequestHandle> requestHandles = new LinkedList<RequestHandle>();

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered before the init calls below, so anything they reach through
		// EdugateApplication already sees this instance.
		EdugateApplication.setCommunicationService(this);
		CommunicationFacade.init();

		EvaluationReporter.initService();

		loadAppVersion();

		// The maps are static and outlive a service instance. Clearing comes last, so it also
		// drops any callback registered during the init calls above.
		callbacks.clear();
		evaluationCallbacks.clear();
	}

	/**
	 * load app version
	 */
	private void loadAppVersion() {
		PackageManager pm = getPackageManager();
		try {
			// On NameNotFoundException appVersion keeps its previous value, "" on first load.
			appVersion = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * send start logic broadcast
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Broadcast on every start command, including repeated ones. The intent argument is never
		// read, so a restart with a null intent is handled the same way.
		Intent intent2 = new Intent();
		// broadcast start logic of service
		intent2.putExtra("versiontype", "family");
		intent2.setAction("com.edugate.client.action.start.unsent.logic");
		sendBroadcast(intent2);

		// The base Service returns START_STICKY here by default.
		return super.onStartCommand(intent, flags, startId);
	}

	@SuppressLint("NewApi")
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Swiping the app away from recents cancels every notification this app has posted.
		super.onTaskRemoved(rootIntent);
		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (mNM != null)
			mNM.cancelAll();
	}

	/**
	 * add request callback for callback list
	 */
	public void putCallback(int cmd, Object callback) {
		// Throws ClassCastException unless callback is an ApiCallback. A later put with the same
		// cmd replaces the earlier callback.
		callbacks.put(cmd, (ApiCallback) callback);
	}

	public AsyncHttpClient getAsyncClient() {
		return asyncClient;
	}

	/**
	 * Null handles are skipped so the list holds only real requests.
	 */
	public void addRequestHandle(RequestHandle handle) {
		if (handle != null) {
			requestHandles.add(handle);
		}
	}

	/**
	 * execute get request
	 */
	protected RequestHandle executeGetRequest(AsyncHttpClient httpClient, String url,
			ResponseHandlerInterface responseHandler) {
		Logger.getInstance().info("executeGetRequest url=" + url);
		return httpClient.get(url, responseHandler);
	}

	/**
	 * execute post request
	 */
	protected RequestHandle executePostRequest(AsyncHttpClient httpClient, String url,
			RequestParams params, ResponseHandlerInterface responseHandler) {

		// params are not logged since they carry the user's verify token
		Logger.getInstance().info("executePostRequest url=" + url);
		return httpClient.post(url, params, responseHandler);
	}

	/**
	 * build common params
	 */
	public RequestParams buildCommonParams() {
		RequestParams params = new RequestParams();
		// Every request built from these params carries the app version and the fixed platform
		// value "2".
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		return params;
	}

	// request the full app list
	public void requestAppListAll(String verify, int timestamp) {
		RequestParams params = buildCommonParams();
		params.add("verify", verify);// add user's verify
		params.add("child_id", "" + timestamp);
		addRequestHandle(executePostRequest(getAsyncClient(),
				"https://api.example/class/app_list_all?", params,
				new ApplicationBoxListResponseHandler(CommunicationService.this,
						timestamp)));
	}

	/**
	 * Returns true only for cmd 1057 with a registered callback that ran without throwing. A
	 * registered callback for any other cmd is never invoked.
	 */
	public boolean executeCallback(int cmd, int result) {
		boolean isProcess = false;
		ApiCallback callback = callbacks.get(cmd);
		if (callback == null) {
			Logger.getInstance().error(
					"CommunicationService executeCallback callback null point exception, cmd="
							+ cmd + " result=" + result);
			return false;
		} else {
			try {
				switch (cmd) {
				case 1057:
					// If this throws, isProcess stays false, because it is set only after the call
					// returns.
					callback.onResponseF2(result);
					isProcess = true;
					break;

				default:
					isProcess = false;
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.getInstance().error(
						"CommunicationService executeCallback cmd=" + cmd
								+ " mCallbacks=" + callbacks.toString()
								+ " result=" + result);
			}
		}

		return isProcess;
	}

	/**
	 * Always false in this class.
	 */
	public boolean handleObjectResult(int cmd, int result, Object obj) {
		return false;
	}

	public void updateProgress(float max ,float progress){
	}

	/**
	 * This and the other commandN, sendRequest70 and sendParams methods below have empty bodies
	 * here. Calling them on this class sends nothing and invokes no callback.
	 */
	public void command1(String phone, String psw, String version,
			String websiteCode) {
	}

	public void command2(String family_id, boolean isNull) {
	}

	public void command3(String version, String code, String curLogin,
			String phone, String psw) {
	}

	public void command4(String phone, String psw1) {
	}

	public void command5(String phone) {
	}

	/**
	 * The callback argument is ignored here and is not registered in callbacks.
	 */
	public void command6(String phone, ApiCallback callback) {
	}

	public void command7(String family_id, int userId) {
	}

	public void command8(String family_id, int start_id, int category_id,
			int command, String user_id, int app_id, int max_fd, int includes) {
	}

	public void command9(String family_id, int user_id, int child_id,
			int start_idx) {
	}

	public void command10(String family_id, int post_id) {
	}

	public void command11(String family_id, int user_id, int start_idx,
			int child_id, String keywords) {
	}

	public void command12(String url, int app_id, int start_id,
			ArrayList<Integer> selected_classes, String content, File audio,
			int noticePushSwitch) {
	}

	public void command13(String url, int app_id,
			ArrayList<Integer> selected_classes, String photo, File file,
			int noti) {
	}

	public void command14(String family_id, int app_id, int start_id,
			ArrayList<Integer> selected_classes, String content, int sendClass,
			ArrayList<PictureSeqsInfo> imageList) {

	}

	public void command15(String family_id, int app_id,
			ArrayList<Integer> students, String msg, int noticePushSwitch,
			ArrayList<PictureSeqsInfo> imageList) {

	}

	public void command16(String family_id, int start_id, String msg,
			RecordsInfo lastLog, String category_id) {
	}

	public void command17(String family_id, int start_idx, int user_id,
			String keywords, File audio, int child_id,
			ArrayList<PictureSeqsInfo> imageList, String type, double latitude,
			double longitude, boolean isRequestLatestPractice) {
	}

	public void command18(String family_id, int user_id, int child_id,
			int start_op) {
	}

	public void command19(String family_id, int user_id, int child_id,
			String date, int serviceType) {

	}

	public void command20(String familyId, File audio, String userId,
			int childId, String startTime, String endTime, String reason,
			ArrayList<RelationInfo> relations) {
	}

	public void command21(String family_id) {
	}

	public void command22(String familyId, int userId, int childId,
			int collectionId, int operator, int happen, int iconId,
			String type, String message) {
	}

	public void command23(String family_id, String user_id, String apply_id) {
	}


	public void command24(String family_id, int app_id) {
	}

	public void command25(String url, int app_id, int start_id,
			ArrayList<Integer> selected_classes, String content, File audio,
			int noticePushSwitch) {
	}

	public void command26(String family_id, int user_id,
			int exercise_id) {

	}

	public void command27(String family_id, int start_idx, int user_id,
			String childId, int type, int category_id,
			int group_id) {
	}

	public void command28(String family_id, int complain_c_id,
			int complain_no, int collection_id, int child_id) {

	}

	public void command29(String family_id, int user_id, int trip_id,
			int answerId) {
	}

	public void command30(String familyId, File audio, String userId,
			int childId, String startTime, String endTime,
			String reason, String bus, ArrayList<RelationInfo> relations) {

	}

	public void command31(String family_id, int post_id, int child_id,
			int dynamic, String child_family_relation) {
	}

	public void command32(String family_id, int post_id, int dynamic,
			String child_family_relation) {
	}

	public void command33(String family_id, int post_id,
			String text, int copyResult, int child_id, String filterListStr) {
	}

	public void command34(String family_id, int post_id,
			int child_id) {
	}

	public void command35(String family_id, int user_id, int post_id,
			int child_id) {

	}

	public void command36(String family_id, int user_id, int post_id) {

	}

	public void command37(String family_id, int user_id, int child_id,
			int update_id, String info) {

	}

	public void command38(String family_id, int start_id, int child_id) {

	}

	public void command39(String family_id, int type, String msg,
			File data, int to_user_id, int to_user_type,
			ArrayList<PictureSeqsInfo> imageList, String tree_record_id,
			double latitude, double longitude, int categoty_id) {

	}

	public void command40(String family_id, int type, String msg,
			File audio, int to_user_id, ArrayList<PictureSeqsInfo> gifs,
			String gif_per, String add_tag, String add_tag_code,
			String category_id, int oprator) {

	}

	public void command41(String family_id, String keywords, int filter_type,
			int start_id, String category_id, String exercise_id) {
	}

	public void command42(String family_id, boolean isNoClassNumber) {
	}

	public void command43(String family_id, int start_idx, int user_id,
			int child_id) {
	}

	public void command44(String family_id, int user_id, File record,
			String startTime, int recordUserId, String reason, String message,
			String usersList, String type) {
	}

	public void command45(String family_id, int record_id) {
	}

	public void command46(String familyId) {
	}

	public void command47(String version, String websiteCode) {
	}

	public void command48(final int notificationId) {
	}

	public void command49(final int notificationId) {
	}

	public void command50(ApiCallback callback, String returnMsg,
			boolean isFirstCommand) {
	}

	public void command51() {
	}

	public void command52(String family_id, int post_id, int child_id,
			int setting_access_level, String child_class_num, int type, int status) {
	}

	public void command53(String family_id, int user_id, int trip_id,
			int child_id) {
	}

	public void command54(String family_id, int start_idx, int user_id,
			int child_id) {
	}

	public void command55(String family_id, int start_idx, int isEval) {

	}

	public void command56(String family_id, int start_idx, int user_id, int type) {
	}

	public void command57(String family_id, int user_id, int operation,
			int id) {
	}

	public void command58(String family_id, int collection_id) {
	}

	public void command59(String familyId, int collectionId) {
	}

	public void command60(String family_id, int collection_id) {
	}

	public void command61(String family_id, int user_id, int friend_id) {
	}

	public void command62(String family_id, int user_id, int friend_id) {
	}

	public void command63(String family_id, int user_id,
			int start_idx, int max_len) {
	}

	public void command64(String family_id, int user_id, int topic_id) {
	}

	public void command65(String verify, String info, String model, String phone, String imei) {
	}

	public void command66(String verify, int trip_id) {
	}

	public void command67(String verify,
			int type, int message_id) {
	}

	public void command68(String family_id, int start_idx,
			int group_id) {
	}

	/**
	 * Always false in this class, whatever the flag.
	 */
	public boolean setBooleanFlag(String verify, boolean flag) {
		return false;
	}

	public void command69(String family_id, int user_id) {
	}

	public void sendRequest70(PictureUploadTask task) {
	}

	public void command71(NoticeEvent noticeEvent) {
	}

	public void command72(FeedEvent feedEvent) {
	}

	public void command73(ExerciseEvent exerciseEvent) {
	}

	public void command74(PracticeCollectionRequest request) {
	}

	public void command75(MessageEvent messageEvent) {
	}

	public void command76(ApiError apiError) {
	}

	public void command77(ChildLeaveRequest childLeaveRequest) {
	}

	public void command78(MessageInfo messageInfo) {
	}

	public void command79(CoinRequest coinRequest) {
	}

	public void command80(TaggedRequest taggedRequest) {
	}

	public void command81(String family_id, SentNoticeInfo info, boolean isNeedSendCheckOa) {
	}

	public void command82(String userId, int invitationCode) {
	}

	public void command83(String phone, int message_id) {
	}

	public void command84(String family_id, int child_id) {
	}

	public void command85(String family_id, int child_id, int start_index) {

	}

	public void command86(String phone, int child_id, String content) {
	}

	public void command87(String phone, int device, int child_id) {
	}

	public void command88(String url, ExercisesInfo exercisesInfo,
			boolean isAnswerInFront) {
	}

	public void command89(String familyId, int userId, AnswerInfo info) {
	}

	public void command90(String family_id, int user_id, int child_id) {
	}

	public void command91(String family_id, int userId, int child_id,
			int trip_id) {
	}

	public void command92(String family_id, int user_id, int trip_id,
			String childId) {
	}

	public void command93(String family_id, int invitation_id, int child_id) {
	}

	public void command94(String family_id, int userId, int childId) {
	}

	public void command95(String family_id, int userId) {
	}

	public void command96(String family_id, int ticket, String category_id, int start_idx) {
	}

	public void command97(String family_id, int ticket, int categoey_id, ArrayList<String> picList) {
	}

	public void command98(String family_id, int start_idx) {
	}

	public void command99(String family_id, int start_id, int command, int category_id, String user_id, int app_id, int max_fd, int includes) {
	}

	public void command100(String family_id, int userId, int childId, String mobilePhone) {
	}

	public void command101(String family_id, int userId, int childId, String nickname, String mobilePhone) {
	}

	public void command102(String family_id, int userId, int childId, String mobilePhone) {
	}

	public void command103(String family_id, int user_id, int tree_id, int record_id) {
	}

	public void command104(String family_id, int user_id, String qqBindingString) {
	}

	public void command105(String family_id, int user_id, int targetUserId, String targetUserVerify) {
	}

	public void command106(String family_id, int userId, int topicId, String mission_id) {
	}

	public void command107(String family_id, int userId, int topicId, String mission_id, String content) {
	}

	public void command108(String family_id, int userId, int topicId, int start_idx, String group_id) {
	}

	public void command109(String family_id, int userId, int topicId, String group_id) {
	}

	public void command110(String family_id, int userId, int topicId, int operator, String action_id) {
	}

	public void command111(String family_id, int userId, int topicId, String submit_id) {
	}

	public void command112(String verify, String info, String model, String phone, String imei) {
	}

	/**
	 * add request callback for evaluation callback list
	 */
	public void putEvaluationCallback(int cmd, Object callback) {
		// Throws ClassCastException unless callback is an EvaluationCallback. The same cmd
		// replaces the earlier entry. Nothing in this class reads evaluationCallbacks.
		evaluationCallbacks.put(cmd, (EvaluationCallback) callback);
	}

	/**
	 * command113 and command114 always return false in this class.
	 */
	public boolean command113(final int operation, final int itemID, final Object object) {
		return false;
	}

	public boolean command114(final int operation, final int itemID, final Object choiceID,
			String srtCheckedList) {
		return false;
	}

	public void command115(String family_id, String userId, String childId, String categoryId, String groupId) {
	}

	public void command116(String verify, String info, String stime, String etime, String label, String cid, String notifyFlag) {
	}

	public void command117(String verify, String label, String info, String date, String stime, String etime, String allday) {
	}

	public void command118(String verify, String cid, String info, String index, String nextIndex) {
	}

	public void command119(String verify, String code, String barcode, String iosApp, String androidApp, String codeTp) {
	}

	public void command120(String verify, String cid, String code, String barcode, String iosApp, String androidApp, String isForce, String nowTp) {
	}

	public void command121(String verify, String cid, String state, String errCode, String message) {
	}

	public void sendParams(RequestParams millis) {
	}
}
