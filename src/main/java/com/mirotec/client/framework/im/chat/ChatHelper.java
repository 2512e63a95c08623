/*
 * Static helpers for the chat screens: they build message summaries and time labels, download
 * voice, picture and video files, and find or create conversation records before starting
 * ChatActivity. Incoming server items go through parseMsgItem, which fills a Messages entity and
 * may download media and create a conversation through getConversationIdFor and
 * getOrCreateConversation. Every new conversation is inserted into the database by
 * createConversation and also added to ConversationManager's in-memory list, so both stores stay
 * in step. The only shared state is the cached screen density used by dpToPx.
 */
package com.mirotec.client.framework.im.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.dao.VideoTable;
import com.mirotec.client.database.im.Conversations;
import com.mirotec.client.database.im.DBHelper;
import com.mirotec.client.database.im.Messages;
import com.mirotec.client.database.im.MessagesDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.data.AtData;
import com.mirotec.client.framework.im.data.ExInfo;
import com.mirotec.client.framework.im.data.MsgItem;
import com.mirotec.client.framework.im.data.VideoData;
import com.mirotec.client.framework.im.immanager.ContactRegistry;
import com.mirotec.client.framework.im.immanager.ConversationManager;
import com.mirotec.client.framework.im.immanager.GiftManager;
import com.mirotec.client.framework.im.immanager.MessageLoader;
import com.mirotec.client.framework.object.SettingsInfo;
import com.mirotec.client.framework.object.VideoInfo;
import com.mirotec.client.ui.im.ChatActivity;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatHelper {
	static String THUMB_SIZE="THU";
	static String SMALL_SIZE="SMALL";
	static String BIG_SIZE="BIG";

	/**
	 * Screen density cached by the first dpToPx call; 0 means it has not been measured yet.
	 */
	private static float density=0;

	public static boolean isNetworkAvailable(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which is reported as
		// unavailable.
		NetworkInfo nt = connectivityManager.getActiveNetworkInfo();
		return nt!=null?nt.isAvailable():false;
	}

	/**
	 * Maps the stored type code to list text: 3 picture label, 1 raw content, 2 voice label with
	 * seconds, 4 bracketed content, 5 gift name, 7 video label; any other code is logged and gives
	 * an empty string.
	 */
	public static String getMessageSummary(Messages message, Context context){
		String result=null;

		switch (message.getMessage_type()) {
			case 3:
				result=getResString(context, R.string.picture);
				break;
			case 1:
				result=message.getContent();
				break;
			case 2:
				// For voice messages ext_info holds the duration in seconds as written by
				// parseMsgItem; a null value counts as 0.
				int length=Integer.parseInt(message.getExt_info()==null?"0":message.getExt_info());
				result=getVoiceText(context,R.string.voice_msg,length);
				break;
			case 4:
				String name=message.getContent();
				result="["+name+"]";
				break;
			case 5:
				String giftName=GiftManager.getGiftName(message);
				result="[礼物:"+giftName+"]";
				break;
			case 7:
				result=getResString(context, R.string.im_video);
				break;
			default:
				Logger.getInstance().error("error, unknow type");
				result="";
				break;
		}

		return result;
	}

	/**
	 * Appends minutes and seconds to the label; for example 75 seconds gives the label, then "1"
	 * and the minute word, then "15" and the second word, then a closing bracket.
	 */
	static String getVoiceText(Context context,int res,int voiceLength){
		String result=context.getResources().getString(res);
		if (voiceLength>60){
			String m="1";
			String ms=context.getResources().getString(R.string.date_minute);
			result+=m+ms;
			voiceLength-=60;
		}
		String s=""+voiceLength;
		String ss=context.getResources().getString(R.string.date_second);
		result=result+s+ss;
		result+="]";

		return  result;
	}

	static String getResString(Context context,int res){
		return  context.getResources().getString(res);
	}

	/**
	 * Labels dates from today, yesterday and the day before with a relative word plus HH:mm, and
	 * other dates with month, day and time.
	 */
	public static CharSequence formatMessageTime(Date d){
		Calendar c_today= Calendar.getInstance();
		Calendar c_yesterday=Calendar.getInstance();
		c_yesterday.add(Calendar.DATE, -1);
		Calendar c_dby=Calendar.getInstance();
		c_dby.add(Calendar.DATE, -2);
		DateFormat df=new SimpleDateFormat("HH:mm",Locale.CHINA);

		if (isSameDay(c_today, d)){
			return "今天 "+df.format(d);
		}else if(isSameDay(c_yesterday,d)){
			return "昨天 "+df.format(d);
		}else if(isSameDay(c_dby, d)){
			return "前天 "+df.format(d);
		}else{
			return new SimpleDateFormat("MM月dd日 HH:mm",Locale.CHINA).format(d);
		}
	}

	/**
	 * Compares year, month and day of month in the default time zone, so the time of day is
	 * ignored.
	 */
	private static boolean isSameDay(Calendar today,Date d){
		Calendar c_a=Calendar.getInstance();
		c_a.setTime(d);
		boolean flag=true;
		flag&= c_a.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& c_a.get(Calendar.MONTH) == today.get(Calendar.MONTH);
		flag &= c_a.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);

		return flag;
	}

	/**
	 * Strict comparison; for example time 1000, last_time 400 and span 600 gives false, because
	 * the difference equals the span.
	 */
	public static boolean isIntervalExceeded(long time, long last_time, long interval_span){
		return time-last_time>interval_span;
	}

	public static void finishWithSlide(Activity act){
		act.finish();
		// Called right after finish so the slide animation applies to this activity closing.
		act.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Tries the full timestamp format first, then a month and day form with no year, where
	 * SimpleDateFormat falls back to its default year; if both fail the current time is returned.
	 */
	public static Date parseMessageTime(String time){
		DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
		Date date=new Date();
		try{
			date=df.parse(time);
		}catch(ParseException e){
			df=new SimpleDateFormat("MM月dd日 hh:mm",Locale.CHINA);
			try{
				date=df.parse(time);
			}catch(ParseException p){
				p.printStackTrace();
			}
		}
		return date;
	}

	/**
	 * Truncates toward zero; for example with density 2.0, 43 dp gives 86 px. The density comes
	 * from whichever context calls first.
	 */
	public static int dpToPx(Context context,int dp){
		if (density==0){
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics localDisplayMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(localDisplayMetrics);
			density=localDisplayMetrics.density;
		}
		return (int)(density*dp);
	}

	public static boolean isMediaMessage(Messages message){
		return message.getMessage_type()==3||message.getMessage_type()==2
				||(message.getMessage_type()==7);
	}

	/**
	 * Returns whole seconds rounded down with a minimum of 1, so 2500 ms gives 2 and 400 ms gives
	 * 1; returns -1 if the file cannot be prepared. The player is released on both paths.
	 */
	private static int getVoiceDuration(String path){
		MediaPlayer mp=new MediaPlayer();
		int length=1;
		try {
			mp.setDataSource(path);
			mp.prepare();

			length=mp.getDuration()/1000;
			length=length<1?1:length;
		} catch (Exception e) {
			length=-1;
			Logger.getInstance().error("获取语音长短失败:"+e.getLocalizedMessage());
			mp.release();
			return length;
		}
		try {
			Logger.getInstance().info("length "+length);
			mp.release();
		} catch (Exception e) {
			Logger.getInstance().error("获取语音长短失败:"+e.getLocalizedMessage());
		}
		return length;
	}

	public static String downloadVoiceFile(String url,Context context,int cid){
		// The file name is made unique by the current time in milliseconds; the cid selects the
		// per-conversation directory.
		File file=new File(CommonUtils.getImPicturesDir(cid),"IM"+System.currentTimeMillis());
		return downloadFile(url, file);
	}

	//下载失败时返回原地址
	public static String downloadFile(String url,File file){
		InputStream is=null;
		FileOutputStream fos=null;
		try {
			is=openUrlStream(url);
			if (is==null){
				return url;
			}
			file.createNewFile();
			fos=new FileOutputStream(file);
			int b;
			byte[] bs=new byte[1024];
			while((b=is.read(bs))!=-1){
				fos.write(bs, 0, b);
			}
			fos.flush();
			fos.close();
		} catch (IOException e) {
			Logger.getInstance().info("Download skip:"+e.getLocalizedMessage());
			return url;
		} finally {
			// The finally block closes both streams again even after the explicit close;
			// closeQuietly logs and ignores errors from that second close.
			closeQuietly(is);
			closeQuietly(fos);
		}
		Log.d("chatlog", "file.getPath()"+file.getPath());
		return file.getPath();
	}

	private static void closeQuietly(Closeable c){
		if (c==null){
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			Logger.getInstance().info("Close skip:"+e.getLocalizedMessage());
		}
	}

	/**
	 * IOExceptions are rethrown unchecked through sneakyThrow, so callers need no throws clause,
	 * but catch blocks for IOException further up still receive them. Both timeouts are 10
	 * seconds.
	 */
	public static InputStream openUrlStream(String path){
		try {
			URL url=new URL(path);
			HttpURLConnection conn=(HttpURLConnection)url.openConnection();

			conn.setDoInput(true);
			conn.setConnectTimeout(10000);	//10 seconds
			conn.setReadTimeout(10000);
			conn.connect();

			return conn.getInputStream();
		} catch (IOException e) {
			throw ChatHelper.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * getContentLength returns -1 when the server sends no length.
	 */
	public static long  getRemoteFileLength(String path) throws IOException {
		URL url=new URL(path);
		HttpURLConnection conn=(HttpURLConnection)url.openConnection();
		return conn.getContentLength();
	}

	public static String downloadFileToPath(String url,Context context,String path){
		return downloadFile(url, new File(path));
	}

	public static String downloadVideo(String url,Context context){
		File file=new File(CommonUtils.getVideoDir(),"IM"+System.currentTimeMillis()+".mp4");
		return downloadFile(url, file);
	}

	public static String downloadPictureFile(String url,Context context,int cid){
		File file=new File(CommonUtils.getImAudioDir(cid),"IM"+System.currentTimeMillis());
		return downloadFile(url, file);
	}

	/**
	 * Ear mode 1 means notifications are on and 0 means off; setNotifyEnabled writes the same two
	 * values.
	 */
	public static boolean isNotifyEnabled(Context context){
		return CommonUtils.getEarMode(context)==1;
	}
	
	public static void setNotifyEnabled(boolean enabled,Context context){
		if(enabled)
			CommonUtils.setEarMode(context,1);
		else
			CommonUtils.setEarMode(context,0);
	}

	/**
	 * Opens a one-to-one chat of conversation type 21, with the class id looked up from the
	 * contact registry and the conversation found or created before the activity starts.
	 */
	public static void openChatWithUser(int user_id,String class_name,String duty,Context context){
		Intent intent=new Intent(context,ChatActivity.class);
		intent.putExtra("NAME",ContactRegistry.prefixName(user_id, duty, true));
		intent.putExtra("TYPE",1);
		intent.putExtra("User_NAME", ContactRegistry.getTeacherOrParentName(user_id, true));
		intent.putExtra("User_ID",user_id);
		intent.putExtra("CLASS_NAME",class_name);
		intent.putExtra("duty", duty);
		int classId = ContactRegistry.getClassId(user_id, true);
		intent.putExtra("child_id", classId);
		intent.putExtra("CONVERSATION_ID",
				getOrCreateConversation(user_id, 1, -1,classId,class_name, duty, context,21).getId());
		// REORDER_TO_FRONT brings a running ChatActivity to the front instead of stacking a new
		// one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	//获取或创建会话
	private static Conversations getOrCreateConversation(int user_id,int type,int school_id,int class_id,String class_name,String duty,Context context,int conversation_type){
		// Looks the conversation up by user id, chat type and conversation type. A record whose
		// stored type differs and that has no messages is removed from both the database and
		// ConversationManager, then created again.
		Conversations conversation=DBHelper.getInstance().getConversationByUserID(user_id, type, conversation_type, context);
		if(conversation!=null){
			int messageNum=DBHelper.getInstance().getAllMessageNumByConversationID(conversation.getId());

			if(conversation.getConversation_type()!=conversation_type&&messageNum==0){
				//类型不符且没有消息的会话删除后重新创建
				DBHelper.getInstance().deleteConversationById(conversation.getId());
				ConversationManager.getInstance(context).removeConversationById(conversation.getId());
				conversation=null;
			}
		}

		if (conversation==null){
			Log.d("chatlog", "create a new Conversation");
			conversation=createConversation(user_id, type, context,school_id,class_id,class_name,duty,conversation_type);
		}
		return conversation;
	}
	/**
	 * Child chats use conversation type 22; the child id goes into the school id argument of
	 * getOrCreateConversation, and the child name is used as both the title and the duty.
	 */
	public static void openChatWithChild(int user_id,int child_id,String classNamestr,String child_Name,Context context){
		Intent intent=new Intent(context,ChatActivity.class);
		intent.putExtra("NAME",child_Name);
		intent.putExtra("TYPE",1);
		intent.putExtra("User_NAME", child_Name);
		intent.putExtra("User_ID",user_id);
		intent.putExtra("child_id", child_id);
		intent.putExtra("CONVERSATION_ID",
				getOrCreateConversation(user_id, 1, child_id,-1,classNamestr, child_Name, context,22).getId());
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	/**
	 * Group chats use chat type 2 with no school or class, and the conversation type chosen by the
	 * caller.
	 */
	public static void openGroupChat(int groupId,Context context, int conversation_type){
		Intent intent=new Intent(context,ChatActivity.class);
		CharSequence name=ContactRegistry.getClassOrGroupName(groupId, conversation_type);
		intent.putExtra("NAME",name);
		intent.putExtra("TYPE",2);
		intent.putExtra("User_NAME", name);
		intent.putExtra("User_ID",groupId);
		intent.putExtra("CONVERSATION_ID",
				getOrCreateConversation(groupId,2,-1,0,"","",context,conversation_type).getId());
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	/**
	 * Builds the entity in one of three ways: type 22 puts school_id in both school slots, type 21
	 * puts class_id in the class slot, and any other type takes a school id from ContactRegistry
	 * and uses 0 for the class. Unread count and time are initialised to 0 and now.
	 */
	public static Conversations createConversation(int user_id,int type,Context context,int school_id,int class_id, String class_name, String duty,int conversation_type){
		Conversations conversation=null;

		if(conversation_type==22){
			conversation=new Conversations(
					null,
					EdugateApplication.getUserId(context),
					user_id,
					type,
					0,
					new Date(),
					null,
					school_id,
					EdugateApplication.getCurrentActionTarget(),
					school_id,
					class_name, duty,conversation_type,0l);
		}else if(conversation_type==21){
			conversation=new Conversations(
					null,
					EdugateApplication.getUserId(context),
					user_id,
					type,
					0,
					new Date(),
					null,
					school_id,
					EdugateApplication.getCurrentActionTarget(),
					class_id,
					class_name, duty,conversation_type,0l);
		}else{
			int child_id = ContactRegistry.getSchoolId(user_id,conversation_type);
			conversation=new Conversations(
					null,
					EdugateApplication.getUserId(context),
					user_id,
					type,
					0,
					new Date(),
					null,
					school_id,
					child_id,
					0,
					class_name, duty,conversation_type,0l);
		}
		Logger.getInstance().debug("create new conversation :"+EdugateApplication.getCurrentActionTarget());
		// The row id returned by the insert is set on the entity before it is wrapped, so the
		// cached MessageLoader carries the database id.
		conversation.setId(DBHelper.getInstance().getConversationsDao().insert(conversation));

		ConversationManager.getInstance(context).getConversations().add(new MessageLoader(conversation));
		return conversation;
	}

	public static void openConversation(Context context,MessageLoader conversation){
		// A message id of -1 means no message is focused when the chat opens.
		openConversationAtMsg(context,conversation,-1);
	}

	public static void openConversationAtMsg(Context context,MessageLoader conversation,long msgId){
		Intent intent=new Intent(context,ChatActivity.class);
		int user_id=conversation.getOppositeId();
		if(conversation.isGroupChat()){
			intent.putExtra("TYPE", 2);
			intent.putExtra("NAME",ContactRegistry.getClassOrGroupName(user_id, conversation.getConversation().getConversation_type()));
		}else{
			String duty = conversation.getConversation().getDuty();

			// For type 22 the title comes from the stored duty field and the extra id is the child
			// id; other single chats use a prefixed name and the school id field.
			if (conversation.getConversation().getConversation_type()==22){
				intent.putExtra("NAME",duty);
				intent.putExtra("child_id", conversation.getConversation().getChildId());
			}else{
				intent.putExtra("NAME",ContactRegistry.prefixName(user_id,duty,true));
				intent.putExtra("child_id", conversation.getConversation().getSchoolId());
			}
			intent.putExtra("TYPE", 1);
		}
		intent.putExtra("FOCUSED_MSG_ID",msgId);
		intent.putExtra("User_ID",user_id);
		intent.putExtra("CONVERSATION_ID",conversation.getConversationId());
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	/**
	 * Width grows 5 dp per unit between 2 and 22, clamped to 95 dp below and 195 dp above; for
	 * example 10 gives dp(95) + 8 × dp(5). Height is fixed at 43 dp.
	 */
	public static void adjustImageWidth(ImageView img,int radio,Context context){
		ViewGroup.LayoutParams params=img.getLayoutParams();
		params.height=dpToPx(context, 43);

		int delta=dpToPx(context, 5);
		if (radio<2){
			params.width=dpToPx(context, 95);
		}else if(radio>22){
			params.width=dpToPx(context, 195);
		}else{
			params.width=dpToPx(context, 95)+delta*(radio-2);
		}

		img.setLayoutParams(params);
	}

	public static Long getLatestRemoteId(long conversationId){
		Messages message=DBHelper.getInstance().getLatestMsg(conversationId);
		// Returns 0 when the conversation has no messages or the latest one has no remote id.
		return (message!=null&&message.getRemote_id()!=null)?message.getRemote_id(): 0L;
	}

	/**
	 * Fills a Messages entity from a server item with status 1 and direct 0, the value
	 * getLastIncomingMsg filters on. Content holds text, a local file path or an empty string,
	 * depending on the type. Voice and video items download files and may create a conversation as
	 * a side effect.
	 */
	public static Messages parseMsgItem(MsgItem item,Context context){
		Messages retval=new Messages();
		int type=item.getContent().getType();
		retval.setMessage_type(type);
		retval.setStatus(1);
		retval.setDirect(0);
		// Type 9 items carry no sender fields. Otherwise a types_id of 0 means a single chat with
		// the sender, and any other value is the group id.
		if (item.getContent().getType()!=9){
			if(item.getUser().getTypes_id()==0){
				retval.setChat_type(1);
				retval.setOpposite_id(item.getUser().getId());
			}else{
				retval.setChat_type(2);
				retval.setOpposite_id(item.getUser().getTypes_id());
			}
			retval.setFrom_contact_id(item.getUser().getId());
		}
		retval.setRemote_id(Long.valueOf(item.getContent().getMid()));
		// ctime is in seconds, so it is scaled to milliseconds.
		retval.setDate(new Date(item.getContent().getCtime()*1000L));

		String ext_info="";
		if (type==1){
			ext_info=item.getContent().getText();
			ExInfo exinfo = item.getContent().getExinfo();
			// The content keeps the text while ext_info is replaced by a marker string when the
			// current user is in the @ list.
			if(exinfo!=null&&exinfo.getIm_at()!=null&&isAtMe(EdugateApplication.getUserId(context),exinfo.getIm_at())){
				retval.setExt_info(context.getString(R.string.someone_at_me));
			}
		}else if(type==4){
			ext_info=item.getContent().getText();
		}else if(type==3){
			retval.setRemote_path(item.getContent().getExinfo().getImgs().getBig());
			retval.setSmall_remote_path(item.getContent().getExinfo().getImgs().getSmall());
			ext_info="";
			if (ext_info!=null){
				if(!new File(ext_info).exists()){
					ext_info="";
				}
			}
		}else if(type==2){
			retval.setReaded(false);
			String url=item.getContent().getExinfo().getVoice().getUrl();
			retval.setRemote_path(url);
			// opposite_id and chat type are already set above, which getConversationIdFor needs to
			// find the right conversation. The content becomes the local file, or the url if the
			// download failed.
			ext_info=downloadPictureFile(url, context, (int)getConversationIdFor(retval,item.getUser().getTypes()
					,item.getUser().getName(),context));
			if (ext_info!=null)
				retval.setExt_info(""+getVoiceDuration(ext_info));
		}else if(type==5){
			retval.setExt_info(item.getContent().getExinfo().getPresentId());
		}else if(type==6){
			ext_info=item.getContent().getText();
			ExInfo exinfo = item.getContent().getExinfo();
			if(exinfo!=null){
				retval.setExt_info(exinfo.getPresentName());
			}
		}else if(type==7){
			ExInfo exinfo = item.getContent().getExinfo();
			if(exinfo!=null){
				VideoData videoData=exinfo.getVideo();
				if(videoData!=null){
					VideoTable videoTable=new VideoTable(context);
					// Video metadata is stored once per video id; repeated items only refer to the
					// existing row through ext_info.
					if(videoTable.queryVideoById(videoData.getId())==null){
						VideoInfo videoInfo=new VideoInfo();
						videoInfo.setVideoId(videoData.getId());
						videoInfo.setVideoUrl(videoData.getVideoUrl());
						videoInfo.setVideoSecond(videoData.getVideoTime());
						videoInfo.setVideoSize(videoData.getVideoSize());
						videoInfo.setVideoCoverUrl(videoData.getCoverUrl());
						videoInfo.setCoverWidth(videoData.getCoverWidth());
						videoInfo.setCoverHeight(videoData.getCoverHeight());
						videoTable.insertVideo(videoInfo);
					}
					retval.setExt_info(""+videoData.getId());
					long conversationId=getConversationIdFor(retval,item.getUser().getTypes()
							,item.getUser().getName(),context);
					ext_info=downloadVoiceFile(videoData.getCoverUrl(),context,(int)conversationId);
				}
			}
			// A failed cover download returns the remote url, which is not a local file, so the
			// content falls back to an empty string.
			if(ext_info==null||!new File(ext_info).exists()){
				ext_info="";
			}
		}
		retval.setContent(ext_info);
		return retval;
	}

	/**
	 * Stops at the first entry whose uid matches the current user; an empty list gives false.
	 */
	private static boolean isAtMe(int currentUserId,List<AtData> ats){
		boolean atMe=false;
		for(AtData atData:ats){
			if(atData.getUid()==currentUserId){
				atMe=true;
				return atMe;
			}
		}
		return atMe;
	}

	/**
	 * Types 23 and 24 map to group conversations. Type 22 looks up a child conversation, naming it
	 * after the passed name for direct 0 or after the sender's registry name otherwise. Every
	 * other type maps to a teacher or parent conversation with class and relation from the
	 * registry. May insert a new conversation.
	 */
	public static long getConversationIdFor(Messages message,int conversation_type,String name,Context context){
		long conversation_id=-1;
		if (conversation_type==23||conversation_type==24){
			conversation_id=getOrCreateConversation(message.getOpposite_id(),2,-1,0,"","",context, conversation_type).getId();
		}else if(conversation_type==22){
			ContactRegistry.getRelationOrSubject(message.getOpposite_id(), false);
			String relation=ContactRegistry.getRelation(message.getOpposite_id(),false);
			int childId = ContactRegistry.getChildId(message.getOpposite_id(), false);
			if(message.getDirect()==0){
				conversation_id=getOrCreateConversation(message.getOpposite_id(),1,childId,-1,relation,name,context, conversation_type).getId();
			}else{
				String name1 = ContactRegistry.getTeacherOrParentName(message.getFrom_contact_id(), false);
				conversation_id=getOrCreateConversation(message.getOpposite_id(),1,childId,-1,relation,name1,context, conversation_type).getId();
			}
		}else{
			String relationOrSubject = ContactRegistry.getRelationOrSubject(message.getOpposite_id(), true);
			String classOrGroupName=ContactRegistry.getRelation(message.getOpposite_id(),true);
			int classId=ContactRegistry.getClassId(message.getOpposite_id(), true);
			conversation_id=getOrCreateConversation(message.getOpposite_id(),1,-1,classId,classOrGroupName,relationOrSubject,context, conversation_type).getId();
		}
		return conversation_id;
	}

	/**
	 * Works in minutes since midnight. Equal start and end mean the whole day. For a window that
	 * crosses midnight, such as 22:00 to 07:00 (1320 to 420), 23:00 (1380) gives true and 12:00
	 * (720) gives false.
	 */
	public static boolean isInDndPeriod(SettingsInfo settingsInfo){
		if(settingsInfo.getIsDND()==0){
			return false;
		}else{
			Calendar now = Calendar.getInstance();
			int hour = now.get(Calendar.HOUR_OF_DAY);
			int minute = now.get(Calendar.MINUTE);
			int nowTime=hour*60+minute;
			long startTime = parseTimeToMinutes(settingsInfo.getDNDStartTime());
			long endTime = parseTimeToMinutes(settingsInfo.getDNDEndTime());
			if(nowTime>=startTime&&nowTime<=endTime||startTime==endTime){
				return true;
			}else{
				if(startTime>endTime){
					if(nowTime<startTime&&nowTime>endTime){
						return false;
					}else{
						return true;
					}
				}else{
					return false;
				}
			}
		}
	}

	/**
	 * Gives 0 for strings that do not parse as HH:mm, so they count as midnight.
	 */
	private static int parseTimeToMinutes(String dateStr){
		int time =0;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		try {
			Date date = simpleDateFormat.parse(dateStr);
			time=date.getHours()*60+date.getMinutes();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	public static void updateLastReadMsg(long conversationId,long lastReadMsg){
		// The conversation must exist, because load returns null for an unknown id.
		Conversations oldConversation = DBHelper.getInstance().getConversationsDao().load(conversationId);
		oldConversation.setLastReadMsg(lastReadMsg);
		DBHelper.getInstance().updateConversation(oldConversation);
	}

	/**
	 * Returns the message with the highest remote id among those with direct 0 in the
	 * conversation, or null when there are none.
	 */
	public static Messages getLastIncomingMsg(long conversationId){
		QueryBuilder<Messages> queryBuilder = DBHelper.getInstance().getMessagesDao().queryBuilder();
		queryBuilder.where(MessagesDao.Properties.Conversation_ID.eq(conversationId));
		queryBuilder.where(MessagesDao.Properties.Direct.eq(0));
		queryBuilder.orderDesc(MessagesDao.Properties.Remote_id);
		queryBuilder.limit(1);
		List<Messages> messageses = queryBuilder.list();
		Messages message=null;
		if(messageses!=null&&messageses.size()!=0){
			message=messageses.get(0);
		}
		return message;
	}

	//抛出受检异常而不声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so a checked exception passes through undeclared;
		// the RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}
}
