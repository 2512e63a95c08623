/*
 * Extends the teacher network service with the family app's requests. Each public method packs its
 * arguments into form parameters through params, adds any files, and posts to one endpoint with a
 * handler of its own, so any reply work is left to that handler. The handlers come back through
 * executeCallback, handleObjectResult and notifyTaggedResult with a result code. Codes this class
 * knows go to the ApiCallback registered for them, and any other code is passed up to the teacher
 * service. publishTree also writes to the local unsend_tree table before posting.
 */
package com.mirotec.client.network;

import com.mirotec.client.database.FamilyDbQuery;
import com.mirotec.client.database.family.UnsendTreeDao;
import com.mirotec.client.framework.object.AlbumData;
import com.mirotec.client.framework.object.NotifyThreadData;
import com.mirotec.client.framework.object.RecordData;
import com.mirotec.client.framework.object.TreeData;
import com.mirotec.client.framework.object.TreeListData;
import com.mirotec.client.framework.object.family.LeaveGetChildLeaveData;
import com.mirotec.client.framework.object.family.RelationInfo;
import com.mirotec.client.framework.object.family.UnreadGrowTreeInfo;
import com.mirotec.client.framework.object.response.family.ExercisesListResponseData;
import com.mirotec.client.framework.object.response.family.MonthUnreadResponseData;
import com.mirotec.client.framework.object.teacher.PictureSeqsInfo;
import com.mirotec.client.framework.object.teacher.UserInfo;
import com.mirotec.client.network.callback.ApiCallback;
import com.mirotec.client.network.handler.ToastResponseHandler;
import com.mirotec.client.network.handler2.AddMemberResponseHandler;
import com.mirotec.client.network.handler2.AlbumPicturesHandler;
import com.mirotec.client.network.handler2.BaseResponseHandler;
import com.mirotec.client.network.handler2.ChildInfoResponseHandler;
import com.mirotec.client.network.handler2.ChildLeaveHandler;
import com.mirotec.client.network.handler2.ClassDetailsSyncHandler;
import com.mirotec.client.network.handler2.ClearGrowTreeMarkHandler;
import com.mirotec.client.network.handler2.DeleteGrowTreeHandler;
import com.mirotec.client.network.handler2.DeleteNotificationByTypeResponseHandler;
import com.mirotec.client.network.handler2.DeleteNotifyResponseHandler;
import com.mirotec.client.network.handler2.DeleteTreeAlbumChildHandler;
import com.mirotec.client.network.handler2.GetClassAppHandler;
import com.mirotec.client.network.handler2.GetClassZoneHandler;
import com.mirotec.client.network.handler2.GetGrowBookHandler;
import com.mirotec.client.network.handler2.GrowTreeListHandler;
import com.mirotec.client.network.handler2.GrowTreeMarkResponseHandler;
import com.mirotec.client.network.handler2.GrowTreePublishHandler;
import com.mirotec.client.network.handler2.LocalSaveResponseHandler;
import com.mirotec.client.network.handler2.LoginHandler;
import com.mirotec.client.network.handler2.LoginResponseHandler2;
import com.mirotec.client.network.handler2.MonthUnreadResponseHandler;
import com.mirotec.client.network.handler2.NotificationHeadPageResponseHandler;
import com.mirotec.client.network.handler2.NotificationSoundResponseHandler;
import com.mirotec.client.network.handler2.NotifyThreadResponseHandler;
import com.mirotec.client.network.handler2.NotifyThreadResponseHandler2;
import com.mirotec.client.network.handler2.PracticeGetListResponseHandler;
import com.mirotec.client.network.handler2.PublishTreeContentResponseHandler;
import com.mirotec.client.network.handler2.SentExercisesListHandler;
import com.mirotec.client.network.handler2.SetBasicInfoHandler;
import com.mirotec.client.network.handler2.TreeDataDetailHandler;
import com.mirotec.client.network.model.ChildLeaveRequest;
import com.mirotec.client.network.model.FeedEvent;
import com.mirotec.client.network.model.MessageInfo;
import com.mirotec.client.ui.evaluation.EvaluationCallback;
import com.mirotec.client.ui.evaluation.handler.AnalysisHandler;
import com.mirotec.client.ui.evaluation.handler.DefaultQuestionsHandler;
import com.mirotec.client.ui.evaluation.handler.QuestionsByTypeHandler;
import com.mirotec.client.ui.evaluation.handler.QuestionsHandler;
import com.mirotec.client.ui.evaluation.handler.RankListHandler;
import com.mirotec.client.ui.evaluation.handler.SkillSubjectHandler;
import com.mirotec.client.ui.evaluation.handler.ThroughHandler;
import com.mirotec.client.ui.evaluation.object.AnalysisData;
import com.mirotec.client.ui.evaluation.object.QuestionsData;
import com.mirotec.client.ui.evaluation.object.RankListData;
import com.mirotec.client.ui.evaluation.object.SkillSbujectData;
import com.mirotec.client.ui.evaluation.object.ThroughData;
import com.mirotec.client.ui.util.CommonUtils;
import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The service the application starts (family edition). The teacher service's requests are kept;
 * where the family side stores a reply in its own tables, the request goes to the family handler
 * on the same path. The family-only requests and the result codes that only family handlers
 * report are here.
 */
public class FamilyCommunicationService extends TeacherCommunicationService {

	/**
	 * Base for every endpoint; post joins it with the path and a trailing question mark, giving
	 * base + "tree/list?".
	 */
	private static final String URL = "http://api.school.example/";

	private void post(String path, RequestParams params, ResponseHandlerInterface handler) {
		// The handle of the started request is passed to addRequestHandle, so the inherited
		// service can track it.
		addRequestHandle(executePostRequest(getAsyncClient(), URL + path + "?", params, handler));
	}

	// common params, verify (when not null) and name/value pairs; a null value is left out
	private RequestParams params(String verify, Object... pairs) {
		// Each request begins from the inherited common parameters, and the pairs below are added
		// on top.
		RequestParams params = buildCommonParams();
		params.add("verify", verify);
		// Pairs are read as key then value, so an odd trailing key has no value and is skipped.
		// For example, params(v, "child_id", 5, "tag", null) sends child_id=5 and leaves tag out.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (pairs[i + 1] != null) {
				// String.valueOf turns any value into text, so an int 0 is still sent as "0"; only
				// a null reference drops the pair.
				params.add((String) pairs[i], String.valueOf(pairs[i + 1]));
			}
		}
		return params;
	}

	/**
	 * A null file adds no part, which lets callers pass an optional avatar or voice straight
	 * through.
	 */
	private void putFile(RequestParams params, String name, File file) {
		if (file != null) {
			try {
				params.put(name, file);
			} catch (FileNotFoundException e) {
				// A file that cannot be opened is only logged, and the request is still sent
				// without that part.
				e.printStackTrace();
			}
		}
	}

	// one part per picture, named after it; pic_seqs lists the names in order ("name;path" or
	// a bare name for a picture already on the server)
	private void putPictures(RequestParams params, ArrayList<PictureSeqsInfo> pictures) {
		String picSeqs = "";
		if (pictures != null) {
			for (PictureSeqsInfo info : pictures) {
				putFile(params, info.getPictureName(), info.getPicture());
				// A picture with a local file keeps its whole name, since that is also its part
				// name. A picture with no file keeps only the text before the first ';', so
				// "b.jpg;/x/b.jpg" becomes "b.jpg".
				String name = info.getPicture() != null ? info.getPictureName() : info.getPictureName().split(";")[0];
				// Names are comma-joined without a trailing comma, giving "a.jpg,b.jpg". No
				// pictures leaves pic_seqs as the empty string, which is still sent.
				picSeqs += ("".equals(picSeqs) ? "" : ",") + name;
			}
		}
		params.add("pic_seqs", picSeqs);
	}

	@Override
	public void loginByPassword(String phone, String password, String deviceToken, String clientId) {
		// Login sends no verify token, since none exists until the reply arrives.
		post("user/login", params(null, "mobile", phone, "password", password, "device_token", deviceToken,
				"client_id", clientId), new LoginResponseHandler2(this));
	}

	@Override
	public void getRelatedInfo(String verify) {
		// Same endpoint as the overload below, without a callback passed to the handler.
		post("user/get_related_info", params(verify), new LoginHandler(this));
	}

	@Override
	public void getRelatedInfo(String verify, ApiCallback callback) {
		// The callback goes to the handler itself, so the caller hears the result directly.
		post("user/get_related_info", params(verify), new LoginHandler(this, callback));
	}

	@Override
	public void getNoticeIndex(String verify, int childId) {
		// The handler is given childId so it can file the returned notices under that child.
		post("notice/index", params(verify, "child_id", childId), new NotificationHeadPageResponseHandler(this, childId));
	}

	@Override
	public void getNoticeThread(String verify, int childId, int fromId, int fromType, String mode, int maxId, int minId, int num) {
		// A from_type of 30 sends the thread request to notice/leave, and any other type goes to
		// notice/thread. The handler also gets the ids for storing the reply.
		post(fromType == 30 ? "notice/leave" : "notice/thread", threadParams(verify, childId, fromId, fromType, mode, maxId, minId, num),
				new NotifyThreadResponseHandler2(this, childId, fromId, fromType));
	}

	private RequestParams threadParams(String verify, int childId, int fromId, int fromType, String mode, int maxId, int minId, int num) {
		// -1 for max_id, min_id or num means "not given". The ternary turns it into null, so
		// params leaves the key out. For example, maxId=-1 and minId=20 send only min_id=20.
		return params(verify, "child_id", childId, "from_id", fromId, "from_type", fromType, "mode", mode,
				"max_id", maxId != -1 ? maxId : null, "min_id", minId != -1 ? minId : null, "num", num != -1 ? num : null);
	}

	@Override
	public void deleteNoticeThread(String verify, int childId, int fromId, int fromType) {
		// The deleted thread's child, sender and type go to the handler, which needs them to
		// remove the matching local thread.
		post("notice/delete_thread", params(verify, "child_id", childId, "from_id", fromId, "from_type", fromType),
				new DeleteNotificationByTypeResponseHandler(this, childId, fromId, fromType));
	}

	@Override
	public void deleteNotice(String verify, int id) {
		// The notice id is passed to the handler as well as sent, so the local copy of that notice
		// can be found by it.
		post("notice/delete_notice", params(verify, "notice_id", id), new DeleteNotifyResponseHandler(this, id));
	}

	@Override
	public void setNoticeThread(String verify, int childId, int fromId, int fromType, String sound) {
		// The sound value is both sent and handed to the handler, which can record the new setting
		// on success.
		post("notice/set_thread", params(verify, "child_id", childId, "from_id", fromId, "from_type", fromType, "sound", sound),
				new NotificationSoundResponseHandler(this, childId, fromId, fromType, sound));
	}

	@Override
	public void setUserInfo(String verify, File avatar, String name, int gender, String account, String birthday, String email, ArrayList<RelationInfo> relations) {
		// gender is sent as sex and account as nick. A non-null relations list is serialized to a
		// JSON array string with fastjson, and a null list leaves the key out.
		RequestParams params = params(verify, "name", name, "sex", gender, "nick", account, "birthday", birthday, "email", email,
				"relations", relations != null ? JSON.toJSONString(relations) : null);
		putFile(params, "head", avatar);
		// The relations list also goes to the handler, so the same list is available when the
		// reply arrives.
		post("setting/set_user_info", params, new SetBasicInfoHandler(this, relations));
	}

	@Override
	public void getClassZoneFeeds(String verify, int childId, int classId, String type, int minId, int maxId, int num) {
		// Unlike threadParams, min_id, max_id and num are always sent, including zero or negative
		// values.
		post("class/feed_list", params(verify, "child_id", childId, "class_id", classId, "type", type, "min_id", minId,
				"max_id", maxId, "num", num), new GetClassZoneHandler(this, type, classId));
	}

	@Override
	public void getClassApps(String verify, int schoolId, int classId, int childId) {
		post("class/app_list", params(verify, "school_id", schoolId, "class_id", classId, "child_id", childId), new GetClassAppHandler(this));
	}

	@Override
	public void getChildClasses(String verify, int childId) {
		// The handler keeps childId to know whose class list the reply describes.
		post("class/child_classes", params(verify, "child_id", childId), new ClassDetailsSyncHandler(this, childId));
	}

	@Override
	public void addMember(String verify, File head, String name, int relation, String birthday, String email, String mobile,
			String passport, ArrayList<RelationInfo> relations) {
		// Relations are serialized to JSON as in setUserInfo, and the optional head image is added
		// as a file part below.
		RequestParams params = params(verify, "name", name, "sex", relation, "birthday", birthday, "email", email,
				"mobile", mobile, "passport", passport, "relations", relations != null ? JSON.toJSONString(relations) : null);
		putFile(params, "head", head);
		post("user/add_member", params, new AddMemberResponseHandler(this));
	}

	@Override
	public void setChildInfo(String verify, int childId, File head, String name, int sex, String birthday, String nick,
			String height, String weight) {
		// height and weight travel as strings exactly as given.
		RequestParams params = params(verify, "child_id", childId, "name", name, "sex", sex, "birthday", birthday, "nick", nick,
				"height", height, "weight", weight);
		putFile(params, "head", head);
		post("setting/set_child_info", params, new ChildInfoResponseHandler(this));
	}

	@Override
	public void getGrowBook(String verify, int schoolId, int classId, int childId, String month) {
		// month is sent under the key date, and the handler gets it with the child and class ids.
		post("class/record_list", params(verify, "school_id", schoolId, "class_id", classId, "child_id", childId, "date", month),
				new GetGrowBookHandler(this, childId, classId, month));
	}

	@Override
	public void getTreeList(String verify, int childId, String type, int lastId, int num, String tag) {
		// The handler is told the list type and the child, which it needs to place the returned
		// entries.
		post("tree/list", params(verify, "child_id", childId, "type", type, "last_id", lastId, "num", num, "tag", tag),
				new GrowTreeListHandler(this, type, childId));
	}

	@Override
	public void getTreeDetail(String verify, int childId, int treeId) {
		// treeId and childId are passed to the handler so the detail can be matched to its entry.
		post("tree/detail", params(verify, "child_id", childId, "tree_id", treeId), new TreeDataDetailHandler(this, treeId, childId));
	}

	@Override
	public void deleteTree(String verify, int childId, int treeId) {
		// Only treeId goes to the handler; the child id is used only in the request.
		post("tree/delete", params(verify, "child_id", childId, "tree_id", treeId), new DeleteGrowTreeHandler(this, treeId));
	}

	@Override
	public void getTreeAlbum(String verify, int childId, int offset, int num) {
		// offset is both the request position and given to the handler, so it knows which page the
		// pictures belong to.
		post("tree/album", params(verify, "child_id", childId, "offset", offset, "num", num), new AlbumPicturesHandler(this, childId, offset));
	}

	@Override
	public void deleteTreeAlbumPicture(String verify, int childId, int pictureId) {
		// The handler receives the child and picture ids to drop the matching album picture.
		post("tree/delete_picture", params(verify, "child_id", childId, "picture_id", pictureId),
				new DeleteTreeAlbumChildHandler(this, childId, pictureId));
	}

	@Override
	public void markTree(String verify, int childId, int treeId, int tagId, String tagName) {
		// tagName is not sent. Only the handler receives it, together with treeId, to show or
		// store the new mark.
		post("tree/mark", params(verify, "child_id", childId, "tree_id", treeId, "tag_id", tagId), new GrowTreeMarkResponseHandler(this, treeId, tagName));
	}

	@Override
	public void clearTreeMark(String verify, int childId, int treeId) {
		// The handler receives treeId to clear that entry's mark.
		post("tree/clear_mark", params(verify, "child_id", childId, "tree_id", treeId), new ClearGrowTreeMarkHandler(this, treeId));
	}

	/**
	 * Publishes a tree-house entry. With pictures the entry is first queued in unsend_tree (sending
	 * 1) and the handler replaces the queued copy with the server's; without pictures it is sent
	 * directly. forward is 1 from a notice, 2 from the class zone, 0 otherwise.
	 */
	@Override
	public void publishTree(String verify, int childId, String words, File voice, int voiceTime, int voiceId,
			ArrayList<PictureSeqsInfo> pictures, String position, double longitude, double latitude, int forward) {
		// Stays 0 when there are no pictures, and the handler then has no queued row to replace.
		int treeId = 0;
		if (CommonUtils.hasAnyPicture(pictures)) {
			// The poster's id and photo come from the locally stored user, so the queued copy can
			// be shown before the server replies.
			UserInfo user = new FamilyDbQuery(this).loadUserInfo();
			UnreadGrowTreeInfo info = new UnreadGrowTreeInfo();
			info.setVerify(verify);
			info.setUser_id(user.getUserId());
			info.setUser_logo(user.getUserPhoto());
			info.setChild_id(childId);
			info.setWords(words);
			info.setPicture_count(pictures.size());
			String names = "", paths = "";
			for (PictureSeqsInfo picture : pictures) {
				// Names keep only the part before ';' and are comma-joined without a trailing
				// comma.
				names += ("".equals(names) ? "" : ",") + picture.getPictureName().split(";")[0];
				// Each path ends with a comma, including the last one. A picture with a file gives
				// the file's path, and one without gives its name after the first ';', so
				// "a.jpg;/p/a.jpg" becomes "/p/a.jpg,".
				paths += (picture.getPicture() != null ? picture.getPicture().getPath() : picture.getPictureName().replaceFirst("^[^;]*;", "")) + ",";
			}
			info.setPicture_name(names);
			info.setPicture_path(paths);
			// Sending 1 marks the row as in progress while the request runs.
			info.setSending(1);
			info.setTime(CommonUtils.getCurrentTimeString());
			info.setPosition(position);
			info.setLongitude(String.valueOf(longitude));
			info.setLatitude(String.valueOf(latitude));
			info.setForward(forward);
			// The new row's id becomes treeId, which is passed to the handler below.
			treeId = new UnsendTreeDao(this).insertUnsendTree(info);
		}
		// Coordinates are turned into text here because treeParams takes strings, the same form
		// that resendTree passes in.
		RequestParams params = treeParams(verify, childId, words, voice, voiceTime, pictures, position,
				String.valueOf(longitude), String.valueOf(latitude), forward);
		// A voice already on the server is referred to by voice_id, which is sent only when
		// positive.
		if (voiceId > 0) {
			params.add("voice_id", Integer.toString(voiceId));
		}
		post("tree/publish", params, new PublishTreeContentResponseHandler(this, treeId));
	}

	private RequestParams treeParams(String verify, int childId, String words, File voice, int voiceTime,
			ArrayList<PictureSeqsInfo> pictures, String position, String longitude, String latitude, int forward) {
		// voice_time is left out when it is 0 or less. forward is always sent.
		RequestParams params = params(verify, "child_id", childId, "words", words, "voice_time", voiceTime > 0 ? voiceTime : null,
				"position", position, "longitude", longitude, "latitude", latitude, "forward", forward);
		putFile(params, "voice", voice);
		// putPictures always adds pic_seqs, even when it is empty, after any voice part.
		putPictures(params, pictures);
		return params;
	}

	/**
	 * Sends an entry queued in unsend_tree again (NetworkChangeReceiver); time is the queued
	 * entry's time, which also tags the reply.
	 */
	@Override
	public void resendTree(String verify, int childId, String words, File voice, int voiceTime, ArrayList<PictureSeqsInfo> pictures,
			String time, String position, String longitude, String latitude, int forward) {
		// Uses the same parameters as publishTree but never sends voice_id. GrowTreePublishHandler
		// gets the queued time and forward value rather than a row id.
		post("tree/publish", treeParams(verify, childId, words, voice, voiceTime, pictures, position, longitude, latitude, forward),
				new GrowTreePublishHandler(this, time, forward));
	}

	@Override
	public void deleteUnsentTree(int treeId) {
		// The row is deleted by an id where-clause, and code 1047 is raised only when the delete
		// reports success. 1047 is not in this class's switch, so executeCallback passes it to the
		// teacher service.
		if (new UnsendTreeDao(this).deleteUnsendTree("id=" + treeId)) {
			executeCallback(1047, 0);
		}
	}

	@Override
	public void getChildPracticeList(FeedEvent event) {
		// The request sends the event's child, class, max_id and older fields, but not its course
		// id.
		post("practice/get_list", params(event.getVerify(), "child_id", event.getChildId(), "class_id", event.getClassId(),
				"max_id", event.getMaxId(), "older", event.getOlder()),
				new PracticeGetListResponseHandler(this, event.getChildId(), event.getClassId(), event.getMaxId()));
	}

	@Override
	public void getExercisesList(String verify, int childId, int classId, String date) {
		// The handler keeps child, class and date to store the list under them.
		post("exercises/child_lists", params(verify, "child_id", childId, "class_id", classId, "date", date),
				new SentExercisesListHandler(this, childId, classId, date));
	}

	@Override
	public void clearExercises(String verify, int childId, int classId, String date) {
		// The handler gets the same child, class and date that were sent, so it can clear the
		// matching local records.
		post("exercises/fclear", params(verify, "child_id", childId, "class_id", classId, "date", date),
				new LocalSaveResponseHandler(this, childId, classId, date));
	}

	@Override
	public void getMonthUnread(String verify, int childId, int classId, String fromDate, String toDate) {
		// The date range is sent and also passed to the handler, which files the unread counts
		// under that range.
		post("exercises/month_unread", params(verify, "child_id", childId, "class_id", classId, "from_date", fromDate, "to_date", toDate),
				new MonthUnreadResponseHandler(this, childId, classId, fromDate, toDate));
	}

	@Override
	public void getNotifyThread(String verify, int childId, int fromId, int fromType, String mode, int maxId, int minId, int num) {
		// Unlike getNoticeThread, this always goes to notice/thread, whatever fromType is, and it
		// uses a different handler.
		post("notice/thread", threadParams(verify, childId, fromId, fromType, mode, maxId, minId, num),
				new NotifyThreadResponseHandler(this, childId, fromId, fromType));
	}

	/**
	 * A parent's answer to a homework with photos: one part per picture, named after its file;
	 * answer_pic_seqs lists the names in order.
	 */
	@Override
	public void answerPractice(String verify, int eid, int childId, ArrayList<String> picturePaths) {
		RequestParams params = params(verify, "eid", eid, "child_id", childId);
		String picSeqs = "";
		if (picturePaths != null) {
			for (String path : picturePaths) {
				// Each path becomes a File, and only its last name segment is used as the part
				// name and in the sequence.
				File picture = new File(path);
				putFile(params, picture.getName(), picture);
				picSeqs += ("".equals(picSeqs) ? "" : ",") + picture.getName();
			}
		}
		// With a null or empty list, answer_pic_seqs is sent as the empty string.
		params.add("answer_pic_seqs", picSeqs);
		// Uses the older handler package's BaseResponseHandler, which gets eid and childId, not
		// the handler2 class used by requestLeave.
		post("exercises/answer", params, new com.mirotec.client.network.handler.BaseResponseHandler(this, eid, childId));
	}

	@Override
	public void getChildLeave(ChildLeaveRequest request) {
		// target is not sent; it goes only to the handler, together with the range and ids.
		post("leave/child", params(request.getVerify(), "child_id", request.getChildId(), "class_id", request.getClassId(),
				"start", request.getStart(), "end", request.getEnd()),
				new ChildLeaveHandler(this, request.getTarget(), request.getClassId(), request.getChildId(), request.getStart(), request.getEnd()));
	}

	// MessageInfo(verify, schoolId, classId, childId, reason, start, end)
	@Override
	public void requestLeave(MessageInfo info) {
		// MessageInfo's general fields carry the leave: id is the school, type the class, status
		// the child, name the reason, desc the start and content the end.
		post("leave/apply", params(info.getVerify(), "school_id", info.getId(), "class_id", info.getType(), "child_id", info.getStatus(),
				"reason", info.getName(), "start", info.getDesc(), "end", info.getContent()), new BaseResponseHandler(this));
	}

	@Override
	public void cancelLeave(String verify, int schoolId, int classId, int childId, String date) {
		// The reply goes to a ToastResponseHandler.
		post("leave/cancel", params(verify, "school_id", schoolId, "class_id", classId, "child_id", childId, "date", date),
				new ToastResponseHandler(this));
	}

	// evaluation (3000-3007): t is the device id (udid)
	@Override
	public void getAnalysis(String verify, String t, String childId, String classId, String schoolId) {
		// The device id travels as udid in every evaluation request.
		post("evaluating/analysis", params(verify, "udid", t, "child_id", childId, "class_id", classId, "school_id", schoolId),
				new AnalysisHandler(this));
	}

	@Override
	public void getQuestions(String verify, String t, String childId, String qId, String sqId, String again, String subjectCode) {
		// getQuestions and getQuestionUpdate post the same parameters to the same endpoint. Only
		// the code given to the handler, 3001 or 3002, tells their replies apart.
		post("evaluating/questions", questionParams(verify, t, childId, qId, sqId, again, subjectCode), new QuestionsByTypeHandler(this, 3001));
	}

	@Override
	public void getQuestionUpdate(String verify, String t, String childId, String qId, String sqId, String again, String subjectCode) {
		post("evaluating/questions", questionParams(verify, t, childId, qId, sqId, again, subjectCode), new QuestionsByTypeHandler(this, 3002));
	}

	@Override
	public void getQuestionSubmit(String verify, String t, String childId, String qId, String sqId) {
		// again and subject_code are null here, so params leaves them out of the submit request.
		post("evaluating/questions", questionParams(verify, t, childId, qId, sqId, null, null), new QuestionsHandler(this));
	}

	private RequestParams questionParams(String verify, String t, String childId, String qId, String sqId, String again, String subjectCode) {
		return params(verify, "udid", t, "child_id", childId, "q_id", qId, "sq_id", sqId, "again", again, "subject_code", subjectCode);
	}

	@Override
	public void getSkillSubject(String verify, String t, String subjectCode, String childId, String classId, String schoolId) {
		post("evaluating/skills", params(verify, "udid", t, "subject_code", subjectCode, "child_id", childId, "class_id", classId,
				"school_id", schoolId), new SkillSubjectHandler(this));
	}

	@Override
	public void getRankList(String verify, String t, String subjectCode, String skillCode, String rankType, String childId,
			String classId, String schoolId) {
		post("evaluating/rank", params(verify, "udid", t, "subject_code", subjectCode, "skill_code", skillCode, "rank_type", rankType,
				"child_id", childId, "class_id", classId, "school_id", schoolId), new RankListHandler(this));
	}

	@Override
	public void getThrough(String verify, String t, String childId, String classId, String tab) {
		// tab is sent and also kept by the handler, which returns it as the tag for code 3006.
		post("evaluating/through", params(verify, "udid", t, "child_id", childId, "class_id", classId, "tab", tab),
				new ThroughHandler(this, tab));
	}

	@Override
	public void sendParams(RequestParams params) {
		// The caller builds the whole parameter set, so nothing common is added here.
		post("evaluating/submit", params, new DefaultQuestionsHandler(this));
	}

	/**
	 * Result codes that only family handlers report; every other code goes on to the teacher
	 * service.
	 */
	@Override
	public boolean executeCallback(int cmd, int arg1) {
		// The callback is removed before dispatch, so a family code is delivered at most once per
		// registration.
		ApiCallback callback = callbacks.get(cmd);
		callbacks.remove(cmd);
		try {
			switch (cmd) {
			case 1028: callback.onPublishNoticeResponse(arg1); break;
			case 1030: callback.onTreeListLoaded(arg1, null); break;
			case 1031: callback.onPublishTreeResponse(arg1); break;
			case 1032: callback.onDeleteTreeResponse(arg1); break;
			case 1033: callback.onAlbumLoaded(arg1, null); break;
			case 1034: callback.onDeleteTreePictureResponse(arg1); break;
			case 1035: callback.onMarkTreeResponse(arg1); break;
			case 1036: callback.onClearTreeMarkResponse(arg1); break;
			case 1037: callback.onRecordLoaded(arg1, null); break;
			case 1038: callback.onAddMemberResponse(arg1); break;
			case 1042: callback.onTreehouseGalleryDownloadResponse(arg1); break;
			case 1043: callback.onNetworkResponse(arg1); break;
			case 1049: callback.onResendTreeResponse(arg1); break;
			case 1061: callback.onChildClassesResponse(arg1); break;
			case 1081: callback.onRequestLeaveResponse(arg1); break;
			case 1107: callback.onAnswerPracticeResponse(arg1); break;
			case 1108: callback.onClearSentExercisesResponse(arg1); break;
			case 1110: callback.onClearExercisesResponse(arg1); break;
			case 1120: callback.onCancelLeaveResponse(arg1); break;
			default:
				// not a family code: the teacher service reads the callback again
				putCallback(cmd, callback);
				return super.executeCallback(cmd, arg1);
			}
			return true;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleObjectResult(int cmd, int arg1, Object object) {
		// Same take-then-dispatch pattern as executeCallback, with the result object cast to the
		// type each code carries.
		ApiCallback callback = callbacks.get(cmd);
		callbacks.remove(cmd);
		try {
			switch (cmd) {
			case 1030: callback.onTreeListLoaded(arg1, (TreeListData) object); break;
			case 1033: callback.onAlbumLoaded(arg1, (AlbumData) object); break;
			case 1037: callback.onRecordLoaded(arg1, (RecordData) object); break;
			case 1069: callback.onTreesLoaded(arg1, (List<TreeData>) object); break;
			case 1080: callback.onChildLeaveLoaded(arg1, (LeaveGetChildLeaveData) object); break;
			case 1109: callback.onNotifyThreadLoaded(arg1, (NotifyThreadData) object); break;
			case 1111: callback.onMonthUnreadLoaded(arg1, (MonthUnreadResponseData) object); break;
			// 1098 is handled here only when the object is ExercisesListResponseData. Any other
			// object falls through to default and is passed to the teacher service.
			case 1098:
				if (object instanceof ExercisesListResponseData) {
					callback.onFamilyExercisesListLoaded(arg1, (ExercisesListResponseData) object);
					break;
				}
			default:
				putCallback(cmd, callback);
				return super.handleObjectResult(cmd, arg1, object);
			}
			return true;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean notifyResult(int cmd, int result, Object object) {
		// Untagged results go through the tagged path with a null tag.
		return notifyTaggedResult(cmd, result, object, null);
	}

	@Override
	public boolean notifyTaggedResult(int cmd, int result, Object object, String tag) {
		// Evaluation callbacks are only read here, not removed, so one registration keeps
		// receiving its code.
		EvaluationCallback callback = evaluationCallbacks.get(cmd);
		if (callback == null) {
			// A code with no evaluation callback returns false at once, before any cast.
			return false;
		}
		switch (cmd) {
		case 3000: callback.onAnalysis(result, (AnalysisData) object); break;
		case 3001: callback.onQuestions(result, (QuestionsData) object); break;
		case 3002: callback.onQuestionUpdate(result, (QuestionsData) object); break;
		case 3003: callback.onQuestionSubmit(result, (QuestionsData) object); break;
		case 3004: callback.onSkillSubject(result, (SkillSbujectData) object); break;
		case 3005: callback.onRankList(result, (RankListData) object); break;
		// Only the through result carries the tag; other evaluation codes drop it.
		case 3006: callback.onThrough(result, (ThroughData) object, tag); break;
		case 3007: callback.onQuestionError(result, (QuestionsData) object); break;
		// A code outside 3000 to 3007 is not handled and returns false.
		default: return false;
		}
		return true;
	}
}
