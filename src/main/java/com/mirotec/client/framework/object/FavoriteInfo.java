/*
 * Favorite entry with a feed id, a user id and a head string, able to cross Android component
 * boundaries as a Parcelable.
 */
package com.mirotec.client.framework.object;

import android.os.Parcel;
import android.os.Parcelable;

public class FavoriteInfo implements Parcelable {

    private int feed_id;
    private int uid;
    private String head;

    public int getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(int feed_id) {
        this.feed_id = feed_id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order feed_id, uid, head must match the reads in CREATOR, since a Parcel holds
        // values by position only.
        dest.writeInt(feed_id);
        dest.writeInt(uid);
        dest.writeString(head);
    }

    /**
     * CREATOR rebuilds a new instance through the setters; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<FavoriteInfo> CREATOR = new Creator<FavoriteInfo>() {
        public FavoriteInfo createFromParcel(Parcel in) {
            FavoriteInfo info = new FavoriteInfo();
            info.setFeed_id(in.readInt());
            info.setUid(in.readInt());
            info.setHead(in.readString());
            return info;
        }

        @Override
        public FavoriteInfo[] newArray(int size) {
            return new FavoriteInfo[size];
        }
    };
}
