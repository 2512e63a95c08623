/*
 * A picture record that can be passed between Android components as a Parcel. writeToParcel writes
 * the seven fields in a fixed order: big, height, id, middle, small, time, width. CREATOR's
 * createFromParcel reads them back in exactly that order. The two methods must change together:
 * adding, removing or reordering a field in only one would make later reads pick up the wrong
 * values or types.
 */
package com.mirotec.client.framework.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture as the server sends it: id, the three sizes, width, height and time.
 */
public class PictureData implements Parcelable {
	private String big;
	private int height;
	private int id;
	private String middle;
	private String small;
	private String time;
	private int width;

	public String getBig() {
		return big;
	}

	public void setBig(String big) {
		this.big = big;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMiddle() {
		return middle;
	}

	public void setMiddle(String middle) {
		this.middle = middle;
	}

	public String getSmall() {
		return small;
	}

	public void setSmall(String small) {
		this.small = small;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(big);
		dest.writeInt(height);
		dest.writeInt(id);
		dest.writeString(middle);
		dest.writeString(small);
		dest.writeString(time);
		dest.writeInt(width);
	}

	/**
	 * Android finds this through its required name CREATOR, which must be public static final.
	 */
	public static final Parcelable.Creator<PictureData> CREATOR = new Creator<PictureData>() {
		@Override
		public PictureData createFromParcel(Parcel source) {
			// Uses the no-arg constructor and then assigns the private fields directly, in the
			// same order writeToParcel wrote them.
			PictureData item = new PictureData();
			item.big = source.readString();
			item.height = source.readInt();
			item.id = source.readInt();
			item.middle = source.readString();
			item.small = source.readString();
			item.time = source.readString();
			item.width = source.readInt();
			return item;
		}

		@Override
		public PictureData[] newArray(int size) {
			// Returns an array of nulls of the given size, for the framework to fill.
			return new PictureData[size];
		}
	};
}
