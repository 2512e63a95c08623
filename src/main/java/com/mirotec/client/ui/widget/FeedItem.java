package com.mirotec.client.ui.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.mirotec.client.framework.object.CommentInfo;
import com.mirotec.client.framework.object.FavoriteInfo;
import com.mirotec.client.framework.object.teacher.PictureInfo;

import java.util.ArrayList;

/**
 * Parcelable feed entry on top of HubInfo, adding a day and a month, a thumbnail, a link
 * and a pinned flag.
 */
public class FeedItem extends HubInfo implements Parcelable
{
	public static final Parcelable.Creator<FeedItem> CREATOR = new Parcelable.Creator<FeedItem>()
	{
		
		public FeedItem[] newArray(int size)
		{
			return new FeedItem[size];
		}
		
		public FeedItem createFromParcel(Parcel source)
		{
			return readFromParcel(source);
		}
		
		// Reads must follow the order writeToParcel writes: the HubInfo fields up to extra first,
		// then day, month, thumbnail, link and top. Changing one side requires the same
		// change on the other.
		public FeedItem readFromParcel(Parcel in)
		{
			FeedItem item = new FeedItem();
			
			item.setType(in.readInt());
			item.setHubId(in.readInt());
			item.setTitle(in.readString());
			item.setContent(in.readString());
			item.setDate(in.readString());
			item.setStartTime(in.readString());
			item.setLikeCount(in.readInt());
			item.setCommentCount(in.readInt());
			item.setFavoriteCount(in.readInt());
			item.setAvatar(in.readString());
			item.setViewCount(in.readInt());
			item.setShareCount(in.readInt());
			item.setAuthor(in.readString());
			item.setSummary(in.readString());
			item.setStatus(in.readInt());
			ArrayList<PictureInfo> pictures = new ArrayList<PictureInfo>();
			in.readTypedList(pictures, PictureInfo.CREATOR);
			item.setPictures(pictures);
			item.setVideoUrl(in.readString());
			item.setLatitude(in.readDouble());
			item.setLongitude(in.readDouble());
			ArrayList<FavoriteInfo> favorites = new ArrayList<FavoriteInfo>();
			ArrayList<CommentInfo> comments = new ArrayList<CommentInfo>();
			in.readTypedList(favorites, FavoriteInfo.CREATOR);
			in.readTypedList(comments, CommentInfo.CREATOR);
			item.setFavorites(favorites);
			item.setComments(comments);
			item.setFlag(in.readInt());
			item.setExtra(in.readString());
			
			item.setDay(in.readString());
			item.setMonth(in.readString());
			item.thumbnail = in.readString();
			item.setLink(in.readString());
			// top travels as an int: 1 reads as true, and any other value reads as false.
			item.setTop(in.readInt() == 1 ? true : false);
			
			return item;
		}
	};
	
	private String day;
	private String month;
	private String thumbnail;
	
	/**
	 * 链接
	 */
	private String link;
	
	/**
	 * 置顶
	 */
	private boolean top;
	
	public FeedItem()
	{
		super();
		// Every new item starts with hub id 17. readFromParcel overwrites it with the parcelled
		// value.
		setHubId(17);
	}
	
	public String getDay()
	{
		return day;
	}
	
	public void setDay(String day)
	{
		this.day = day;
	}
	
	public String getMonth()
	{
		return month;
	}
	
	public void setMonth(String month)
	{
		this.month = month;
	}
	
	/** The tree house screens show the link as the post's mark. */
	public String getMarkType()
	{
		return getLink();
	}
	
	public String getMark()
	{
		return getLink();
	}
	
	public String getLink()
	{
		return link;
	}
	
	public void setLink(String link)
	{
		this.link = link;
	}
	
	public boolean isTop()
	{
		return top;
	}
	
	public void setTop(boolean top)
	{
		this.top = top;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The base fields go first so that the reader can consume them before this class's five
		// fields.
		super.writeToParcel(dest, flags);
		dest.writeString(day);
		dest.writeString(month);
		dest.writeString(thumbnail);
		dest.writeString(link);
		dest.writeInt(top ? 1 : 0);
	}
}
