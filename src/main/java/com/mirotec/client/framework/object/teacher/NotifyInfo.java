/*
 * Holds one notice sent from a school: who sent it (type, id, logo, name), its words, time
 * strings, label and type name, optional voice and pictures, plus a separate user's id, name,
 * head, sex and mobile, and a video id. All members are plain accessors with no checks, so unset
 * ints read 0 and unset objects read null.
 */
package com.mirotec.client.framework.object.teacher;

import java.util.List;

public class NotifyInfo {
	private int notify_id, notify_school_id, notify_from_type,
	notify_from_id, notify_voice_id, videoId,userId,userSex;
	private String notify_from_logo, notify_from_name,
	notify_words, notify_time, notify_time_str, notify_type_name,
	notify_label, notify_picture_ids, userName,userHead,userMobile;
	/**
	 * Voice and notify_voice_id are stored separately and nothing here keeps them in step, so
	 * setting one does not update the other.
	 */
	private VoiceInfo voice;
	/**
	 * Pictures and notify_picture_ids are likewise independent: the id string is kept as given and
	 * is not split into this list.
	 */
	private List<PictureInfo> pictures;
	
	public void setNotify_id(int id){
		notify_id = id;
	}
	
	public int getNotify_id(){
		return notify_id;
	}
	
	public void setNotify_school_id(int schoolId){
		notify_school_id = schoolId;
	}
	
	public int getNotify_school_id(){
		return notify_school_id;
	}
	
	public void setNotify_from_type(int type){
		notify_from_type = type;
	}
	
	public int getNotify_from_type(){
		return notify_from_type;
	}
	
	public void setNotify_from_id(int id){
		notify_from_id = id;
	}
	
	public int getNotify_from_id(){
		return notify_from_id;
	}
	
	public void setNotify_from_logo(String logo){
		notify_from_logo = logo;
	}
	
	public String getNotify_from_logo(){
		return notify_from_logo;
	}
	
	public void setNotify_from_name(String name){
		notify_from_name = name;
	}
	
	public String getNotify_from_name(){
		return notify_from_name;
	}
	
	public void setNotify_words(String words){
		notify_words = words;
	}
	
	public String getNotify_words(){
		return notify_words;
	}
	
	public void setNotify_time(String time){
		notify_time = time;
	}
	
	public String getNotify_time(){
		return notify_time;
	}
	
	public void setNotify_time_str(String time){
		notify_time_str = time;
	}
	
	public String getNotify_time_str(){
		return notify_time_str;
	}
	
	public void setNotify_voice_id(int id){
		notify_voice_id = id;
	}
	
	public int getNotify_voice_id(){
		return notify_voice_id;
	}
	
	public void setNotify_type_name(String typeName){
		notify_type_name = typeName;
	}
	
	public String getNotify_type_name(){
		return notify_type_name;
	}
	
	public void setNotify_label(String label){
		notify_label = label;
	}
	
	public String getNotify_label(){
		return notify_label;
	}
	
	public void setNotify_picture_ids(String ids){
		notify_picture_ids = ids;
	}
	
	public String getNotify_picture_ids(){
		return notify_picture_ids;
	}

	public VoiceInfo getVoice() {
		return voice;
	}

	public void setVoice(VoiceInfo voice) {
		this.voice = voice;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes a caller makes through it show up in
	 * this object; it is null until setPictures runs.
	 */
	public List<PictureInfo> getPictures() {
		return pictures;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list are seen here.
	 */
	public void setPictures(List<PictureInfo> pictures) {
		this.pictures = pictures;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public int getUserSex() {
		return userSex;
	}

	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}
	
}
