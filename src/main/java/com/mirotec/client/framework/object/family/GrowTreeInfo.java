package com.mirotec.client.framework.object.family;

import com.mirotec.client.framework.object.CommentInfo;
import com.mirotec.client.framework.object.FavoriteInfo;

import java.util.List;

/**
 * Holds one entry posted for a child: submitter id, logo, relation and name, two time strings, a
 * mark, a comment, image and voice references, an edit value, lists of favorites and comments, and
 * a position with longitude and latitude. Every field has a plain getter and setter that store and
 * return values as given. Nothing derives one field from another, so related values such as the
 * two time strings or the location strings can drift apart if they are set separately.
 */
public class GrowTreeInfo {
	private int growtree_id;
	private int growtree_child_id;
	private int growtree_submiter_id;
	private String growtree_submiter_logo;
	private String growtree_submiter_relation;
	/**
	 * growtree_time_ago and growtree_submiter_time are independent strings. Changing one does not
	 * update the other.
	 */
	private String growtree_time_ago;
	private String growtree_submiter_time;
	private String growtree_mark;
	/**
	 * A single string, separate from commentInfoList. Neither is derived from the other.
	 */
	private String growtree_comment;
	/**
	 * A String, while growtree_voice_id is an int that reads 0 until set.
	 */
	private String growtree_image_id;
	/**
	 * An int rather than a boolean. No values are checked here, and it reads 0 until set.
	 */
	private int growtree_can_edit;
	private int growtree_voice_id;
	/**
	 * Both lists are null until their setters run and are held by reference, so the getters return
	 * the caller's own list and edits to it show here.
	 */
	private List<FavoriteInfo> favInfoList;
	private List<CommentInfo> commentInfoList;

	/**
	 * Declared apart from the other submitter fields but handled like them, with a plain getter
	 * and setter.
	 */
	private String growtree_submiter_name;
	/**
	 * Stored independently of longitude and latitude. Nothing here derives one from the others.
	 */
	private String position;
	/**
	 * Longitude and latitude are strings, so numeric use needs parsing, and nothing here checks
	 * that they parse or lie in range.
	 */
	private String longitude;
	private String latitude;

	public int getGrowtree_id() {
		return growtree_id;
	}

	public void setGrowtree_id(int growtree_id) {
		this.growtree_id = growtree_id;
	}

	public int getGrowtree_child_id() {
		return growtree_child_id;
	}

	public void setGrowtree_child_id(int growtree_child_id) {
		this.growtree_child_id = growtree_child_id;
	}

	public int getGrowtree_submiter_id() {
		return growtree_submiter_id;
	}

	public void setGrowtree_submiter_id(int growtree_submiter_id) {
		this.growtree_submiter_id = growtree_submiter_id;
	}

	public String getGrowtree_submiter_logo() {
		return growtree_submiter_logo;
	}

	public void setGrowtree_submiter_logo(String growtree_submiter_logo) {
		this.growtree_submiter_logo = growtree_submiter_logo;
	}

	public String getGrowtree_submiter_relation() {
		return growtree_submiter_relation;
	}

	public void setGrowtree_submiter_relation(String growtree_submiter_relation) {
		this.growtree_submiter_relation = growtree_submiter_relation;
	}

	public String getGrowtree_time_ago() {
		return growtree_time_ago;
	}

	public void setGrowtree_time_ago(String growtree_time_ago) {
		this.growtree_time_ago = growtree_time_ago;
	}

	public String getGrowtree_submiter_time() {
		return growtree_submiter_time;
	}

	public void setGrowtree_submiter_time(String growtree_submiter_time) {
		this.growtree_submiter_time = growtree_submiter_time;
	}

	public String getGrowtree_mark() {
		return growtree_mark;
	}

	public void setGrowtree_mark(String growtree_mark) {
		this.growtree_mark = growtree_mark;
	}

	public String getGrowtree_comment() {
		return growtree_comment;
	}

	public void setGrowtree_comment(String growtree_comment) {
		this.growtree_comment = growtree_comment;
	}

	public String getGrowtree_image_id() {
		return growtree_image_id;
	}

	public void setGrowtree_image_id(String growtree_image_id) {
		this.growtree_image_id = growtree_image_id;
	}

	public int getGrowtree_voice_id() {
		return growtree_voice_id;
	}

	public void setGrowtree_voice_id(int growtree_voice_id) {
		this.growtree_voice_id = growtree_voice_id;
	}

	public int getGrowtree_can_edit() {
		return growtree_can_edit;
	}

	public void setGrowtree_can_edit(int growtree_can_edit) {
		this.growtree_can_edit = growtree_can_edit;
	}

	public String getGrowtree_submiter_name() {
		return growtree_submiter_name;
	}

	public void setGrowtree_submiter_name(String growtree_submiter_name) {
		this.growtree_submiter_name = growtree_submiter_name;
	}

	public List<FavoriteInfo> getFavInfoList() {
		return favInfoList;
	}

	public void setFavInfoList(List<FavoriteInfo> favInfoList) {
		this.favInfoList = favInfoList;
	}

	public List<CommentInfo> getCommentInfoList() {
		return commentInfoList;
	}

	public void setCommentInfoList(List<CommentInfo> commentInfoList) {
		this.commentInfoList = commentInfoList;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
}
