/*
 * Holds a practice voice's second and url as strings, and makes them Parcelable. The write and
 * read steps handle second and then url, in the same order on both sides.
 */
package com.mirotec.client.framework.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The voice of a practice; second comes as text.
 */
public class VoiceDataPractice implements Parcelable {
	/**
	 * second is a String here, unlike the int second in VoiceData, so callers must parse it before
	 * any numeric use.
	 */
	private String second;
	private String url;

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Both values are strings, so writing them in the other order would not fail. It would
		// silently swap second and url when the object is read back.
		dest.writeString(second);
		dest.writeString(url);
	}

	/**
	 * Parcelable requires this exact public static field name. createFromParcel fills the fields
	 * directly, in write order.
	 */
	public static final Parcelable.Creator<VoiceDataPractice> CREATOR = new Creator<VoiceDataPractice>() {
		@Override
		public VoiceDataPractice createFromParcel(Parcel source) {
			VoiceDataPractice item = new VoiceDataPractice();
			item.second = source.readString();
			item.url = source.readString();
			return item;
		}

		@Override
		public VoiceDataPractice[] newArray(int size) {
			return new VoiceDataPractice[size];
		}
	};
}
