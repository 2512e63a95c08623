/*
 * Merges a comment's text and time with its post id and author into one object that can travel
 * between Android components as a Parcelable. writeToParcel flattens the eight fields in a fixed
 * order, and CREATOR rebuilds them in that same order.
 */
package com.mirotec.client.framework.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A comment of a class-zone or tree-house post, as stored and passed in parcels.
 */
public class CommentInfo implements Parcelable {
	private int comment_id;
	private String content;
	private String ctime;
	private int feed_id;
	private String head;
	private String name;
	private String to_user;
	private int uid;

	public int getComment_id() {
		return comment_id;
	}

	public void setComment_id(int comment_id) {
		this.comment_id = comment_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public int getFeed_id() {
		return feed_id;
	}

	public void setFeed_id(int feed_id) {
		this.feed_id = feed_id;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTo_user() {
		return to_user;
	}

	public void setTo_user(String to_user) {
		this.to_user = to_user;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	@Override
	public int describeContents() {
		// Returning 0 tells Android that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match createFromParcel exactly. Adding or moving a field on one side
		// only would make every later read take the wrong value or type.
		dest.writeInt(comment_id);
		dest.writeString(content);
		dest.writeString(ctime);
		dest.writeInt(feed_id);
		dest.writeString(head);
		dest.writeString(name);
		dest.writeString(to_user);
		dest.writeInt(uid);
	}

	public static final Parcelable.Creator<CommentInfo> CREATOR = new Creator<CommentInfo>() {
		@Override
		public CommentInfo createFromParcel(Parcel source) {
			// Fields are assigned directly here, not through the setters.
			CommentInfo item = new CommentInfo();
			item.comment_id = source.readInt();
			item.content = source.readString();
			item.ctime = source.readString();
			item.feed_id = source.readInt();
			item.head = source.readString();
			item.name = source.readString();
			item.to_user = source.readString();
			item.uid = source.readInt();
			return item;
		}

		@Override
		public CommentInfo[] newArray(int size) {
			// Returns an array of the given size with every slot null.
			return new CommentInfo[size];
		}
	};
}
