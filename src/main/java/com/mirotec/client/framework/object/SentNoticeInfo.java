/*
 * Holds one notice's text, target ids, counts, attached voice, pictures and video, send state,
 * scheduled time and flags, and lets Android pass it between components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel work as a pair: the reader consumes values in exactly
 * the order the writer produced them. Adding, removing or reordering a field therefore means
 * changing both methods at the same position, or every later value is read into the wrong field.
 * createFromParcel rebuilds an instance from the no-argument constructor through the public
 * setters.
 */
package com.mirotec.client.framework.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;

import java.util.ArrayList;
import java.util.List;

public class SentNoticeInfo implements Parcelable{
	
	/**
	 * Codes 0 to 5 for send states; setSendState stores any int without checking it against these,
	 * and the parcel carries it as a plain int.
	 */
	public static final int STATE_SEND_SUCCEED = 0;
	public static final int STATE_WAITING_SEND = 1;
	public static final int STATE_SENDING = 2;
	public static final int STATE_NOT_SEND = 3;
	public static final int STATE_SEND_FAILED = 4;
	public static final int STATE_SEND_CANCELED = 5;
	
	private int userId;
	private int noticeId;
	private String words;
	private int type;//公告类型，具体可参考服务器返回的数据类型
	private int schoolId;
	private int classId;
	private int allTeacher;
    private String gradeIds;
    private int sentNum;
    private int readNum;
    private String createdTime;
    private int voiceId;
    private int videoId;
    private String pictureIds;
    private String picturePath;
    private VoiceInfo voice;
    /**
     * After unparceling this is a fresh ArrayList rather than null, because createFromParcel
     * creates the list before reading elements into it.
     */
    private List<PictureInfo> pictureList;
    private String classes;
    private String groups;
    private int sendState;
    private long scheduledTime;
    private VideoInfo video;
    private boolean sendSms;
    private boolean canceled;
    private boolean isSent;
    private boolean isForward;
    /**
     * Declared last, but parceled right after createdTime; field declaration order does not
     * matter, only the matching write and read order does.
     */
    private String originalTime;
    
    public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(int noticeId) {
		this.noticeId = noticeId;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public int getAllTeacher() {
		return allTeacher;
	}

	public void setAllTeacher(int allTeacher) {
		this.allTeacher = allTeacher;
	}

	public String getGradeIds() {
		return gradeIds;
	}

	public void setGradeIds(String gradeIds) {
		this.gradeIds = gradeIds;
	}

	public int getSentNum() {
		return sentNum;
	}

	public void setSentNum(int sentNum) {
		this.sentNum = sentNum;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public int getVoiceId() {
		return voiceId;
	}

	public void setVoiceId(int voiceId) {
		this.voiceId = voiceId;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public String getPictureIds() {
		return pictureIds;
	}

	public void setPictureIds(String pictureIds) {
		this.pictureIds = pictureIds;
	}

	public VoiceInfo getVoice() {
		return voice;
	}

	public void setVoice(VoiceInfo voice) {
		this.voice = voice;
	}

	public List<PictureInfo> getPictureList() {
		return pictureList;
	}

	public void setPictureList(List<PictureInfo> pictureList) {
		this.pictureList = pictureList;
	}

	/**
	 * createFromParcel depends on this no-argument constructor; every field starts at 0, false or
	 * null until the setters fill it.
	 */
	public SentNoticeInfo() {
		super();
	}

	public String getClasses() {
		return classes;
	}

	public void setClasses(String classes) {
		this.classes = classes;
	}

	public String getGroups() {
		return groups;
	}

	public void setGroups(String groups) {
		this.groups = groups;
	}

	/**
	 * Returns 0 because the parcel holds no file descriptors or other special objects.
	 */
	@Override
	public int describeContents() {
		return 0;
	}



	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public long getScheduledTime() {
		return scheduledTime;
	}

	public void setScheduledTime(long scheduledTime) {
		this.scheduledTime = scheduledTime;
	}

	public int getReadNum() {
		return readNum;
	}

	public void setReadNum(int readNum) {
		this.readNum = readNum;
	}
	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public VideoInfo getVideo() {
		return video;
	}

	public void setVideo(VideoInfo video) {
		this.video = video;
	}

	public boolean isSendSms() {
		return sendSms;
	}

	public void setSendSms(boolean sendSms) {
		this.sendSms = sendSms;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public boolean isSent() {
		return isSent;
	}

	public void setSent(boolean isSent) {
		this.isSent = isSent;
	}
	

	public boolean isForward() {
		return isForward;
	}

	public void setForward(boolean isForward) {
		this.isForward = isForward;
	}

	public String getOriginalTime() {
		return originalTime;
	}

	public void setOriginalTime(String originalTime) {
		this.originalTime = originalTime;
	}

	/**
	 * The flags passed in are forwarded to the nested voice and video parcelables so they are
	 * written under the same conditions.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeInt(userId);
		dest.writeInt(noticeId);
		dest.writeString(words);
		dest.writeInt(type);
		dest.writeInt(schoolId);
		dest.writeInt(classId);
		dest.writeInt(allTeacher);
		dest.writeString(gradeIds);
		dest.writeInt(sentNum);
		dest.writeInt(readNum);
		dest.writeString(createdTime);
		// The reader also takes originalTime immediately after createdTime, so both strings must
		// keep this adjacent order.
		dest.writeString(originalTime);
		dest.writeInt(voiceId);
		dest.writeInt(videoId);
		dest.writeString(pictureIds);
		dest.writeString(picturePath);
		// writeParcelable stores the object's class name with its data, which is why the reader
		// must supply a class loader that can find VoiceInfo.
		dest.writeParcelable(voice, flags);
		// writeTypedList writes a count and then each element without class names, so the reader
		// must rebuild the elements with PictureInfo.CREATOR.
		dest.writeTypedList(pictureList);
		dest.writeString(classes);
		dest.writeString(groups);
		dest.writeInt(sendState);
		// Written as a 64-bit long; reading it back with readInt would misalign every field after
		// it.
		dest.writeLong(scheduledTime);
		dest.writeParcelable(video, flags);
		// Each boolean is written as 1 or 0, and the reader treats only 1 as true.
		dest.writeInt(sendSms ? 1 : 0);
		dest.writeInt(canceled ? 1 : 0);
		dest.writeInt(isSent ? 1 : 0);
		dest.writeInt(isForward ? 1 : 0);
	
	}
	
	/**
	 * Android finds this public static CREATOR field by name to rebuild instances, so its name and
	 * modifiers must stay as they are.
	 */
	public static final Parcelable.Creator<SentNoticeInfo> CREATOR = new Creator<SentNoticeInfo>() {
		
		@Override
		public SentNoticeInfo[] newArray(int size) {
			return new SentNoticeInfo[size];
		}
		
		@Override
		public SentNoticeInfo createFromParcel(Parcel source) {
			
			SentNoticeInfo info = new SentNoticeInfo();
			
			info.setUserId(source.readInt());
			info.setNoticeId(source.readInt());
			info.setWords(source.readString());
			info.setType(source.readInt());
			info.setSchoolId(source.readInt());
			info.setClassId(source.readInt());
			info.setAllTeacher(source.readInt());
			info.setGradeIds(source.readString());
			info.setSentNum(source.readInt());
			info.setReadNum(source.readInt());
			info.setCreatedTime(source.readString());
			info.setOriginalTime(source.readString());
			info.setVoiceId(source.readInt());
			info.setVideoId(source.readInt());
			info.setPictureIds(source.readString());
			info.setPicturePath(source.readString());
			info.setVoice((VoiceInfo)source.readParcelable(VoiceInfo.class.getClassLoader()));
			// readTypedList fills the list it is handed, so the list must exist before the call.
			List<PictureInfo> list=new ArrayList<PictureInfo>();
			source.readTypedList(list, PictureInfo.CREATOR);
			info.setPictureList(list);
			info.setClasses(source.readString());
			info.setGroups(source.readString());
			info.setSendState(source.readInt());
			info.setScheduledTime(source.readLong());
			info.setVideo((VideoInfo)source.readParcelable(VideoInfo.class.getClassLoader()));
			// Compared with == 1, so any stored int other than 1 yields false.
			info.setSendSms(source.readInt() == 1);
			info.setCanceled(source.readInt() == 1);
			info.setSent(source.readInt() == 1);
			info.setForward(source.readInt() == 1);
			return info;
		}
	};
	
}
