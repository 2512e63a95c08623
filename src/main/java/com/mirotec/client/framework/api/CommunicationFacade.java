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
 * Static pass-through to the CommunicationService. Every method checks `available` first. When it
 * is false, the method returns without calling anything and without reporting it, so a caller
 * cannot tell a dropped call from a sent one. Arguments are forwarded in the order received, with
 * no null or range checks here, so any such rules are the service's.
 */
@SuppressWarnings("unused")
public class CommunicationFacade {

    /**
     * Assigned only in init(). No method in this class clears it.
     */
    private static CommunicationService service;
    // Set once the service is available; until then every call is silently dropped.
    private static boolean available = false;

    /**
     * Must run before any other method here has an effect. If the application has no service yet,
     * `available` stays false and init() can be called again later to pick it up. Nothing in this
     * class ever sets `available` back to false.
     */
    public static void init() {
        service = EdugateApplication.getCommunicationService();
        // The flag is raised only after a non-null service has been stored. That ordering keeps
        // the first successful init() from enabling calls on a missing service.
        if (service != null) {
            available = true;
        }
    }

    public static void sendF(NoticeEvent event) {
        if (available) {
            service.sendF(event);
        }
    }

    public static void sendG(FeedEvent event) {
        if (available) {
            service.sendG(event);
        }
    }

    public static void sendI(ExerciseEvent event) {
        if (available) {
            service.sendI(event);
        }
    }

    public static void sendE(PracticeCollectionRequest event) {
        if (available) {
            service.sendE(event);
        }
    }

    public static void sendD(MessageEvent event) {
        if (available) {
            service.sendD(event);
        }
    }

    public static void sendH(PictureUploadTask t) {
        if (available) {
            service.sendH(t);
        }
    }

    public static void sendB(ApiError error) {
        if (available) {
            service.sendB(error);
        }
    }

    /**
     * Despite the send-style name, this hands the int and the data object to the service's
     * putCallback rather than sending an event.
     */
    public static void sendByCode(int arg, final Object data) {
        if (available) {
            service.putCallback(arg, data);
        }
    }

    public static void sendCodeB(int code) {
        if (available) {
            service.sendCodeB(code);
        }
    }

    public static void sendNamedE(final String key) {
        if (available) {
            service.sendNamedE(key);
        }
    }

    /**
     * Shorthand for sendNamedFlag(key, true). Both reach the same service method.
     */
    public static void sendNamed(final String key) {
        if (available) {
            service.sendNamedFlag(key, true);
        }
    }

    public static void sendWithCallback(final String key, ApiCallback callback) {
        if (available) {
            service.sendWithCallback(key, callback);
        }
    }

    public static void sendA(ChildLeaveRequest request) {
        if (available) {
            service.sendA(request);
        }
    }

    /**
     * Forwards to updateProgress. The two floats go through unchanged and in the same order.
     */
    public static void sendFloats(float arg0, float arg1) {
        if (available) {
            service.updateProgress(arg0, arg1);
        }
    }

    /**
     * Calls release on the service but leaves `available` and `service` as they are. Any method
     * called afterwards still forwards to the same service object.
     */
    public static void release() {
        if (available) {
            service.release();
        }
    }

    public static void sendNamedIntM(final String key, int arg0) {
        if (available) {
            service.sendNamedIntM(key, arg0);
        }
    }

    public static void sendPairL(final String key, int arg0, int arg1) {
        if (available) {
            service.sendPairL(key, arg0, arg1);
        }
    }

    public static void sendNamedIntE(final String key, int arg0) {
        if (available) {
            service.sendNamedIntE(key, arg0);
        }
    }

    public static void sendNamedIntJ(final String key, int arg0) {
        if (available) {
            service.sendNamedIntJ(key, arg0);
        }
    }

    public static void sendPairK(final String key, int arg0, int arg1) {
        if (available) {
            service.sendPairK(key, arg0, arg1);
        }
    }

    public static void sendJ(MessageInfo m) {
        if (available) {
            service.sendJ(m);
        }
    }

    public static void sendFileStrings(final String key, int arg0, File arg1, String arg2, int arg3, String arg4, String arg5, String arg6, String arg7) {
        if (available) {
            service.sendFileStrings(key, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
        }
    }

    public static void sendNamedIntL(final String key, int arg0) {
        if (available) {
            service.sendNamedIntL(key, arg0);
        }
    }

    public static void sendTripleL(final String key, int arg0, int arg1, int arg2) {
        if (available) {
            service.sendTripleL(key, arg0, arg1, arg2);
        }
    }

    public static void sendNotice(final String key, SentNoticeInfo notice, boolean arg) {
        if (available) {
            service.sendNotice(key, notice, arg);
        }
    }

    public static void sendPairM(final String key, int arg0, int arg1) {
        if (available) {
            service.sendPairM(key, arg0, arg1);
        }
    }

    public static void sendPairN(final String key, int arg0, int arg1) {
        if (available) {
            service.sendPairN(key, arg0, arg1);
        }
    }

    /**
     * Shorthand for sendNamedFlagB(key, true). Unlike sendNamedB, sendNamedC and sendNamedE, it
     * does not call a service method of the same name.
     */
    public static void sendNamedD(final String key) {
        if (available) {
            service.sendNamedFlagB(key, true);
        }
    }

    public static void sendNamedIntO(final String key, int arg0) {
        if (available) {
            service.sendNamedIntO(key, arg0);
        }
    }

    public static void sendNamedIntN(final String key, int arg0) {
        if (available) {
            service.sendNamedIntN(key, arg0);
        }
    }

    public static void sendPairO(final String key, int arg0, int arg1) {
        if (available) {
            service.sendPairO(key, arg0, arg1);
        }
    }

    public static void sendExercises(final String key, ExercisesInfo e, boolean arg) {
        if (available) {
            service.sendExercises(key, e, arg);
        }
    }

    public static void sendPairE(final String key, int arg0, int arg1) {
        if (available) {
            service.sendPairE(key, arg0, arg1);
        }
    }

    public static void sendPairF(final String key, int arg0, int arg1) {
        if (available) {
            service.sendPairF(key, arg0, arg1);
        }
    }

    public static void sendPairG(final String key, int arg0, int arg1) {
        if (available) {
            service.sendPairG(key, arg0, arg1);
        }
    }

    public static void sendC(TaggedRequest t) {
        if (available) {
            service.sendC(t);
        }
    }

    public static void sendPairH(final String key, int arg0, int arg1) {
        if (available) {
            service.sendPairH(key, arg0, arg1);
        }
    }

    public static void sendAnswer(final String key, int arg0, AnswerInfo answer) {
        if (available) {
            service.sendAnswer(key, arg0, answer);
        }
    }

    public static void sendPairI(final String key, int arg0, int arg1) {
        if (available) {
            service.sendPairI(key, arg0, arg1);
        }
    }

    public static void sendPairJ(final String key, int arg0, int arg1) {
        if (available) {
            service.sendPairJ(key, arg0, arg1);
        }
    }

    public static void sendNamedIntK(final String key, int arg0) {
        if (available) {
            service.sendNamedIntK(key, arg0);
        }
    }

    /**
     * When the service is not available this returns false whatever arg1 is. arg1 is only passed
     * on to the service and never used as a local default. Before init() succeeds, a caller
     * passing true still gets false.
     */
    public static boolean hasFlag(final String arg0, boolean arg1) {
        return available ? service.hasFlag(arg0, arg1) : false;
    }

    public static void sendK(CoinRequest c) {
        if (available) {
            service.sendK(c);
        }
    }

    public static void sendNamedIntD(final String key, int arg0) {
        if (available) {
            service.sendNamedIntD(key, arg0);
        }
    }

    public static void sendNamedIntI(final String key, int arg0) {
        if (available) {
            service.sendNamedIntI(key, arg0);
        }
    }

    public static void sendNamedIntH(final String key, int arg0) {
        if (available) {
            service.sendNamedIntH(key, arg0);
        }
    }

    public static void sendNamedIntG(final String key, int arg0) {
        if (available) {
            service.sendNamedIntG(key, arg0);
        }
    }

    public static void sendNamedIntF(final String key, int arg0) {
        if (available) {
            service.sendNamedIntF(key, arg0);
        }
    }

    public static void sendNamedIntC(final String key, int arg0) {
        if (available) {
            service.sendNamedIntC(key, arg0);
        }
    }

    public static void sendTripleK(final String key, int arg0, int arg1, int arg2) {
        if (available) {
            service.sendTripleK(key, arg0, arg1, arg2);
        }
    }

    public static void sendTripleJ(final String key, int arg0, int arg1, int arg2) {
        if (available) {
            service.sendTripleJ(key, arg0, arg1, arg2);
        }
    }

    /**
     * Forwards to requestAppListAll. This is one of the few methods whose name does not match the
     * service method it calls.
     */
    public static void sendNamedIntAlt(final String key, int arg0) {
        if (available) {
            service.requestAppListAll(key, arg0);
        }
    }

    public static void sendRecords(final String key, int arg0, String arg1, RecordsInfo r, String arg2) {
        if (available) {
            service.sendRecords(key, arg0, arg1, r, arg2);
        }
    }

    public static void sendTripleI(final String key, int arg0, int arg1, int arg2) {
        if (available) {
            service.sendTripleI(key, arg0, arg1, arg2);
        }
    }

    public static void sendTripleH(final String key, int arg0, int arg1, int arg2) {
        if (available) {
            service.sendTripleH(key, arg0, arg1, arg2);
        }
    }

    public static void sendTripleG(final String key, int arg0, int arg1, int arg2) {
        if (available) {
            service.sendTripleG(key, arg0, arg1, arg2);
        }
    }

    public static void sendTripleF(final String key, int arg0, int arg1, int arg2) {
        if (available) {
            service.sendTripleF(key, arg0, arg1, arg2);
        }
    }

    public static void sendTripleE(final String key, int arg0, int arg1, int arg2) {
        if (available) {
            service.sendTripleE(key, arg0, arg1, arg2);
        }
    }

    public static void sendTripleD(final String key, int arg0, int arg1, int arg2) {
        if (available) {
            service.sendTripleD(key, arg0, arg1, arg2);
        }
    }

    public static void sendTripleC(final String key, int arg0, int arg1, int arg2) {
        if (available) {
            service.sendTripleC(key, arg0, arg1, arg2);
        }
    }

    public static void sendTriple(final String key, int arg0, int arg1, int arg2) {
        if (available) {
            service.sendTriple(key, arg0, arg1, arg2);
        }
    }

    public static void sendNamedIntB(final String key, int arg0) {
        if (available) {
            service.sendNamedIntB(key, arg0);
        }
    }

    /**
     * Same as sendCallbackFlag(callback, key, true). The callback is the first parameter here,
     * while in sendWithCallback it comes after the key.
     */
    public static void sendCallback(ApiCallback callback, String key) {
        if (available) {
            service.sendCallbackFlag(callback, key, true);
        }
    }

    /**
     * The general form. sendCallback covers the flag=true case.
     */
    public static void sendCallbackFlag(ApiCallback callback, final String key, boolean flag) {
        if (available) {
            service.sendCallbackFlag(callback, key, flag);
        }
    }

    public static void sendQuadStringE(final String key, int arg0, int arg1, int arg2, String arg3) {
        if (available) {
            service.sendQuadStringE(key, arg0, arg1, arg2, arg3);
        }
    }

    public static void sendQuadStringD(final String key, int arg0, int arg1, int arg2, String arg3) {
        if (available) {
            service.sendQuadStringD(key, arg0, arg1, arg2, arg3);
        }
    }

    public static void sendQuadStringC(final String key, int arg0, int arg1, int arg2, String arg3) {
        if (available) {
            service.sendQuadStringC(key, arg0, arg1, arg2, arg3);
        }
    }

    public static void sendQuadStringB(final String key, int arg0, int arg1, int arg2, String arg3) {
        if (available) {
            service.sendQuadStringB(key, arg0, arg1, arg2, arg3);
        }
    }

    public static void sendP(final String key, int arg0, int arg1, ArrayList<Integer> intList, String arg2, File f, int arg3) {
        if (available) {
            service.sendP(key, arg0, arg1, intList, arg2, f, arg3);
        }
    }

    public static void sendQuad(final String key, int arg0, int arg1, int arg2, String arg3) {
        if (available) {
            service.sendQuad(key, arg0, arg1, arg2, arg3);
        }
    }

    public static void sendPictureSeqs(final String key, int arg0, int arg1, ArrayList<Integer> intList, String arg2, int arg3, ArrayList<PictureSeqsInfo> pictureSeqsInfoArrayList) {
        if (available) {
            service.sendPictureSeqs(key, arg0, arg1, intList, arg2, arg3, pictureSeqsInfoArrayList);
        }
    }

    public static void sendPairAlt(final String key, int arg0, int arg1) {
        if (available) {
            service.sendPairAlt(key, arg0, arg1);
        }
    }

    public static void sendPairC(final String key, int arg0, int arg1) {
        if (available) {
            service.sendPairC(key, arg0, arg1);
        }
    }

    public static void sendListFileAlt(final String key, int arg0, int arg1, ArrayList<Integer> intList, String arg2, File f, int arg3) {
        if (available) {
            service.sendListFileAlt(key, arg0, arg1, intList, arg2, f, arg3);
        }
    }

    public static void sendPairD(final String key, int arg0, int arg1) {
        if (available) {
            service.sendPairD(key, arg0, arg1);
        }
    }

    public static void sendPictureSeqsShort(final String key, int arg0, ArrayList<Integer> intList, String arg1, int arg2, ArrayList<PictureSeqsInfo> pictureSeqsInfoArrayList) {
        if (available) {
            service.sendPictureSeqsShort(key, arg0, intList, arg1, arg2, pictureSeqsInfoArrayList);
        }
    }

    public static void sendQuadInts(final String key, int arg0, int arg1, int arg2, int arg3) {
        if (available) {
            service.sendQuadInts(key, arg0, arg1, arg2, arg3);
        }
    }

    public static void sendIntStringG(final String key, int arg0, int arg1, String arg2) {
        if (available) {
            service.sendIntStringG(key, arg0, arg1, arg2);
        }
    }

    public static void sendIntStringF(final String key, int arg0, int arg1, String arg2) {
        if (available) {
            service.sendIntStringF(key, arg0, arg1, arg2);
        }
    }

    public static void sendIntStringB(final String key, int arg0, int arg1, String arg2) {
        if (available) {
            service.sendIntStringB(key, arg0, arg1, arg2);
        }
    }

    public static void sendStringMixed(final String key, int arg0, String arg1, int arg2, int arg3, String arg4) {
        if (available) {
            service.sendStringMixed(key, arg0, arg1, arg2, arg3, arg4);
        }
    }

    public static void sendIntStringD(final String key, int arg0, int arg1, String arg2) {
        if (available) {
            service.sendIntStringD(key, arg0, arg1, arg2);
        }
    }

    public static void sendIntStringH(final String key, int arg0, int arg1, String arg2) {
        if (available) {
            service.sendIntStringH(key, arg0, arg1, arg2);
        }
    }

    public static void sendIntStringE(final String key, int arg0, String arg1) {
        if (available) {
            service.sendIntStringE(key, arg0, arg1);
        }
    }

    public static void sendIntStringC(final String key, int arg0, int arg1, String arg2) {
        if (available) {
            service.sendIntStringC(key, arg0, arg1, arg2);
        }
    }

    public static void sendIntStringI(final String key, int arg0, int arg1, String arg2) {
        if (available) {
            service.sendIntStringI(key, arg0, arg1, arg2);
        }
    }

    /**
     * Both strings are forwarded in the order given. By parameter name, `action` is second here
     * but first in sendStringPair, so the two are not interchangeable.
     */
    public static void sendStringPairB(final String firstArgument, String action) {
        if (available) {
            service.sendStringPairB(firstArgument, action);
        }
    }

    public static void sendStringPair(final String action, String json) {
        if (available) {
            service.sendStringPair(action, json);
        }
    }

    public static void uploadListWithFile(final String action, int editable, ArrayList<Integer> intList, String json, File source, int mProductId) {
        if (available) {
            service.uploadListWithFile(action, editable, intList, json, source, mProductId);
        }
    }

    public static void uploadPictureFlagged(final String action, int editable, int optional, String json, File source, int mProductId, ArrayList<PictureSeqsInfo> type, String subActivity, double mLat, double mLon, boolean mShowLocation) {
        if (available) {
            service.uploadPictureFlagged(action, editable, optional, json, source, mProductId, type, subActivity, mLat, mLon, mShowLocation);
        }
    }

    public static void sendRecordFlagsB(String action, final int answer, int type, int obtainedUID, String text, int componentID, int addTime, int scoreScale) {
        if (available) {
            service.sendRecordFlagsB(action, answer, type, obtainedUID, text, componentID, addTime, scoreScale);
        }
    }

    public static void sendRecordWithFlags(String action, final int answer, int type, int obtainedUID, String text, int componentID, int addTime, int scoreScale) {
        if (available) {
            service.sendRecordWithFlags(action, answer, type, obtainedUID, text, componentID, addTime, scoreScale);
        }
    }

    public static void sendRecordShort(String action, final int answer, int type, int obtainedUID, String text, int componentID, int addTime) {
        if (available) {
            service.sendRecordShort(action, answer, type, obtainedUID, text, componentID, addTime);
        }
    }

    public static void sendIntTwoStrings(String action, final int answer, int type, String text, String text2) {
        if (available) {
            service.sendIntTwoStrings(action, answer, type, text, text2);
        }
    }

    public static void sendIntTwoStringsB(String action, final int answer, int type, String text, String text2) {
        if (available) {
            service.sendIntTwoStringsB(action, answer, type, text, text2);
        }
    }

    public static void sendFiveStringsB(String firstArgument, final String text1, String text2, String text3, String text4) {
        if (available) {
            service.sendFiveStringsB(firstArgument, text1, text2, text3, text4);
        }
    }

    public static void sendFiveStringsC(String firstArgument, final String text1, String text2, String text3, String text4) {
        if (available) {
            service.sendFiveStringsC(firstArgument, text1, text2, text3, text4);
        }
    }

    public static void sendThreeStrings(String firstArgument, final String text1, String text2) {
        if (available) {
            service.sendThreeStrings(firstArgument, text1, text2);
        }
    }

    public static void sendFourStrings(String firstArgument, final String text1, String text2, String text3) {
        if (available) {
            service.sendFourStrings(firstArgument, text1, text2, text3);
        }
    }

    public static void sendRelations(final String firstArgument, File source, String text1, int mProductId, String text2, String className, String text3, ArrayList<RelationInfo> relationInfoArrayList) {
        if (available) {
            service.sendRelations(firstArgument, source, text1, mProductId, text2, className, text3, relationInfoArrayList);
        }
    }

    public static void sendMixedPair(String firstArgument, final String text1, int option, int page, String text2, String text3) {
        if (available) {
            service.sendMixedPair(firstArgument, text1, option, page, text2, text3);
        }
    }

    public static void sendRelationsExtra(final String firstArgument, File source, String text1, int mProductId, String text2, String className, String text3, String text4, ArrayList<RelationInfo> relationInfoArrayList) {
        if (available) {
            service.sendRelationsExtra(firstArgument, source, text1, mProductId, text2, className, text3, text4, relationInfoArrayList);
        }
    }

    public static void sendNineFields(final String tag, int optional1, int optional2, int optional3, int optional4, int optional5, int optional6, String optional7, String optional8) {
        if (available) {
            service.sendNineFields(tag, optional1, optional2, optional3, optional4, optional5, optional6, optional7, optional8);
        }
    }

    public static void sendTripleM(final String name, int arg1, int arg2, int arg3) {
        if (available) {
            service.sendTripleM(name, arg1, arg2, arg3);
        }
    }

    public static void sendIntListStrings(String firstArgument, final int choice, int mConversationId, ArrayList<String> stringArrayList) {
        if (available) {
            service.sendIntListStrings(firstArgument, choice, mConversationId, stringArrayList);
        }
    }

    /**
     * Shorthand for sendPictureIndexed with mProductIndex fixed at 0. For example,
     * sendPictureDefault(a, 1, t, f, 7, 0, list, t2, lat, lon) makes the same service call as
     * sendPictureIndexed(a, 1, t, f, 7, 0, list, t2, lat, lon, 0). It needs no availability check
     * of its own because sendPictureIndexed applies one.
     */
    public static void sendPictureDefault(String firstArgument, final int priority, String text1, File source, int mProductId, int editable, ArrayList<PictureSeqsInfo> pictureSeqsInfoArrayList, String text2, double mLat, double mLon) {
        sendPictureIndexed(firstArgument, priority, text1, source, mProductId, editable, pictureSeqsInfoArrayList, text2, mLat, mLon, 0);
    }

    /**
     * The picture list is handed over as the same reference the caller passed, with no copy made
     * in this method.
     */
    public static void sendPictureIndexed(String firstArgument, final int priority, String text1, File source, int mProductId, int editable, ArrayList<PictureSeqsInfo> pictureSeqsInfoArrayList, String text2, double mLat, double mLon, int mProductIndex) {
        if (available) {
            service.sendPictureIndexed(firstArgument, priority, text1, source, mProductId, editable, pictureSeqsInfoArrayList, text2, mLat, mLon, mProductIndex);
        }
    }

    public static void sendNamedStringInt(String firstArgument, int number, String text, final int value) {
        if (available) {
            service.sendNamedStringInt(firstArgument, number, text, value);
        }
    }

    public static void sendPictureStrings(String firstArgument, final int priority, String text1, File source, int mProductId, ArrayList<PictureSeqsInfo> pictureSeqsInfoArrayList, String text2, String text3, String text4, String text5, int p4) {
        if (available) {
            service.sendPictureStrings(firstArgument, priority, text1, source, mProductId, pictureSeqsInfoArrayList, text2, text3, text4, text5, p4);
        }
    }

    public static void sendPair(final String key, int arg0, int arg1) {
        if (available) {
            service.sendPair(key, arg0, arg1);
        }
    }

    /**
     * sendNamed(key) is this method with flag set to true.
     */
    public static void sendNamedFlag(final String key, boolean flag) {
        if (available) {
            service.sendNamedFlag(key, flag);
        }
    }

    public static void sendFiveStrings(String firstArgument, final String text1, String text2, String text3, String text4) {
        if (available) {
            service.sendFiveStrings(firstArgument, text1, text2, text3, text4);
        }
    }

    public static void sendNamedB(final String key) {
        if (available) {
            service.sendNamedB(key);
        }
    }

    public static void sendIntString(final String key, int arg0, int arg1, String arg2) {
        if (available) {
            service.sendIntString(key, arg0, arg1, arg2);
        }
    }

    public static void sendIntStringInt(final String key, int arg0, int arg1, String arg2, int arg3) {
        if (available) {
            service.sendIntStringInt(key, arg0, arg1, arg2, arg3);
        }
    }

    public static void sendNamedC(final String key) {
        if (available) {
            service.sendNamedC(key);
        }
    }

    public static void sendIntStringInts(final String key, int arg0, int arg1, String arg2, int arg3, int arg4, int arg5) {
        if (available) {
            service.sendIntStringInts(key, arg0, arg1, arg2, arg3, arg4, arg5);
        }
    }

    /**
     * sendNamedD(key) is this method with flag set to true.
     */
    public static void sendNamedFlagB(final String key, boolean flag) {
        if (available) {
            service.sendNamedFlagB(key, flag);
        }
    }

    /**
     * Reaches a different service method from sendCodeB, so the two cannot be swapped even though
     * both take a single int.
     */
    public static void sendCode(int code) {
        if (available) {
            service.sendCode(code);
        }
    }

    public static void sendNamedIntString(final String key, int arg0, String arg1) {
        if (available) {
            service.sendNamedIntString(key, arg0, arg1);
        }
    }

}
