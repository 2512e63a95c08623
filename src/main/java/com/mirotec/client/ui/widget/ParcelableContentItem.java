/*
 * Parcelable form of HubInfo, so a content item can be written to and rebuilt from a Parcel.
 * Writing is left entirely to HubInfo.writeToParcel. CREATOR rebuilds an item by reading scalar
 * values, strings and three typed lists back in one fixed order.
 */
package com.mirotec.client.ui.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.mirotec.client.framework.object.CommentInfo;
import com.mirotec.client.framework.object.FavoriteInfo;
import com.mirotec.client.framework.object.teacher.PictureInfo;

import java.util.ArrayList;

/**
 * <pre>
 * Parcelable content item
 * </pre>
 */
public class ParcelableContentItem extends HubInfo implements Parcelable {

    public ParcelableContentItem() {
        // Default hub id for new items; createFromParcel overwrites it with the value read from
        // the parcel.
        setHubId(16);
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<ParcelableContentItem> CREATOR = new Creator<ParcelableContentItem>() {
        /* (non-Javadoc)
         * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
         */
        @Override
        public ParcelableContentItem createFromParcel(Parcel source) {
            // Reads must follow exactly the order and types written by the superclass's
            // writeToParcel. A Parcel carries no field names, so one missing or extra read shifts
            // every later value.
            ParcelableContentItem item = new ParcelableContentItem();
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
            // readTypedList fills a list the caller supplies, so an empty list is created first.
            ArrayList<PictureInfo> pictures = new ArrayList<>();
            source.readTypedList(pictures, PictureInfo.CREATOR);
            item.setPictures(pictures);
            item.setVideoUrl(source.readString());
            item.setLatitude(source.readDouble());
            item.setLongitude(source.readDouble());
            ArrayList<FavoriteInfo> favorites = new ArrayList<>();
            // Favorites are read before comments; both lists exist up front, but the read order is
            // what has to match the writer.
            ArrayList<CommentInfo> comments = new ArrayList<>();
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
            // Returns an array of nulls of the requested length, as the Creator contract expects.
            return new ParcelableContentItem[size];
        }
    };

}
