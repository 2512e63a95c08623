/*
 * Describes one album entry with a comment, submitter details, time strings, an edit flag and ids,
 * and lets Android pass it between components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel form a pair: the writer emits the comment, submitter time, submitter
 * name and edit flag, and the reader pulls them back in that same order. Fields outside those four
 * are not written, so a copy rebuilt from a Parcel has them at 0 or null. The getters and setters
 * are plain field access.
 */
package com.mirotec.client.framework.object.family;

import android.os.Parcel;
import android.os.Parcelable;

public class TreeAlbumInfo implements Parcelable {
	private int treealbum_id;
	private int treealbum_child_id;
	private String treealbum_comment;
	private String treealbum_submiter_time;
	private String treealbum_mark;
	private String treealbum_submiter_name;
	private String treealbum_submiter_nick;
	private String treealbum_submiter_logo;
	private String treealbum_submiter_title;
	private String treealbum_submiter_mobile;
	private int treealbum_submiter_id;
	private int treealbum_submiter_sex;
	/**
	 * treealbum_can_edit is an int flag, and it is the one int field that crosses a Parcel.
	 */
	private int treealbum_can_edit;
	private String treealbum_time_str;
	private int treealbum_image_id;
	
	/**
	 * Android calls this factory to rebuild instances; newArray only allocates an array of nulls
	 * of the requested size, so a size of 3 gives three empty slots.
	 */
	public static final Creator<TreeAlbumInfo> CREATOR = new Creator<TreeAlbumInfo>() {
		public TreeAlbumInfo[] newArray(int size) {
			return new TreeAlbumInfo[size];
		}

		// Starts from a default instance, then reads three strings and one int. Parcel data
		// carries no field names, so this order must match writeToParcel exactly, or values land
		// in the wrong fields.
		public TreeAlbumInfo createFromParcel(Parcel in) {
			TreeAlbumInfo tree = new TreeAlbumInfo();
			tree.treealbum_comment = in.readString();
			tree.treealbum_submiter_time = in.readString();
			tree.treealbum_submiter_name = in.readString();
			tree.treealbum_can_edit = in.readInt();
			return tree;
		}
	};
	public int getTreealbum_id() {
		return treealbum_id;
	}
	public void setTreealbum_id(int treealbum_id) {
		this.treealbum_id = treealbum_id;
	}
	public int getTreealbum_child_id() {
		return treealbum_child_id;
	}
	public void setTreealbum_child_id(int treealbum_child_id) {
		this.treealbum_child_id = treealbum_child_id;
	}
	public String getTreealbum_comment() {
		return treealbum_comment;
	}
	public void setTreealbum_comment(String treealbum_comment) {
		this.treealbum_comment = treealbum_comment;
	}
	public String getTreealbum_submiter_time() {
		return treealbum_submiter_time;
	}
	public void setTreealbum_submiter_time(String treealbum_submiter_time) {
		this.treealbum_submiter_time = treealbum_submiter_time;
	}
	public String getTreealbum_mark() {
		return treealbum_mark;
	}
	public void setTreealbum_mark(String treealbum_mark) {
		this.treealbum_mark = treealbum_mark;
	}
	public String getTreealbum_submiter_name() {
		return treealbum_submiter_name;
	}
	public void setTreealbum_submiter_name(String treealbum_submiter_name) {
		this.treealbum_submiter_name = treealbum_submiter_name;
	}
	public String getTreealbum_submiter_nick() {
		return treealbum_submiter_nick;
	}
	public void setTreealbum_submiter_nick(String treealbum_submiter_nick) {
		this.treealbum_submiter_nick = treealbum_submiter_nick;
	}
	public String getTreealbum_submiter_logo() {
		return treealbum_submiter_logo;
	}
	public void setTreealbum_submiter_logo(String treealbum_submiter_logo) {
		this.treealbum_submiter_logo = treealbum_submiter_logo;
	}
	public String getTreealbum_submiter_title() {
		return treealbum_submiter_title;
	}
	public void setTreealbum_submiter_title(String treealbum_submiter_title) {
		this.treealbum_submiter_title = treealbum_submiter_title;
	}
	public String getTreealbum_time_str() {
		return treealbum_time_str;
	}
	public void setTreealbum_time_str(String treealbum_time_str) {
		this.treealbum_time_str = treealbum_time_str;
	}
	public String getTreealbum_submiter_mobile() {
		return treealbum_submiter_mobile;
	}
	public void setTreealbum_submiter_mobile(String treealbum_submiter_mobile) {
		this.treealbum_submiter_mobile = treealbum_submiter_mobile;
	}
	public int getTreealbum_image_id() {
		return treealbum_image_id;
	}
	public void setTreealbum_image_id(int treealbum_image_id) {
		this.treealbum_image_id = treealbum_image_id;
	}
	public int getTreealbum_submiter_id() {
		return treealbum_submiter_id;
	}
	public void setTreealbum_submiter_id(int treealbum_submiter_id) {
		this.treealbum_submiter_id = treealbum_submiter_id;
	}
	public int getTreealbum_submiter_sex() {
		return treealbum_submiter_sex;
	}
	public void setTreealbum_submiter_sex(int treealbum_submiter_sex) {
		this.treealbum_submiter_sex = treealbum_submiter_sex;
	}
	public int getTreealbum_can_edit() {
		return treealbum_can_edit;
	}
	public void setTreealbum_can_edit(int treealbum_can_edit) {
		this.treealbum_can_edit = treealbum_can_edit;
	}
	/**
	 * Returns 0 because nothing written to the Parcel is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Writes the four parcelled fields and ignores flags. Adding a field means adding a write here
	 * and a read at the same position in createFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(treealbum_comment);
		dest.writeString(treealbum_submiter_time);
		dest.writeString(treealbum_submiter_name);
		dest.writeInt(treealbum_can_edit);
	}
	
}
