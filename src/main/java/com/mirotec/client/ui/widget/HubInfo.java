/*
 * A Parcelable record for one post shown in the hub, class zone and tree house lists. It holds
 * identity and type, text, times, counters, pictures, a video or place string, coordinates,
 * favourite and comment lists, and voice and video ids. Other screens fill it through many alias
 * setters and getters that forward to a small set of fields, so several names can read or
 * overwrite the same value. writeToParcel and CREATOR.readHubInfo move every field in one fixed
 * order, and an instance survives an Intent or Bundle only while those two stay in step.
 */
package com.mirotec.client.ui.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.mirotec.client.framework.object.CommentInfo;
import com.mirotec.client.framework.object.FavoriteInfo;
import com.mirotec.client.framework.object.teacher.PictureInfo;

import java.util.ArrayList;
import java.util.List;

public class HubInfo implements Parcelable {
    private int type;
    private int hubId;
    private String title;
    private String content;
    private String date;
    private String startTime;
    /**
     * Besides likes, this field holds the edit or delete flag set by setCanEdit, setEditable and
     * setIsMine, so those setters and setLikeCount overwrite one another.
     */
    private int likeCount;
    private int commentCount;
    private int favoriteCount;
    private String avatar;
    private int viewCount;
    private int shareCount;
    private String address;//地址
    private String author;
    private String summary;
    private int status;

    private List<PictureInfo> pictures;

    private String videoUrl;//视频地址
    /**
     * Both coordinates are parcelled as doubles right after videoUrl and read 0.0 until set.
     */
    private double latitude;//纬度
    private double longitude;//经度
    private List<FavoriteInfo> favorites;//赞列表
    private List<CommentInfo> comments;//评论列表
    private String extra;
    private int flag;
    /**
     * The creator Android uses to rebuild instances; createFromParcel and newArray delegate to the
     * two helpers below.
     */
    public static final Creator<HubInfo> CREATOR
            = new Creator<HubInfo>() {

        public HubInfo createFromParcel(Parcel in) {
            return readHubInfo(in);
        }

        // Called when a parcel holds an array of HubInfo; the new array's elements start as null.
        public HubInfo[] newArray(int size) {
            return createArray(size);
        }

        public HubInfo[] createArray(int size) {
            return new HubInfo[size];
        }

        // Reads values back in the order writeToParcel wrote them. Because the creator is nested
        // in the class, it can build with the no-argument constructor and assign private fields
        // directly.
        public HubInfo readHubInfo(Parcel in) {
            HubInfo hubInfo = new HubInfo();
            hubInfo.type = in.readInt();
            hubInfo.hubId = in.readInt();
            hubInfo.title = in.readString();
            hubInfo.content = in.readString();
            hubInfo.date = in.readString();
            hubInfo.startTime = in.readString();
            hubInfo.likeCount = in.readInt();
            hubInfo.commentCount = in.readInt();
            hubInfo.favoriteCount = in.readInt();
            hubInfo.avatar = in.readString();
            hubInfo.viewCount = in.readInt();
            hubInfo.shareCount = in.readInt();
            hubInfo.address = in.readString();
            hubInfo.author = in.readString();
            hubInfo.summary = in.readString();
            hubInfo.status = in.readInt();
            // readTypedList fills an existing list, so each list is created empty first. A null
            // list, written as -1 by writeTypedList, therefore comes back as this empty list
            // rather than null.
            hubInfo.pictures = new ArrayList<PictureInfo>();
            in.readTypedList(hubInfo.pictures, PictureInfo.CREATOR);
            hubInfo.videoUrl = in.readString();
            hubInfo.latitude = in.readDouble();
            hubInfo.longitude = in.readDouble();
            hubInfo.favorites = new ArrayList<FavoriteInfo>();
            hubInfo.comments = new ArrayList<CommentInfo>();
            // Favourites must be read before comments because writeToParcel writes them in that
            // order; swapping the two would hand comment data to FavoriteInfo.CREATOR.
            in.readTypedList(hubInfo.favorites, FavoriteInfo.CREATOR);
            in.readTypedList(hubInfo.comments, CommentInfo.CREATOR);
            // flag and extra follow, then the fields the notice and class zone screens add.
            hubInfo.setFlag(in.readInt());
            hubInfo.setExtra(in.readString());
            hubInfo.classId = in.readInt();
            hubInfo.voiceId = in.readInt();
            hubInfo.voiceSeconds = in.readInt();
            hubInfo.recordType = in.readInt();
            hubInfo.videoId = in.readInt();
            return hubInfo;
        }
    };
    // The class zone and tree house screens of several versions fill a post under their own
    // names: poster (author), logo (avatar), time (startTime; "unsent" for local posts), words or
    // comment (content), header or item type (type), class name (title), blackboard (summary),
    // record id (hubId), place (videoUrl, which PostListAdapter shows in the map row), send state
    // (status), mark (the FeedItem's link), own or editable (likeCount, the flag PostListAdapter
    // shows the delete icon by).
    private int classId;
    private int voiceId;
    private int voiceSeconds;
    private int recordType;
    private int videoId;

    /**
     * These five setters all write author, so the last call wins whatever name it used; the three
     * getters after them read the same field back.
     */
    public void setPoster(String name) { setAuthor(name); }
    public void setSubmitterName(String name) { setAuthor(name); }
    public void setName(String name) { setAuthor(name); }
    public void setAuthorName(String name) { setAuthor(name); }
    public void setRelation(String name) { setAuthor(name); }
    public String getSubmitter() { return getAuthor(); }
    public String getSubmitterName() { return getAuthor(); }
    public String getUserName() { return getAuthor(); }
    /**
     * Three setters and two getters share avatar; getImagePath returns the author's avatar, not a
     * picture from the list.
     */
    public void setLogo(String url) { setAvatar(url); }
    public void setLogoUrl(String url) { setAvatar(url); }
    public void setAuthorLogo(String url) { setAvatar(url); }
    public String getImagePath() { return getAvatar(); }
    public String getUserPhoto() { return getAvatar(); }
    /**
     * Five setters, setDescription included, write startTime, and getSubmitTime and getMessageTime
     * read it. The date field is separate and none of these touch it.
     */
    public void setTime(String time) { setStartTime(time); }
    public void setTimeText(String time) { setStartTime(time); }
    public void setTimeString(String time) { setStartTime(time); }
    public void setTimeAgo(String time) { setStartTime(time); }
    public void setDescription(String time) { setStartTime(time); }
    public String getSubmitTime() { return getStartTime(); }
    public String getMessageTime() { return getStartTime(); }
    /**
     * setComment and setWords replace the post's content text; they do not add to the comments
     * list.
     */
    public void setComment(String words) { setContent(words); }
    public void setWords(String words) { setContent(words); }
    public String getComment() { return getContent(); }
    /**
     * Header type and item type are one field, so a header type set here is what getItemType
     * returns.
     */
    public void setHeaderType(int type) { setType(type); }
    public int getHeaderType() { return getType(); }
    public void setItemType(int type) { setType(type); }
    public int getItemType() { return getType(); }
    public void setClassName(String name) { setTitle(name); }
    public String getClassName() { return getTitle(); }
    public void setBlackboard(String text) { setSummary(text); }
    public void setBlackboardText(String text) { setSummary(text); }
    public String getBlackboardText() { return getSummary(); }
    /**
     * setId, setRecordId and setFeedId all overwrite hubId, which getItemId returns.
     */
    public void setId(int id) { setHubId(id); }
    public void setRecordId(int id) { setHubId(id); }
    public void setFeedId(int id) { setHubId(id); }
    public int getItemId() { return getHubId(); }
    /**
     * The place string lives in videoUrl, so setPosition and setVideoUrl overwrite each other. It
     * is separate from latitude and longitude.
     */
    public void setPosition(String place) { setVideoUrl(place); }
    public String getPosition() { return getVideoUrl(); }
    /**
     * Send state and status share one field.
     */
    public void setSendState(int state) { setStatus(state); }
    /**
     * The three list setters keep the caller's list object itself, so later changes the caller
     * makes to that list show up here.
     */
    public void setPictureList(List<PictureInfo> pictures) { setPictures(pictures); }
    public void setCommentList(List<CommentInfo> comments) { setComments(comments); }
    public void setFavoriteList(List<FavoriteInfo> favorites) { setFavorites(favorites); }
    public void setClassId(int classId) { this.classId = classId; }
    public int getClassId() { return classId; }
    /**
     * canEdit is true only when this shared field equals 1: after setCanEdit(1) it is true, and a
     * later setLikeCount(3) makes it false. getDeletable returns the raw value.
     */
    public void setCanEdit(int canEdit) { likeCount = canEdit; }
    public void setEditable(int canEdit) { likeCount = canEdit; }
    public void setIsMine(int isMine) { likeCount = isMine; }
    public int getDeletable() { return likeCount; }
    public boolean canEdit() { return likeCount == 1; }
    public void setVoiceId(int voiceId) { this.voiceId = voiceId; }
    public int getVoiceId() { return voiceId; }
    /**
     * getHasVoice and getVoiceFlag return the voice id itself, not a boolean.
     */
    public int getHasVoice() { return voiceId; }
    public int getVoiceFlag() { return voiceId; }
    /**
     * Three setters and two getters share voiceSeconds.
     */
    public void setVoiceSecond(int seconds) { voiceSeconds = seconds; }
    public void setVoiceSeconds(int seconds) { voiceSeconds = seconds; }
    public void setVoiceLength(int seconds) { voiceSeconds = seconds; }
    public int getRecordTime() { return voiceSeconds; }
    public int getVoiceLength() { return voiceSeconds; }
    public void setRecordType(int recordType) { this.recordType = recordType; }
    public void setVideoId(int videoId) { this.videoId = videoId; }
    public int getVideoId() { return videoId; }

    public int getHubId() {
        return hubId;
    }

    public void setHubId(int hubId) {
        this.hubId = hubId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String name) {
        this.title = name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String time) {
        this.startTime = time;
    }

    public List<PictureInfo> getPictures() {
        return pictures;
    }

    public void setPictures(List<PictureInfo> imageUrls) {
        this.pictures = imageUrls;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int recentVisitNumber) {
        this.shareCount = recentVisitNumber;
    }

    public void setAuthor(String uploader) {
        this.author = uploader;
    }

    public String getAuthor() {
        return author;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public List<FavoriteInfo> getFavorites() {
        return favorites;
    }

    public void setFavorites(List<FavoriteInfo> favorites) {
        this.favorites = favorites;
    }

    public List<CommentInfo> getComments() {
        return comments;
    }

    public void setComments(List<CommentInfo> comments) {
        this.comments = comments;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int pFlag) {
        this.flag = pFlag;
    }



    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(hubId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(date);
        dest.writeString(startTime);
        dest.writeInt(likeCount);
        dest.writeInt(commentCount);
        dest.writeInt(favoriteCount);
        dest.writeString(avatar);
        dest.writeInt(viewCount);
        dest.writeInt(shareCount);
        dest.writeString(address);
        dest.writeString(author);
        dest.writeString(summary);
        dest.writeInt(status);
        // writeTypedList writes the size, or -1 for a null list, followed by each element.
        dest.writeTypedList(pictures);
        dest.writeString(videoUrl);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeTypedList(favorites);
        dest.writeTypedList(comments);
        dest.writeInt(flag);
        dest.writeString(extra);
        dest.writeInt(classId);
        dest.writeInt(voiceId);
        dest.writeInt(voiceSeconds);
        dest.writeInt(recordType);
        dest.writeInt(videoId);
    }


}
