/*
 * Runs as a started Android service that owns one AsyncHttpClient and static maps from command
 * numbers to ApiCallback and EvaluationCallback objects. A request such as requestAppListAll
 * starts from buildCommonParams and adds its own fields. It then posts through executePostRequest
 * with this service's client and keeps the handle via addRequestHandle. executeCallback dispatches
 * a result for a command to the callback stored earlier with putCallback. The maps are static, so
 * they outlive any instance, and onCreate empties them; every start command sends the unsent-logic
 * broadcast.
 */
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
 * number, and the request methods. Most request methods have empty bodies here.
 */
public class CommunicationService extends Service {

	// request callbacks by command
	protected static SparseArray<ApiCallback> callbacks = new SparseArray<ApiCallback>();
	// evaluation callbacks by command
	protected static SparseArray<EvaluationCallback> evaluationCallbacks = new SparseArray<EvaluationCallback>();
	// store app version
	protected static String appVersion = "";

	/**
	 * Overrides the per-request factory but returns the request built by super unchanged, so
	 * requests behave as with a plain AsyncHttpClient; getAsyncClient hands out this one instance.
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
	 * Owned by this instance, unlike the static callback maps, so it starts empty for each service
	 * instance and grows in call order.
	 */
	private final List<RequestHandle> requestHandles = new LinkedList<RequestHandle>();

	/**
	 * Binding yields no binder, so the service is only usable as a started service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		EdugateApplication.setCommunicationService(this);
		CommunicationFacade.init();

		EvaluationReporter.initService();

		// Needs to run before requests are built, because buildCommonParams reads appVersion,
		// which is "" until a lookup succeeds.
		loadAppVersion();

		// The clears come last, so any callback put into either static map earlier, by a previous
		// instance or during the init calls above, is dropped when a new instance is created.
		callbacks.clear();
		evaluationCallbacks.clear();
	}

	/**
	 * load app version
	 */
	private void loadAppVersion() {
		// On NameNotFoundException appVersion keeps its previous value, "" on a first run, and the
		// trace goes only to standard error.
		PackageManager pm = getPackageManager();
		try {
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
		// Runs on every start command, including repeated startService calls, so receivers of this
		// action can be triggered more than once per process.
		Intent intent2 = new Intent();
		// broadcast start logic of service
		intent2.putExtra("versiontype", "family");
		intent2.setAction("com.edugate.client.action.start.unsent.logic");
		sendBroadcast(intent2);

		// Returns the base Service result, START_STICKY on current targets, so the system may
		// restart the service with a null intent, which this method does not read.
		return super.onStartCommand(intent, flags, startId);
	}

	@SuppressLint("NewApi")
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		// When the user removes the app's task, every notification this app posted is cancelled; a
		// null NotificationManager is skipped.
		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (mNM != null)
			mNM.cancelAll();
	}

	/**
	 * add request callback for callback list
	 */
	public void putCallback(int cmd, Object callback) {
		// One callback per command: a second put with the same cmd replaces the first. The cast
		// runs before the put, so a non-ApiCallback throws ClassCastException and leaves the map
		// unchanged. A null is stored as null, and executeCallback later treats it as missing.
		callbacks.put(cmd, (ApiCallback) callback);
	}

	/**
	 * Returns the same client on every call; requestAppListAll passes it to executePostRequest.
	 */
	public AsyncHttpClient getAsyncClient() {
		return asyncClient;
	}

	public void addRequestHandle(RequestHandle handle) {
		// Null handles are skipped, so the list only holds handles actually returned by the
		// client.
		if (handle != null) {
			requestHandles.add(handle);
		}
	}

	/**
	 * execute get request
	 */
	protected RequestHandle executeGetRequest(AsyncHttpClient httpClient, String url,
			ResponseHandlerInterface responseHandler) {
		// Unlike executePostRequest it takes no params, so any query must already be in url; the
		// handle is returned for tracking.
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
		// A new object is made on every call, so each request adds its own fields without touching
		// another's. Platform is sent as the text "2", and version is appVersion.
		RequestParams params = new RequestParams();
		params.add("version", appVersion);
		params.add("platform", Integer.toString(2));
		return params;
	}

	// request the full app list
	public void requestAppListAll(String verify, int childId) {
		// Fields sent are version, platform, verify and child_id, with childId turned into decimal
		// text, for example 42 becoming "42".
		RequestParams params = buildCommonParams();
		params.add("verify", verify);// add user's verify
		params.add("child_id", "" + childId);
		// The handler receives this service and childId; AsyncHttpClient posts asynchronously, so
		// this method returns before any response arrives.
		addRequestHandle(executePostRequest(getAsyncClient(),
				"https://api.example/class/app_list_all?", params,
				new ApplicationBoxListResponseHandler(CommunicationService.this,
						childId)));
	}

	/**
	 * Dispatches a result to the ApiCallback stored for cmd and reports whether it was delivered.
	 * Only cmd 1057 is routed, to onAppListAllResponse. Any other cmd returns false even when a
	 * callback is stored, and a missing callback is logged as an error and returns false. The
	 * callback stays in the map, so later results for the same cmd reach it again.
	 */
	public boolean executeCallback(int cmd, int result) {
		boolean isProcess = false;
		// SparseArray.get returns null both for an unknown cmd and for a stored null, and both
		// take the error path.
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
					// If the callback throws, isProcess is still false because it is set after the
					// call, so the catch leads to a false return; its log includes the whole
					// callback map.
					callback.onAppListAllResponse(result);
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

	public boolean handleObjectResult(int cmd, int result, Object obj) {
		return false;
	}

	/**
	 * Empty like the request methods below, so nothing is fetched and no callback fires.
	 */
	public void getWeather(float lat, float lng){
	}

	/**
	 * This and the other request methods below have empty bodies here. Calling them on this class
	 * sends nothing and invokes no callback; TeacherCommunicationService and
	 * FamilyCommunicationService build the requests.
	 */
	public void loginByPassword(String phone, String password, String deviceToken,
			String clientId) {
	}

	public void getSmsCode(String phone, boolean noCheck) {
	}

	public void loginByMobile(String phone, String code, String name,
			String deviceToken, String clientId) {
	}

	public void setPassword(String verify, String password) {
	}

	public void getRelatedInfo(String verify) {
	}

	public void getRelatedInfo(String verify, ApiCallback callback) {
	}

	public void getNoticeIndex(String verify, int childId) {
	}

	public void getNoticeThread(String verify, int childId, int fromId,
			int fromType, String mode, int maxId, int minId, int num) {
	}

	public void deleteNoticeThread(String verify, int childId, int fromId,
			int fromType) {
	}

	public void deleteNotice(String verify, int noticeId) {
	}

	public void setNoticeThread(String verify, int childId, int fromId,
			int fromType, String sound) {
	}

	public void sendNoticeToStudents(String verify, int schoolId, int classId,
			ArrayList<Integer> students, String words, File voice,
			int voiceTime) {
	}

	public void sendNoticeToClasses(String verify, int schoolId,
			ArrayList<Integer> classes, String words, File voice,
			int voiceTime) {
	}

	public void sendPicturesToStudents(String verify, int schoolId, int classId,
			ArrayList<Integer> studentsId, String words, int syncAlbum,
			ArrayList<PictureSeqsInfo> pictures) {

	}

	public void sendPicturesToClasses(String verify, int schoolId,
			ArrayList<Integer> classesId, String words, int syncAlbum,
			ArrayList<PictureSeqsInfo> pictures) {

	}

	public void sendRecord(String verify, int schoolId, String classes,
			RecordsInfo record, String date) {
	}

	public void postContent(String verify, int schoolId, int classId,
			String words, File voice, int voiceTime,
			ArrayList<PictureSeqsInfo> pictures, String place, double longitude,
			double latitude, boolean sendNotice) {
	}

	public void deleteFeed(String verify, int schoolId, int classId,
			int feedId) {
	}

	public void updateNewspaper(String verify, int schoolId, int classId,
			String content, int noticeAll) {

	}

	public void setUserInfo(String verify, File avatar, String name,
			int gender, String nick, String birthday, String email,
			ArrayList<RelationInfo> relations) {
	}

	public void getPersonalSettings(String verify) {
	}

	public void setPersonalSettings(String verify, int isWifiOnly, int isBackup,
			int isNotifySound, int isNotifyShake, int isNotification, int isRemindTime,
			String beginH, String endH) {
	}

	public void updatePassword(String verify, String oldPassword, String newPassword) {
	}


	public void getPublishScope(String verify, int schoolId) {
	}

	public void publishNotice(String verify, int schoolId, int allTeacher,
			ArrayList<Integer> classes, String words, File voice,
			int voiceTime) {
	}

	public void getClassInfo(String verify, int schoolId,
			int classId) {

	}

	public void getClassZoneFeeds(String verify, int childId, int classId,
			String type, int minId, int maxId,
			int num) {
	}

	public void getClassAlbum(String verify, int schoolId,
			int classId, int picId, int picNum) {

	}

	public void getClassApps(String verify, int schoolId, int classId,
			int childId) {
	}

	public void addMember(String verify, File head, String name,
			int relation, String birthday, String email,
			String mobile, String passport, ArrayList<RelationInfo> relations) {

	}

	public void getGrowBook(String verify, int schoolId, int classId,
			int childId, String month) {
	}

	public void getRecordList(String verify, int schoolId, int classId,
			String date) {
	}

	public void getTreeList(String verify, int childId,
			String type, int lastId, int num, String tag) {
	}

	public void deleteTree(String verify, int childId,
			int treeId) {
	}

	public void getTreeAlbum(String verify, int childId, int offset,
			int num) {

	}

	public void deleteTreeAlbumPicture(String verify, int childId, int pictureId) {

	}

	public void markTree(String verify, int childId, int treeId,
			int tagId, String tagName) {

	}

	public void clearTreeMark(String verify, int childId, int treeId) {

	}

	public void publishTree(String verify, int childId, String words,
			File voice, int voiceTime, int voiceId,
			ArrayList<PictureSeqsInfo> pictures, String position,
			double longitude, double latitude, int forward) {

	}

	public void resendTree(String verify, int childId, String words,
			File voice, int voiceTime, ArrayList<PictureSeqsInfo> pictures,
			String time, String position, String longitude,
			String latitude, int forward) {

	}

	public void sendFeedback(String verify, String contact, int isCallback,
			int feedbackType, String feedback, String exercise_id) {
	}

	public void checkLatestVersion(String verify, boolean isCheckFromAbout) {
	}

	public void command43(String family_id, int start_idx, int user_id,
			int child_id) {
	}

	public void setChildInfo(String verify, int childId, File head,
			String name, int sex, String birthday, String nick,
			String height, String weight) {
	}

	public void setReadInfo(String verify, int type) {
	}

	public void logout(String verify) {
	}

	public void setClientId(String verify, String clientId) {
	}

	public void deleteUnsendClassZone(final int rowId) {
	}

	public void deleteUnsentTree(final int treeId) {
	}

	public void downloadImage(ApiCallback callback, String url,
			boolean isTemporary) {
	}

	public void getLatestVersion() {
	}

	public void sendComment(String verify, int type, int objId,
			int feedId, String content, int commentId, int userId) {
	}

	public void deleteComment(String verify, int type, int feedId,
			int commentId) {
	}

	public void sendFavorite(String verify, int type, int objId,
			int feedId) {
	}

	public void deleteFavorite(String verify, int type, int feedId) {

	}

	public void getCommentList(String verify, int type, int feedId, int moreId) {
	}

	public void getMySentNoticeList(String verify, int type, int from,
			int num) {
	}

	public void getMySentNoticeDetail(String verify, int messageId) {
	}

	public void getChatGroupList(String verify, int schoolId) {
	}

	public void getChildClasses(String verify, int childId) {
	}

	public void addBlacklist(String verify, int userId, int type) {
	}

	public void deleteBlacklist(String verify, int userId, int type) {
	}

	public void getLogNotice(String verify, int objId,
			int type, int moreId) {
	}

	public void clearLogNotice(String verify, int objId, int type) {
	}

	public void applyAccount(String code, String name, String mobile, String school, String address) {
	}

	public void getClassContacts(String verify, int classId) {
	}

	public void getFeedDetail(String verify,
			int classId, int feedId) {
	}

	public void getTreeDetail(String verify, int childId,
			int treeId) {
	}

	/**
	 * The caller always receives false from this class.
	 */
	public boolean downloadApk(String url, boolean forced) {
		return false;
	}

	public void getDiscovery(String verify, int schoolId) {
	}

	public void publishPractice(PictureUploadTask task) {
	}

	public void getPracticeList(NoticeEvent noticeEvent) {
	}

	public void getChildPracticeList(FeedEvent feedEvent) {
	}

	public void setPracticeFavorite(ExerciseEvent exerciseEvent) {
	}

	public void getPracticeFavorites(PracticeCollectionRequest request) {
	}

	public void getPracticeDetail(MessageEvent messageEvent) {
	}

	public void getLeaveRecord(ApiError apiError) {
	}

	public void getChildLeave(ChildLeaveRequest childLeaveRequest) {
	}

	public void requestLeave(MessageInfo messageInfo) {
	}

	public void getUserCoin(CoinRequest coinRequest) {
	}

	public void share(TaggedRequest taggedRequest) {
	}

	public void sendNotice(String verify, SentNoticeInfo sentNoticeInfo, boolean insertDatabase) {
	}

	public void clearSentList(String verify, int schoolId) {
	}

	public void deleteSentNotice(String verify, int messageId) {
	}

	public void cancelSentNotice(String verify, int messageId) {
	}

	public void getTeacherInfo(String verify, int uid, int schoolId) {

	}

	public void updateClassLogo(String verify, int classId, String logoPath) {
	}

	public void getParentInfo(String verify, int uid, int schoolId) {
	}

	public void sendExercises(String verify, ExercisesInfo exercisesInfo,
			boolean insertDatabase) {
	}

	public void answerExercises(String verify, int eid, AnswerInfo answerInfo) {
	}

	public void getExercisesDetail(String verify, int eid, int schoolId) {
	}

	public void getSentExercisesList(String verify, int maxEid, int schoolId,
			int unread) {
	}

	public void getExercisesList(String verify, int childId, int classId,
			String date) {
	}

	public void deleteExercises(String verify, int eid, int schoolId) {
	}

	public void getExercisesClasses(String verify, int eid, int schoolId) {
	}

	public void getExercisesSituation(String verify, int schoolId) {
	}

	public void sendExercisesNotice(String verify, int schoolId, String classIds, int entryId) {
	}

	public void answerPractice(String verify, int eid, int childId, ArrayList<String> picturePaths) {
	}

	public void clearExercises(String verify, int schoolId) {
	}

	public void getNotifyThread(String verify, int childId, int fromId, int fromType, String mode, int maxId, int minId, int num) {
	}

	public void bulkMarking(String verify, int entryId, int schoolId, String markings) {
	}

	public void getMonthUnread(String verify, int childId, int classId, String fromDate, String toDate) {
	}

	/**
	 * This second clearExercises is told apart from the schoolId form by its four parameters.
	 */
	public void clearExercises(String verify, int childId, int classId, String date) {
	}

	public void checkHomework(String verify, int schoolId, int childId, int entryId) {
	}

	public void getAllClassesAttendance(String verify, int schoolId, String date) {
	}

	public void getClassAttendance(String verify, int schoolId, int classId, String date) {
	}

	public void startAttendance(String verify, int schoolId, int classId, String date) {
	}

	public void editAttendance(String verify, int schoolId, int classId, String date, String recordsJson) {
	}

	public void getStudentAttendance(String verify, int schoolId, int classId, int studentId, String date) {
	}

	public void getClassMonthAttendance(String verify, int schoolId, int classId, String date) {
	}

	public void cancelLeave(String verify, int schoolId, int classId, int childId, String date) {
	}

	public void unlockAttendance(String verify, int schoolId, int classId, String date) {
	}

	public void sendProjectionData(String url, String token, String udid, String resourceId, String bookId) {
	}

	/**
	 * add request callback for evaluation callback list
	 */
	public void putEvaluationCallback(int cmd, Object callback) {
		// Same rules as putCallback, but for EvaluationCallback: one per cmd, replaced on repeat,
		// ClassCastException for other types; onCreate clears this map too.
		evaluationCallbacks.put(cmd, (EvaluationCallback) callback);
	}

	/**
	 * notifyResult and notifyTaggedResult always return false in this class.
	 */
	public boolean notifyResult(final int cmd, final int result, final Object object) {
		return false;
	}

	public boolean notifyTaggedResult(final int cmd, final int result, final Object object,
			String tag) {
		return false;
	}

	public void getAnalysis(String verify, String udid, String childId, String classId, String schoolId) {
	}

	public void getQuestions(String verify, String udid, String childId, String qId, String sqId, String again, String subjectCode) {
	}

	public void getQuestionUpdate(String verify, String udid, String childId, String qId, String sqId, String again, String subjectCode) {
	}

	public void getQuestionSubmit(String verify, String udid, String childId, String qId, String sqId) {
	}

	public void getSkillSubject(String verify, String udid, String subjectCode, String childId, String classId, String schoolId) {
	}

	public void getRankList(String verify, String udid, String subjectCode, String skillCode, String rankType, String childId, String classId, String schoolId) {
	}

	public void getThrough(String verify, String udid, String childId, String classId, String tab) {
	}

	/**
	 * Accepts prepared params and sends nothing.
	 */
	public void sendParams(RequestParams params) {
	}
}
