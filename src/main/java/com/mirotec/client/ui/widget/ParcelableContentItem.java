package com.mirotec.client.ui.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.mirotec.client.framework.object.CommentInfo;
import com.mirotec.client.framework.object.FavoriteInfo;
import com.mirotec.client.framework.object.teacher.PictureInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * Parcelable content item
 * </pre>
 */
public class ParcelableContentItem extends HubInfo implements Parcelable {

    /**
     * The default hub id; createFromParcel overwrites it.
     */
    public ParcelableContentItem() {
        setHubId(16);
    }

    // The class zone screens fill the same post under several names: poster (author), logo
    // (avatar), time (startTime, "unsent" text for local posts), header or item type (type),
    // class name (title), blackboard text (summary), record id (hubId), place (address).
    private int classId;
    private int canEdit;
    private int voiceId;
    private int voiceSeconds;
    private int recordType;

    public void setPoster(String name) { setAuthor(name); }
    public void setSubmitterName(String name) { setAuthor(name); }
    public void setName(String name) { setAuthor(name); }
    public void setAuthorName(String name) { setAuthor(name); }
    public String getSubmitter() { return getAuthor(); }
    public String getUserName() { return getAuthor(); }
    public void setLogo(String url) { setAvatar(url); }
    public void setLogoUrl(String url) { setAvatar(url); }
    public void setAuthorLogo(String url) { setAvatar(url); }
    public String getImagePath() { return getAvatar(); }
    public String getUserPhoto() { return getAvatar(); }
    public void setTime(String time) { setStartTime(time); }
    public void setTimeText(String time) { setStartTime(time); }
    public void setTimeString(String time) { setStartTime(time); }
    public String getSubmitTime() { return getStartTime(); }
    public String getMessageTime() { return getStartTime(); }
    public String getComment() { return getContent(); }
    public void setHeaderType(int type) { setType(type); }
    public int getHeaderType() { return getType(); }
    public void setItemType(int type) { setType(type); }
    public int getItemType() { return getType(); }
    public void setClassName(String name) { setTitle(name); }
    public String getClassName() { return getTitle(); }
    public void setBlackboard(String text) { setSummary(text); }
    public void setBlackboardText(String text) { setSummary(text); }
    public String getBlackboardText() { return getSummary(); }
    public void setId(int id) { setHubId(id); }
    public void setRecordId(int id) { setHubId(id); }
    public void setPosition(String place) { setAddress(place); }
    public void setSendState(int state) { setStatus(state); }
    public void setCommentList(List<CommentInfo> comments) { setComments(comments); }
    public void setFavoriteList(List<FavoriteInfo> favorites) { setFavorites(favorites); }
    public void setClassId(int classId) { this.classId = classId; }
    public int getClassId() { return classId; }
    public void setCanEdit(int canEdit) { this.canEdit = canEdit; }
    public void setIsMine(int isMine) { canEdit = isMine; }
    public int getDeletable() { return canEdit; }
    public void setVoiceId(int voiceId) { this.voiceId = voiceId; }
    public int getHasVoice() { return voiceId; }
    public void setVoiceSecond(int seconds) { voiceSeconds = seconds; }
    public void setVoiceSeconds(int seconds) { voiceSeconds = seconds; }
    public void setVoiceLength(int seconds) { voiceSeconds = seconds; }
    public int getRecordTime() { return voiceSeconds; }
    public void setRecordType(int recordType) { this.recordType = recordType; }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing is delegated to HubInfo. createFromParcel must read the same fields, in the same
        // order and with the same types.
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<ParcelableContentItem> CREATOR = new Creator<ParcelableContentItem>() {
        /* (non-Javadoc)
         * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
         */
        @Override
        public ParcelableContentItem createFromParcel(Parcel source) {
            ParcelableContentItem item = new ParcelableContentItem();
            // Parcel reads are positional. One field out of order or of the wrong type shifts
            // every later value.
            item.setType(source.readInt());
            item.setHubId(source.readInt());
            item.setTitle(source.readString());
            item.setContent(source.readString());
            item.setDate(source.readString());
            item.setStartTime(source.readString());
            item.setLikeCount(source.readInt());
            item.setCommentCount(source.readInt());
            item.setFavoriteCount(source.readInt());
            item.setAvatar(source.readString());
            item.setViewCount(source.readInt());
            item.setShareCount(source.readInt());
            item.setAuthor(source.readString());
            item.setSummary(source.readString());
            item.setStatus(source.readInt());
            // Lists are read into fresh empty lists, so an empty written list becomes an empty
            // list, not null.
            ArrayList<PictureInfo> pictures = new ArrayList<>();
            source.readTypedList(pictures, PictureInfo.CREATOR);
            item.setPictures(pictures);
            item.setVideoUrl(source.readString());
            item.setLatitude(source.readDouble());
            item.setLongitude(source.readDouble());
            ArrayList<FavoriteInfo> favorites = new ArrayList<>();
            ArrayList<CommentInfo> comments = new ArrayList<>();
            // Favorites are read before comments, matching the write order.
            source.readTypedList(favorites, FavoriteInfo.CREATOR);
            item.setFavorites(favorites);
            source.readTypedList(comments, CommentInfo.CREATOR);
            item.setComments(comments);
            item.setFlag(source.readInt());
            item.setExtra(source.readString());

            return item;
        }

        /* (non-Javadoc)
         * @see android.os.Parcelable.Creator#newArray(int)
         */
        @Override
        public ParcelableContentItem[] newArray(int size) {
            return new ParcelableContentItem[size];
        }
    };

}
