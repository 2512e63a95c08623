/*
 * Describes one picture by id, pixel width and height, small, middle and big URLs and a submit
 * time, and can be passed between Android components as a Parcelable. writeToParcel and CREATOR
 * write and read the seven fields in one fixed order, and equals and hashCode cover the same seven
 * fields.
 */
package com.mirotec.client.framework.object.teacher;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class PictureInfo implements Parcelable {

	private int picture_id, picture_width, picture_height;
	private String picture_small_url, picture_middle_url, picture_big_url, picture_submit_time;

	public int getPicture_id() {
		return picture_id;
	}

	public void setPicture_id(int picture_id) {
		this.picture_id = picture_id;
	}

	public String getPicture_small_url() {
		return picture_small_url;
	}

	public void setPicture_small_url(String picture_small_url) {
		this.picture_small_url = picture_small_url;
	}

	public String getPicture_middle_url() {
		return picture_middle_url;
	}

	public void setPicture_middle_url(String picture_middle_url) {
		this.picture_middle_url = picture_middle_url;
	}

	public String getPicture_big_url() {
		return picture_big_url;
	}

	public void setPicture_big_url(String picture_big_url) {
		this.picture_big_url = picture_big_url;
	}

	public int getPicture_width() {
		return picture_width;
	}

	public void setPicture_width(int picture_width) {
		this.picture_width = picture_width;
	}

	public int getPicture_height() {
		return picture_height;
	}

	public void setPicture_height(int picture_height) {
		this.picture_height = picture_height;
	}

	public String getPicture_submit_time() {
		return picture_submit_time;
	}

	public void setPicture_submit_time(String picture_submit_time) {
		this.picture_submit_time = picture_submit_time;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(picture_id);
		parcel.writeString(picture_small_url);
		parcel.writeString(picture_middle_url);
		parcel.writeString(picture_big_url);
		parcel.writeInt(picture_width);
		parcel.writeInt(picture_height);
		parcel.writeString(picture_submit_time);
	}
	
	/**
	 * Android looks up this public static final field named CREATOR to rebuild the object, so its
	 * name and modifiers must stay.
	 */
	public static final Creator<PictureInfo> CREATOR = new Creator<PictureInfo>() {
		  
		  @Override
		  public PictureInfo[] newArray(int size) {
		   return new PictureInfo[size];
		  }
		  
		  @Override
		  public PictureInfo createFromParcel(Parcel parcel) {
		   // Fields are assigned directly after the no-argument constructor, in the order
		   // writeToParcel wrote them.
		   PictureInfo info = new PictureInfo();
		   info.picture_id = parcel.readInt();
		   info.picture_small_url = parcel.readString();
		   info.picture_middle_url = parcel.readString();
		   info.picture_big_url = parcel.readString();
		   info.picture_width = parcel.readInt();
		   info.picture_height = parcel.readInt();
		   info.picture_submit_time = parcel.readString();
		   return info;
		  }
		 };
		 
		 @Override
		public boolean equals(Object obj){
			// instanceof is false for null, so equals(null) returns false without a cast.
			if(!(obj instanceof PictureInfo)){
				return false;
			} else {
				PictureInfo info1 = (PictureInfo) obj;
				return new EqualsBuilder()
				.append( picture_width,	info1.picture_width)
				.append( picture_middle_url, info1.picture_middle_url )
				.append( picture_submit_time, info1.picture_submit_time)
				.append( picture_small_url, info1.picture_small_url)	
				.append( picture_id, info1.picture_id ).append( picture_height, info1.picture_height)
				.append( picture_big_url, info1.picture_big_url)
				.isEquals();
			}
		}

		@Override
		public int hashCode(){
			return new HashCodeBuilder()
			.append( picture_width )
			.append( picture_middle_url )
			.append( picture_submit_time )
			.append( picture_small_url )
			.append( picture_id ).append( picture_height )
			.append( picture_big_url )
			.toHashCode();
		}

}
