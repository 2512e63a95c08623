/*
 * Holds a video's local paths, remote urls, ids, size and timing values, and implements Parcelable
 * so it can be written to and rebuilt from an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the same eleven fields in the same order. The reader
 * assigns the fields directly rather than through the setters.
 */
package com.mirotec.client.framework.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video as the app keeps it: local paths, urls, length and cover size.
 */
public class VideoInfo implements Parcelable {
	/**
	 * coverHeight and coverWidth default to 0 when no size was set.
	 */
	private int coverHeight;
	private int coverWidth;
	private String videoCoverPath;
	private String videoCoverUrl;
	private int videoId;
	private String videoPath;
	/**
	 * videoSecond and videoTime are two independent ints, and neither is derived from the other.
	 */
	private int videoSecond;
	/**
	 * videoSize is an int, so it cannot hold values above 2,147,483,647.
	 */
	private int videoSize;
	private int videoTime;
	private String videoUrl;
	private int id;

	public int getCoverHeight() {
		return coverHeight;
	}

	public void setCoverHeight(int coverHeight) {
		this.coverHeight = coverHeight;
	}

	public int getCoverWidth() {
		return coverWidth;
	}

	public void setCoverWidth(int coverWidth) {
		this.coverWidth = coverWidth;
	}

	public String getVideoCoverPath() {
		return videoCoverPath;
	}

	public void setVideoCoverPath(String videoCoverPath) {
		this.videoCoverPath = videoCoverPath;
	}

	public String getVideoCoverUrl() {
		return videoCoverUrl;
	}

	public void setVideoCoverUrl(String videoCoverUrl) {
		this.videoCoverUrl = videoCoverUrl;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public int getVideoSecond() {
		return videoSecond;
	}

	public void setVideoSecond(int videoSecond) {
		this.videoSecond = videoSecond;
	}

	public int getVideoSize() {
		return videoSize;
	}

	public void setVideoSize(int videoSize) {
		this.videoSize = videoSize;
	}

	public int getVideoTime() {
		return videoTime;
	}

	public void setVideoTime(int videoTime) {
		this.videoTime = videoTime;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds only ints and strings, with no special objects such
		// as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The sequence is int, int, string, string, int, string, int, int, int, string, int, and
		// createFromParcel reads it back in the same sequence. Swapping coverHeight and coverWidth
		// on one side only would silently exchange the two values. Putting an int where a string
		// is expected would misread everything after that point.
		dest.writeInt(coverHeight);
		dest.writeInt(coverWidth);
		dest.writeString(videoCoverPath);
		dest.writeString(videoCoverUrl);
		dest.writeInt(videoId);
		dest.writeString(videoPath);
		dest.writeInt(videoSecond);
		dest.writeInt(videoSize);
		dest.writeInt(videoTime);
		dest.writeString(videoUrl);
		dest.writeInt(id);
	}

	/**
	 * Parcelable requires a public static field named CREATOR, which Android uses to rebuild
	 * instances.
	 */
	public static final Parcelable.Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
		@Override
		public VideoInfo createFromParcel(Parcel source) {
			// Builds the object with the no-argument constructor and fills the private fields
			// directly. This works because the anonymous class is nested inside VideoInfo.
			VideoInfo item = new VideoInfo();
			item.coverHeight = source.readInt();
			item.coverWidth = source.readInt();
			item.videoCoverPath = source.readString();
			item.videoCoverUrl = source.readString();
			item.videoId = source.readInt();
			item.videoPath = source.readString();
			item.videoSecond = source.readInt();
			item.videoSize = source.readInt();
			item.videoTime = source.readInt();
			item.videoUrl = source.readString();
			item.id = source.readInt();
			return item;
		}

		@Override
		public VideoInfo[] newArray(int size) {
			// Returns an array of the requested size with every slot null, for code that unparcels
			// arrays of this type.
			return new VideoInfo[size];
		}
	};
}
