/*
 * Carries one picture's values and can travel inside an Intent or Bundle as a Parcelable.
 * writeToParcel and CREATOR must handle the three fields in the same order (int canDownload, then
 * picturePath, then time), or the read side takes the wrong values.
 */
package com.mirotec.client.ui.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture of the picture browser.
 */
public class PictureBrowseItem implements Parcelable {
	private int canDownload;
	private String picturePath;
	private String time;

	public PictureBrowseItem() {
	}

	/**
	 * Leaves canDownload at 0 and time null.
	 */
	public PictureBrowseItem(String picturePath) {
		this.picturePath = picturePath;
	}

	public int getCanDownload() {
		return canDownload;
	}

	public void setCanDownload(int canDownload) {
		this.canDownload = canDownload;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(canDownload);
		dest.writeString(picturePath);
		dest.writeString(time);
	}

	public static final Parcelable.Creator<PictureBrowseItem> CREATOR = new Creator<PictureBrowseItem>() {
		@Override
		public PictureBrowseItem createFromParcel(Parcel source) {
			// Builds through the empty constructor, then assigns the private fields directly,
			// which the nested Creator is allowed to do; null Strings come back as null.
			PictureBrowseItem item = new PictureBrowseItem();
			item.canDownload = source.readInt();
			item.picturePath = source.readString();
			item.time = source.readString();
			return item;
		}

		@Override
		public PictureBrowseItem[] newArray(int size) {
			return new PictureBrowseItem[size];
		}
	};
}
