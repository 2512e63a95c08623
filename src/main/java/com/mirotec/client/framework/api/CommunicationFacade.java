/*
 * Sends the app's network requests through static methods that pass their arguments, unchanged and
 * in the same order, to one CommunicationService taken from EdugateApplication. init() must run
 * first: it stores that service and raises the available flag. Each forwarding method checks the
 * flag, directly or through the overload it calls, and while it is false does nothing, so requests
 * made before a successful init are dropped rather than queued. The two static fields are the only
 * shared state, and only init writes them. Many methods are aliases that reach the same service
 * method under different names, and a few overloads fill in a fixed flag or a zero before
 * delegating.
 */
package com.mirotec.client.framework.api;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.framework.object.AnswerInfo;
import com.mirotec.client.framework.object.ExercisesInfo;
import com.mirotec.client.framework.object.SentNoticeInfo;
import com.mirotec.client.framework.object.family.RelationInfo;
import com.mirotec.client.framework.object.teacher.PictureSeqsInfo;
import com.mirotec.client.framework.object.teacher.RecordsInfo;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.network.callback.ApiCallback;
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

import java.io.File;
import java.util.ArrayList;

/**
 * Every member is static, so callers use the class without creating an instance and all of them
 * share the one stored service.
 */
@SuppressWarnings("unused")
public class CommunicationFacade {

    /**
     * Stays null until init finds a non-null service. It is read only after available has been
     * checked, so no forwarding method dereferences it before that.
     */
    private static CommunicationService service;
    // Set once the service is available; until then every call is silently dropped.
    private static boolean available = false;

    /**
     * init can be called more than once. A later call that finds a service replaces the stored
     * one. A later call that finds none leaves the earlier service and flag in place, so it cannot
     * switch the forwarding back off.
     */
    public static void init() {
        CommunicationService current = EdugateApplication.getCommunicationService();
        if (current != null) {
            service = current;
        }
        // The service is assigned before the flag is raised, so on this thread any method that
        // sees available as true also finds a non-null service.
        if (current != null) {
            available = true;
        }
    }

    /**
     * Like every guarded method below, this forwards only when available is true. Otherwise the
     * event is dropped and nothing reports it to the caller.
     */
    public static void getPracticeList(NoticeEvent event) {
        if (available) {
            service.getPracticeList(event);
        }
    }

    public static void getChildPracticeList(FeedEvent event) {
        if (available) {
            service.getChildPracticeList(event);
        }
    }

    /**
     * The first group of methods takes a single request or event object instead of a verify string
     * and ids, and hands that object over as given.
     */
    public static void setPracticeFavorite(ExerciseEvent event) {
        if (available) {
            service.setPracticeFavorite(event);
        }
    }

    public static void getPracticeFavorites(PracticeCollectionRequest event) {
        if (available) {
            service.getPracticeFavorites(event);
        }
    }

    public static void getPracticeDetail(MessageEvent event) {
        if (available) {
            service.getPracticeDetail(event);
        }
    }

    public static void publishPractice(PictureUploadTask task) {
        if (available) {
            service.publishPractice(task);
        }
    }

    /**
     * The ApiError object is passed as the only argument, exactly as the service's getLeaveRecord
     * takes it.
     */
    public static void getLeaveRecord(ApiError error) {
        if (available) {
            service.getLeaveRecord(error);
        }
    }

    /**
     * Hands the int and the callback object to the service's
     * putCallback rather than sending an event.
     */
    public static void putCallback(int cmd, final Object callback) {
        if (available) {
            service.putCallback(cmd, callback);
        }
    }

    /**
     * Alias of deleteUnsendClassZone: both pass rowId to service.deleteUnsendClassZone, so callers
     * can use either name for the same effect.
     */
    public static void deletePendingClassZone(int rowId) {
        if (available) {
            service.deleteUnsendClassZone(rowId);
        }
    }

    /**
     * Nothing here clears service or available. Facade calls made after logout still reach the
     * same service object.
     */
    public static void logout(final String verify) {
        if (available) {
            service.logout(verify);
        }
    }

    /**
     * Shorthand for getSmsCode(phone, true). Both reach the same service method.
     */
    public static void getSmsCode(final String phone) {
        if (available) {
            service.getSmsCode(phone, true);
        }
    }

    /**
     * One of the few methods that take an ApiCallback. When the facade is unavailable, neither the
     * service nor the callback is called, so a caller waiting on the callback gets no reply.
     */
    public static void getRelatedInfo(final String verify, ApiCallback callback) {
        if (available) {
            service.getRelatedInfo(verify, callback);
        }
    }

    public static void getChildLeave(ChildLeaveRequest request) {
        if (available) {
            service.getChildLeave(request);
        }
    }

    /**
     * The two floats go through unchanged and in the same order.
     */
    public static void getWeather(float lat, float lng) {
        if (available) {
            service.getWeather(lat, lng);
        }
    }

    /**
     * Stops the service (stopSelf) but leaves `available` and `service` as they are. Any method
     * called afterwards still forwards to the same service object.
     */
    public static void release() {
        // Before init succeeds this does nothing, because there is no stored service to stop.
        if (available) {
            service.stopSelf();
        }
    }

    /**
     * Reaches service.getChildClasses, as requestChildClasses and getChildClasses also do. The
     * three are interchangeable for the same verify and childId.
     */
    public static void requestByAccount(final String verify, int childId) {
        if (available) {
            service.getChildClasses(verify, childId);
        }
    }

    /**
     * Goes to service.getExercisesDetail. It takes verify, eid, schoolId in the same order as the
     * delete-exercise methods further down.
     */
    public static void getSentExercisesDetail(final String verify, int eid, int schoolId) {
        if (available) {
            service.getExercisesDetail(verify, eid, schoolId);
        }
    }

    /**
     * Alias of sendReadState. Both pass the same verify and type to service.setReadInfo.
     */
    public static void setReadInfo(final String verify, int type) {
        if (available) {
            service.setReadInfo(verify, type);
        }
    }

    public static void getDiscovery(final String verify, int schoolId) {
        if (available) {
            service.getDiscovery(verify, schoolId);
        }
    }

    /**
     * fetchTeacherInfo and fetchParentInfo take the same (verify, uid, schoolId) shape but reach
     * different service methods, getTeacherInfo and getParentInfo, so a wrong choice still
     * compiles.
     */
    public static void fetchTeacherInfo(final String verify, int uid, int schoolId) {
        if (available) {
            service.getTeacherInfo(verify, uid, schoolId);
        }
    }

    public static void requestLeave(MessageInfo messageInfo) {
        if (available) {
            service.requestLeave(messageInfo);
        }
    }

    /**
     * name, birthday, nick, height and weight are adjacent Strings, so the compiler cannot catch a
     * caller that supplies them in the wrong order. sex is an int and head is a File.
     */
    public static void setChildInfo(final String verify, int childId, File head, String name, int sex, String birthday, String nick, String height, String weight) {
        if (available) {
            service.setChildInfo(verify, childId, head, name, sex, birthday, nick, height, weight);
        }
    }

    public static void getChatGroupList(final String verify, int schoolId) {
        if (available) {
            service.getChatGroupList(verify, schoolId);
        }
    }

    /**
     * Goes to service.getLogNotice as objId, type, moreId. requestClearHubLog sends the same objId
     * and type pair, without moreId, to clearLogNotice.
     */
    public static void requestHubLogList(final String verify, int objId, int type, int moreId) {
        if (available) {
            service.getLogNotice(verify, objId, type, moreId);
        }
    }

    /**
     * insertDatabase is passed on untouched, in the same way sendExercises passes its flag.
     */
    public static void sendNotice(final String verify, SentNoticeInfo notice, boolean insertDatabase) {
        if (available) {
            service.sendNotice(verify, notice, insertDatabase);
        }
    }

    public static void requestClearHubLog(final String verify, int objId, int type) {
        if (available) {
            service.clearLogNotice(verify, objId, type);
        }
    }

    /**
     * Alias of deleteFavorite: both reach service.deleteFavorite with type and feedId.
     */
    public static void requestDeleteLike(final String verify, int type, int feedId) {
        if (available) {
            service.deleteFavorite(verify, type, feedId);
        }
    }

    /**
     * Shorthand for checkLatestVersion(verify, true).
     */
    public static void requestUpgradeInfo(final String verify) {
        if (available) {
            service.checkLatestVersion(verify, true);
        }
    }

    public static void requestChildClasses(final String verify, int childId) {
        if (available) {
            service.getChildClasses(verify, childId);
        }
    }

    /**
     * Passes classId to service.getClassContacts. It is not the child-based lookup done by
     * requestByAccount.
     */
    public static void requestByClass(final String verify, int classId) {
        if (available) {
            service.getClassContacts(verify, classId);
        }
    }

    /**
     * One of three names, with deleteSentExercises and deleteExercise, that call
     * service.deleteExercises with the same verify, eid, schoolId.
     */
    public static void requestDeleteSentExercise(final String verify, int eid, int schoolId) {
        if (available) {
            service.deleteExercises(verify, eid, schoolId);
        }
    }

    public static void sendExercises(final String verify, ExercisesInfo exercisesInfo, boolean insertDatabase) {
        if (available) {
            service.sendExercises(verify, exercisesInfo, insertDatabase);
        }
    }

    public static void deleteFavorite(final String verify, int type, int feedId) {
        if (available) {
            service.deleteFavorite(verify, type, feedId);
        }
    }

    /**
     * addBlacklist and deleteBlacklist take identical arguments (verify, userId, type), so the
     * call site alone decides which happens.
     */
    public static void addBlacklist(final String verify, int userId, int type) {
        if (available) {
            service.addBlacklist(verify, userId, type);
        }
    }

    public static void deleteBlacklist(final String verify, int userId, int type) {
        if (available) {
            service.deleteBlacklist(verify, userId, type);
        }
    }

    public static void share(TaggedRequest taggedRequest) {
        if (available) {
            service.share(taggedRequest);
        }
    }

    /**
     * Alias of clearTreeMark: both call service.clearTreeMark with childId and treeId. It does not
     * go to markTree.
     */
    public static void deleteMark(final String verify, int childId, int treeId) {
        if (available) {
            service.clearTreeMark(verify, childId, treeId);
        }
    }

    /**
     * Sends an AnswerInfo through service.answerExercises. answerPractice further down sends
     * picture paths to a different service method.
     */
    public static void sendAnswer(final String verify, int eid, AnswerInfo answerInfo) {
        if (available) {
            service.answerExercises(verify, eid, answerInfo);
        }
    }

    public static void deleteSentExercises(final String verify, int eid, int schoolId) {
        if (available) {
            service.deleteExercises(verify, eid, schoolId);
        }
    }

    public static void fetchParentInfo(final String verify, int uid, int schoolId) {
        if (available) {
            service.getParentInfo(verify, uid, schoolId);
        }
    }

    /**
     * deleteSentNotice and deleteSendNotice both reach service.deleteSentNotice with the
     * messageId.
     */
    public static void deleteSentNotice(final String verify, int messageId) {
        if (available) {
            service.deleteSentNotice(verify, messageId);
        }
    }

    /**
     * When the service is not available this returns false whatever forced is. forced is only passed
     * on to the service and never used as a local default. Before init() succeeds, a caller
     * passing true still gets false.
     */
    public static boolean downloadApk(final String url, boolean forced) {
        // The only method here that returns the service's result. The conditional keeps the
        // service from being read while unavailable.
        return available ? service.downloadApk(url, forced) : false;
    }

    public static void getUserCoin(CoinRequest coinRequest) {
        if (available) {
            service.getUserCoin(coinRequest);
        }
    }

    public static void getPublishScope(final String verify, int schoolId) {
        if (available) {
            service.getPublishScope(verify, schoolId);
        }
    }

    public static void deleteSendNotice(final String verify, int messageId) {
        if (available) {
            service.deleteSentNotice(verify, messageId);
        }
    }

    /**
     * One of three names, with deleteNotifyThread and requestDeleteNotification, that call
     * service.deleteNotice with a noticeId.
     */
    public static void deleteReceivedNotice(final String verify, int noticeId) {
        if (available) {
            service.deleteNotice(verify, noticeId);
        }
    }

    public static void getChildClasses(final String verify, int childId) {
        if (available) {
            service.getChildClasses(verify, childId);
        }
    }

    public static void deleteNotifyThread(final String verify, int noticeId) {
        if (available) {
            service.deleteNotice(verify, noticeId);
        }
    }

    /**
     * Passes a schoolId, not a messageId, to service.clearSentList, so it works per school rather
     * than on one notice.
     */
    public static void clearSendNoticeList(final String verify, int schoolId) {
        if (available) {
            service.clearSentList(verify, schoolId);
        }
    }

    /**
     * requestDeleteComment and deleteComment both call service.deleteComment with type, feedId,
     * commentId in that order.
     */
    public static void requestDeleteComment(final String verify, int type, int feedId, int commentId) {
        if (available) {
            service.deleteComment(verify, type, feedId, commentId);
        }
    }

    /**
     * moreId is passed after feedId. type and feedId name the same target that the comment methods
     * use.
     */
    public static void requestCommentList(final String verify, int type, int feedId, int moreId) {
        if (available) {
            service.getCommentList(verify, type, feedId, moreId);
        }
    }

    /**
     * Forwards to requestAppListAll.
     */
    public static void requestAppListAll(final String verify, int childId) {
        if (available) {
            service.requestAppListAll(verify, childId);
        }
    }

    /**
     * Goes to service.sendRecord, in the singular. classes is one String here, not a list, and
     * date is also a String.
     */
    public static void sendRecords(final String verify, int schoolId, String classes, RecordsInfo record, String date) {
        if (available) {
            service.sendRecord(verify, schoolId, classes, record, date);
        }
    }

    public static void requestClassApps(final String verify, int schoolId, int classId, int childId) {
        if (available) {
            service.getClassApps(verify, schoolId, classId, childId);
        }
    }

    /**
     * requestAddLike and addFavorite both call service.sendFavorite with objId before feedId. The
     * delete side, deleteFavorite, takes only type and feedId.
     */
    public static void requestAddLike(final String verify, int type, int objId, int feedId) {
        if (available) {
            service.sendFavorite(verify, type, objId, feedId);
        }
    }

    /**
     * Paging uses from and num, unlike the maxId/minId or lastId pairs that other list methods
     * use.
     */
    public static void getMySentNoticeList(final String verify, int type, int from, int num) {
        if (available) {
            service.getMySentNoticeList(verify, type, from, num);
        }
    }

    public static void deleteComment(final String verify, int type, int feedId, int commentId) {
        if (available) {
            service.deleteComment(verify, type, feedId, commentId);
        }
    }

    /**
     * deleteClassZone and deleteFeed both call service.deleteFeed with schoolId, classId, feedId.
     */
    public static void deleteClassZone(final String verify, int schoolId, int classId, int feedId) {
        if (available) {
            service.deleteFeed(verify, schoolId, classId, feedId);
        }
    }

    /**
     * The tree album pages with offset and num. getClassAlbum below pages with picId and picNum.
     */
    public static void getTreeAlbum(final String verify, int childId, int offset, int num) {
        if (available) {
            service.getTreeAlbum(verify, childId, offset, num);
        }
    }

    public static void addFavorite(final String verify, int type, int objId, int feedId) {
        if (available) {
            service.sendFavorite(verify, type, objId, feedId);
        }
    }

    /**
     * sendIntString reaches the same service.deleteNoticeThread with the same four arguments.
     */
    public static void deleteNoticeThread(final String verify, int childId, int fromId, int fromType) {
        if (available) {
            service.deleteNoticeThread(verify, childId, fromId, fromType);
        }
    }

    /**
     * Goes to service.cancelSentNotice, which is separate from service.deleteSentNotice even
     * though both take verify and messageId.
     */
    public static void cancelSendNotice(final String verify, int messageId) {
        if (available) {
            service.cancelSentNotice(verify, messageId);
        }
    }

    /**
     * Same as downloadImage(callback, url, true). The callback is the first parameter here,
     * while in getRelatedInfo it comes after verify.
     */
    public static void downloadImage(ApiCallback callback, String url) {
        if (available) {
            service.downloadImage(callback, url, true);
        }
    }

    /**
     * The general form. downloadImage(callback, url) covers the isTemporary=true case.
     */
    public static void downloadImage(ApiCallback callback, final String url, boolean isTemporary) {
        if (available) {
            service.downloadImage(callback, url, isTemporary);
        }
    }

    /**
     * markFeed, markGrowTree and markTree all call service.markTree with childId, treeId, tagId,
     * tagName.
     */
    public static void markFeed(final String verify, int childId, int treeId, int tagId, String tagName) {
        if (available) {
            service.markTree(verify, childId, treeId, tagId, tagName);
        }
    }

    /**
     * Goes to service.getStudentAttendance. The date is passed as a String, in whatever format the
     * caller supplies.
     */
    public static void getAttendanceStudent(final String verify, int schoolId, int classId, int studentId, String date) {
        if (available) {
            service.getStudentAttendance(verify, schoolId, classId, studentId, date);
        }
    }

    public static void getGrowBook(final String verify, int schoolId, int classId, int childId, String month) {
        if (available) {
            service.getGrowBook(verify, schoolId, classId, childId, month);
        }
    }

    public static void cancelLeave(final String verify, int schoolId, int classId, int childId, String date) {
        if (available) {
            service.cancelLeave(verify, schoolId, classId, childId, date);
        }
    }

    /**
     * sendNoticeToStudents, sendNoticeToClasses and publishNotice end with the same words, voice,
     * voiceTime tail. They differ in the recipients: a student list, a class list, or classes plus
     * the allTeacher int.
     */
    public static void sendNoticeToStudents(final String verify, int schoolId, int classId, ArrayList<Integer> students, String words, File voice, int voiceTime) {
        if (available) {
            service.sendNoticeToStudents(verify, schoolId, classId, students, words, voice, voiceTime);
        }
    }

    /**
     * sendIntTwoStrings calls the same service.setNoticeThread with the same five arguments.
     */
    public static void setNoticeThread(final String verify, int childId, int fromId, int fromType, String sound) {
        if (available) {
            service.setNoticeThread(verify, childId, fromId, fromType, sound);
        }
    }

    /**
     * syncAlbum is an int, not a boolean, and is passed as is. sendPicturesToClasses takes the
     * same pictures and syncAlbum without a classId.
     */
    public static void sendPicturesToStudents(final String verify, int schoolId, int classId, ArrayList<Integer> studentsId, String words, int syncAlbum, ArrayList<PictureSeqsInfo> pictures) {
        if (available) {
            service.sendPicturesToStudents(verify, schoolId, classId, studentsId, words, syncAlbum, pictures);
        }
    }

    /**
     * Sends a server call with verify and childId. deleteUnsentTree takes only a treeId and calls
     * a different service method.
     */
    public static void deleteTree(final String verify, int childId, int treeId) {
        if (available) {
            service.deleteTree(verify, childId, treeId);
        }
    }

    public static void deleteTreeAlbumPicture(final String verify, int childId, int pictureId) {
        if (available) {
            service.deleteTreeAlbumPicture(verify, childId, pictureId);
        }
    }

    public static void publishNotice(final String verify, int schoolId, int allTeacher, ArrayList<Integer> classes, String words, File voice, int voiceTime) {
        if (available) {
            service.publishNotice(verify, schoolId, allTeacher, classes, words, voice, voiceTime);
        }
    }

    public static void clearTreeMark(final String verify, int childId, int treeId) {
        if (available) {
            service.clearTreeMark(verify, childId, treeId);
        }
    }

    public static void sendPicturesToClasses(final String verify, int schoolId, ArrayList<Integer> classesId, String words, int syncAlbum, ArrayList<PictureSeqsInfo> pictures) {
        if (available) {
            service.sendPicturesToClasses(verify, schoolId, classesId, words, syncAlbum, pictures);
        }
    }

    public static void getClassAlbum(final String verify, int schoolId, int classId, int picId, int picNum) {
        if (available) {
            service.getClassAlbum(verify, schoolId, classId, picId, picNum);
        }
    }

    /**
     * The class attendance calls (start, list, submit, release, month list) are all keyed by
     * schoolId, classId and a date String. The facade forwards each one at once and enforces no
     * order among them.
     */
    public static void requestAttendanceClassList(final String verify, int schoolId, int classId, String date) {
        if (available) {
            service.getClassAttendance(verify, schoolId, classId, date);
        }
    }

    public static void releaseClassAttendanceEdit(final String verify, int schoolId, int classId, String date) {
        if (available) {
            service.unlockAttendance(verify, schoolId, classId, date);
        }
    }

    public static void markGrowTree(final String verify, int childId, int treeId, int tagId, String tagName) {
        if (available) {
            service.markTree(verify, childId, treeId, tagId, tagName);
        }
    }

    /**
     * Pages with lastId and num, and type and tag are Strings. Keep lastId and num in this order,
     * because both are ints.
     */
    public static void getTreeList(final String verify, int childId, String type, int lastId, int num, String tag) {
        if (available) {
            service.getTreeList(verify, childId, type, lastId, num, tag);
        }
    }

    public static void getAttendanceMonthList(final String verify, int schoolId, int classId, String date) {
        if (available) {
            service.getClassMonthAttendance(verify, schoolId, classId, date);
        }
    }

    public static void requestAttendanceStart(final String verify, int schoolId, int classId, String date) {
        if (available) {
            service.startAttendance(verify, schoolId, classId, date);
        }
    }

    /**
     * Takes no classId, so it asks for attendance across the whole school for the given date.
     */
    public static void getAllClassesAttendance(final String verify, int schoolId, String date) {
        if (available) {
            service.getAllClassesAttendance(verify, schoolId, date);
        }
    }

    /**
     * Calls the four-argument service.clearExercises (childId, classId, date).
     * requestDeleteAllSentExercises calls a two-argument overload of the same name.
     */
    public static void clearExercises(final String verify, int childId, int classId, String date) {
        if (available) {
            service.clearExercises(verify, childId, classId, date);
        }
    }

    public static void requestExercisesList(final String verify, int childId, int classId, String date) {
        if (available) {
            service.getExercisesList(verify, childId, classId, date);
        }
    }

    /**
     * Both strings are forwarded in the order given. The second is a client id here
     * but a password in setPassword, so the two are not interchangeable.
     */
    public static void setClientId(final String verify, String clientId) {
        if (available) {
            service.setClientId(verify, clientId);
        }
    }

    public static void setPassword(final String verify, String password) {
        if (available) {
            service.setPassword(verify, password);
        }
    }

    public static void sendNoticeToClasses(final String verify, int schoolId, ArrayList<Integer> classes, String words, File voice, int voiceTime) {
        if (available) {
            service.sendNoticeToClasses(verify, schoolId, classes, words, voice, voiceTime);
        }
    }

    /**
     * longitude comes before latitude, both as doubles. getWeather takes latitude first as floats,
     * so values copied between the two must be reordered.
     */
    public static void postContent(final String verify, int schoolId, int classId, String words, File voice, int voiceTime, ArrayList<PictureSeqsInfo> pictures, String place, double longitude, double latitude, boolean sendNotice) {
        if (available) {
            service.postContent(verify, schoolId, classId, words, voice, voiceTime, pictures, place, longitude, latitude, sendNotice);
        }
    }

    /**
     * Has the same parameter list as getNoticeThread below but calls service.getNotifyThread.
     * maxId comes before minId here, the reverse of getClassZoneFeeds.
     */
    public static void requestNotifyThread(String verify, final int childId, int fromId, int fromType, String mode, int maxId, int minId, int num) {
        if (available) {
            service.getNotifyThread(verify, childId, fromId, fromType, mode, maxId, minId, num);
        }
    }

    public static void getNoticeThread(String verify, final int childId, int fromId, int fromType, String mode, int maxId, int minId, int num) {
        if (available) {
            service.getNoticeThread(verify, childId, fromId, fromType, mode, maxId, minId, num);
        }
    }

    /**
     * sendComment and addComment both call service.sendComment. commentId and userId come after
     * the content String.
     */
    public static void sendComment(String verify, final int type, int objId, int feedId, String content, int commentId, int userId) {
        if (available) {
            service.sendComment(verify, type, objId, feedId, content, commentId, userId);
        }
    }

    public static void getMonthUnread(String verify, final int childId, int classId, String fromDate, String toDate) {
        if (available) {
            service.getMonthUnread(verify, childId, classId, fromDate, toDate);
        }
    }

    /**
     * recordsJson is forwarded as a prebuilt String. The facade does no parsing or checking of it.
     */
    public static void submitClassAttendance(String verify, final int schoolId, int classId, String date, String recordsJson) {
        if (available) {
            service.editAttendance(verify, schoolId, classId, date, recordsJson);
        }
    }

    /**
     * Takes no verify string, like loginByPassword, loginByMobile and getSmsCode, so it can be
     * called before any login.
     */
    public static void sendValidationApplication(String code, final String name, String mobile, String school, String address) {
        if (available) {
            service.applyAccount(code, name, mobile, school, address);
        }
    }

    /**
     * Starts with a url and token instead of a verify string. udid, resourceId and bookId follow
     * as Strings in this fixed order.
     */
    public static void sendProjectionData(String url, final String token, String udid, String resourceId, String bookId) {
        if (available) {
            service.sendProjectionData(url, token, udid, resourceId, bookId);
        }
    }

    public static void updatePassword(String verify, final String oldPassword, String newPassword) {
        if (available) {
            service.updatePassword(verify, oldPassword, newPassword);
        }
    }

    /**
     * deviceToken and clientId are passed on with the phone and password. loginByMobile passes the
     * same pair after an sms code and a name.
     */
    public static void loginByPassword(String phone, final String password, String deviceToken, String clientId) {
        if (available) {
            service.loginByPassword(phone, password, deviceToken, clientId);
        }
    }

    public static void setUserInfo(final String verify, File avatar, String name, int gender, String nick, String birthday, String email, ArrayList<RelationInfo> relations) {
        if (available) {
            service.setUserInfo(verify, avatar, name, gender, nick, birthday, email, relations);
        }
    }

    /**
     * isCallback and feedbackType are ints placed between the contact and feedback Strings. text3
     * is passed last.
     */
    public static void sendFeedback(String verify, final String contact, int isCallback, int feedbackType, String feedback, String text3) {
        if (available) {
            service.sendFeedback(verify, contact, isCallback, feedbackType, feedback, text3);
        }
    }

    /**
     * relation is an int, while relations is a list of RelationInfo. Both are forwarded as they
     * are.
     */
    public static void addMember(final String verify, File head, String name, int relation, String birthday, String email, String mobile, String passport, ArrayList<RelationInfo> relations) {
        if (available) {
            service.addMember(verify, head, name, relation, birthday, email, mobile, passport, relations);
        }
    }

    /**
     * The six int flags are positional. Reordering isWifiOnly through isRemindTime at a call site
     * compiles but changes which setting is sent. beginH and endH follow as Strings.
     */
    public static void setPersonalSettings(final String verify, int isWifiOnly, int isBackup, int isNotifySound, int isNotifyShake, int isNotification, int isRemindTime, String beginH, String endH) {
        if (available) {
            service.setPersonalSettings(verify, isWifiOnly, isBackup, isNotifySound, isNotifyShake, isNotification, isRemindTime, beginH, endH);
        }
    }

    /**
     * Pages with maxEid. unread is passed as an int after schoolId.
     */
    public static void requestSentExercisesList(final String verify, int maxEid, int schoolId, int unread) {
        if (available) {
            service.getSentExercisesList(verify, maxEid, schoolId, unread);
        }
    }

    /**
     * picturePaths holds path Strings, not PictureSeqsInfo objects. childId comes after eid.
     */
    public static void answerPractice(String verify, final int eid, int childId, ArrayList<String> picturePaths) {
        if (available) {
            service.answerPractice(verify, eid, childId, picturePaths);
        }
    }

    /**
     * Shorthand for publishTree with forward fixed at 0. For example,
     * publishTree(a, 1, t, f, 7, 0, list, t2, lon, lat) makes the same service call as
     * publishTree(a, 1, t, f, 7, 0, list, t2, lon, lat, 0). It needs no availability check
     * of its own because the 11-argument publishTree applies one.
     */
    public static void publishTree(String verify, final int childId, String words, File voice, int voiceTime, int voiceId, ArrayList<PictureSeqsInfo> pictures, String position, double longitude, double latitude) {
        publishTree(verify, childId, words, voice, voiceTime, voiceId, pictures, position, longitude, latitude, 0);
    }

    /**
     * Example: forward=0 gives the same call the ten-argument overload makes. Any other value goes
     * to service.publishTree unchanged.
     */
    public static void publishTree(String verify, final int childId, String words, File voice, int voiceTime, int voiceId, ArrayList<PictureSeqsInfo> pictures, String position, double longitude, double latitude, int forward) {
        if (available) {
            service.publishTree(verify, childId, words, voice, voiceTime, voiceId, pictures, position, longitude, latitude, forward);
        }
    }

    /**
     * classIds is one String here, where several other methods take an ArrayList<Integer> of
     * classes.
     */
    public static void sendExercisesNotice(String verify, int schoolId, String classIds, final int entryId) {
        if (available) {
            service.sendExercisesNotice(verify, schoolId, classIds, entryId);
        }
    }

    /**
     * Unlike publishTree, this has no voiceId, adds a time String, and takes longitude and
     * latitude as Strings. That is why it cannot delegate to publishTree.
     */
    public static void resendTree(String verify, final int childId, String words, File voice, int voiceTime, ArrayList<PictureSeqsInfo> pictures, String time, String position, String longitude, String latitude, int forward) {
        if (available) {
            service.resendTree(verify, childId, words, voice, voiceTime, pictures, time, position, longitude, latitude, forward);
        }
    }

    public static void deleteExercise(final String verify, int eid, int schoolId) {
        if (available) {
            service.deleteExercises(verify, eid, schoolId);
        }
    }

    /**
     * getSmsCode(phone) is this method with noCheck set to true.
     */
    public static void getSmsCode(final String phone, boolean noCheck) {
        if (available) {
            service.getSmsCode(phone, noCheck);
        }
    }

    public static void loginByMobile(String phone, final String code, String name, String deviceToken, String clientId) {
        if (available) {
            service.loginByMobile(phone, code, name, deviceToken, clientId);
        }
    }

    /**
     * requestSettings and getPersonalSettings both call service.getPersonalSettings with only
     * verify.
     */
    public static void requestSettings(final String verify) {
        if (available) {
            service.getPersonalSettings(verify);
        }
    }

    public static void getRecordList(final String verify, int schoolId, int classId, String date) {
        if (available) {
            service.getRecordList(verify, schoolId, classId, date);
        }
    }

    /** HomeworkMark's send of the marks (exercises/bulk_marking, 1112); getRecordList of the same types is the grow book's. */
    public static void sendMarkings(final String verify, int entryId, int schoolId, String markings) {
        if (available) {
            service.bulkMarking(verify, entryId, schoolId, markings);
        }
    }

    /**
     * updateNewspaper and updateBlackboard both call service.updateNewspaper. noticeAll is an int
     * passed last.
     */
    public static void updateNewspaper(final String verify, int schoolId, int classId, String content, int noticeAll) {
        if (available) {
            service.updateNewspaper(verify, schoolId, classId, content, noticeAll);
        }
    }

    public static void getPersonalSettings(final String verify) {
        if (available) {
            service.getPersonalSettings(verify);
        }
    }

    /**
     * minId comes before maxId, then num. requestClassZoneFeeds makes the identical call.
     */
    public static void getClassZoneFeeds(final String verify, int childId, int classId, String type, int minId, int maxId, int num) {
        if (available) {
            service.getClassZoneFeeds(verify, childId, classId, type, minId, maxId, num);
        }
    }

    /**
     * requestUpgradeInfo(verify) is this method with isCheckFromAbout set to true.
     */
    public static void checkLatestVersion(final String verify, boolean isCheckFromAbout) {
        if (available) {
            service.checkLatestVersion(verify, isCheckFromAbout);
        }
    }

    /**
     * Reaches a different service method from deletePendingClassZone, so the two cannot be swapped even though
     * both take a single int.
     */
    public static void deleteUnsentTree(int treeId) {
        if (available) {
            service.deleteUnsentTree(treeId);
        }
    }

    /**
     * logoPath is a String path, where setChildInfo and setUserInfo take the image as a File.
     */
    public static void updateClassLogo(final String verify, int classId, String logoPath) {
        if (available) {
            service.updateClassLogo(verify, classId, logoPath);
        }
    }

    public static void addComment(final String verify, int type, int objId, int feedId, String content, int commentId, int userId) {
        if (available) {
            service.sendComment(verify, type, objId, feedId, content, commentId, userId);
        }
    }

    public static void deleteUnsendClassZone(int rowId) {
        if (available) {
            service.deleteUnsendClassZone(rowId);
        }
    }

    /**
     * Calls the two-argument service.clearExercises with only schoolId. It is not the
     * four-argument form that clearExercises above uses.
     */
    public static void requestDeleteAllSentExercises(final String verify, int schoolId) {
        if (available) {
            service.clearExercises(verify, schoolId);
        }
    }

    public static void requestDeleteNotification(final String verify, int noticeId) {
        if (available) {
            service.deleteNotice(verify, noticeId);
        }
    }

    public static void requestExercisesClasses(final String verify, int eid, int schoolId) {
        if (available) {
            service.getExercisesClasses(verify, eid, schoolId);
        }
    }

    /**
     * Goes to service.getMySentNoticeDetail with one messageId.
     */
    public static void requestSentNoticeDetail(final String verify, int messageId) {
        if (available) {
            service.getMySentNoticeDetail(verify, messageId);
        }
    }

    /**
     * Goes to service.getExercisesSituation, keyed only by schoolId.
     */
    public static void requestSituationData(final String verify, int schoolId) {
        if (available) {
            service.getExercisesSituation(verify, schoolId);
        }
    }

    /**
     * Goes to service.getFeedDetail with classId then feedId. No schoolId is sent, unlike
     * deleteFeed.
     */
    public static void requestSpaceItem(final String verify, int classId, int feedId) {
        if (available) {
            service.getFeedDetail(verify, classId, feedId);
        }
    }

    /**
     * Goes to service.checkHomework with schoolId, childId, entryId, in that order.
     */
    public static void requestStudentExercises(final String verify, int schoolId, int childId, int entryId) {
        if (available) {
            service.checkHomework(verify, schoolId, childId, entryId);
        }
    }

    /**
     * Goes to service.getTreeDetail with childId then treeId.
     */
    public static void requestTreeData(final String verify, int childId, int treeId) {
        if (available) {
            service.getTreeDetail(verify, childId, treeId);
        }
    }

    public static void requestClassZoneFeeds(final String verify, int childId, int classId, String type, int minId, int maxId, int num) {
        if (available) {
            service.getClassZoneFeeds(verify, childId, classId, type, minId, maxId, num);
        }
    }

    public static void getNoticeIndex(final String verify, int childId) {
        if (available) {
            service.getNoticeIndex(verify, childId);
        }
    }

    public static void getClassInfo(final String verify, int schoolId, int classId) {
        if (available) {
            service.getClassInfo(verify, schoolId, classId);
        }
    }

    public static void markTree(final String verify, int childId, int treeId, int tagId, String tagName) {
        if (available) {
            service.markTree(verify, childId, treeId, tagId, tagName);
        }
    }

    /**
     * Alias of setReadInfo: the same service.setReadInfo call.
     */
    public static void sendReadState(final String verify, int type) {
        if (available) {
            service.setReadInfo(verify, type);
        }
    }

    public static void deleteFeed(final String verify, int schoolId, int classId, int feedId) {
        if (available) {
            service.deleteFeed(verify, schoolId, classId, feedId);
        }
    }

    /**
     * Alias of updateNewspaper with the same argument order.
     */
    public static void updateBlackboard(final String verify, int schoolId, int classId, String content, int noticeAll) {
        if (available) {
            service.updateNewspaper(verify, schoolId, classId, content, noticeAll);
        }
    }

    /**
     * Despite the shape of its name, this calls service.deleteNoticeThread, the same as
     * deleteNoticeThread.
     */
    public static void sendIntString(final String verify, int childId, int fromId, int fromType) {
        if (available) {
            service.deleteNoticeThread(verify, childId, fromId, fromType);
        }
    }

    /**
     * This calls service.setNoticeThread, the same as setNoticeThread, with sound passed last.
     */
    public static void sendIntTwoStrings(final String verify, int childId, int fromId, int fromType, String sound) {
        if (available) {
            service.setNoticeThread(verify, childId, fromId, fromType, sound);
        }
    }
}
