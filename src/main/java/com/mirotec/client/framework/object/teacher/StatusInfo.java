/*
 * Holds a status snapshot for the current user: int values such as faq, found, around and the app
 * practice, leave and exercises numbers, and strings for a notice, new class and tree items, a
 * class record, mission text and text forms of the app values. Each field has plain accessors,
 * except status_id and current_user_id, which each have two setter and getter pairs under
 * different names that reach the same field.
 */
package com.mirotec.client.framework.object.teacher;

public class StatusInfo {
	
	/**
	 * status_id starts at 0 explicitly, the same as the int default, so an unset status reads 0
	 * through either getter.
	 */
	private int status_id = 0, current_user_id, faq, found, around, appPractice, appLeave,
		app_exercises;
	private String notice, newClassFeed, newClassFc, newTreeFeed, newTreeFc, newClassRecord, appPracticeStr,
		appLeaveStr, missionMsg, app_exercises_str;
	
	/**
	 * setStatusId and setStatus_id write the same field, so whichever a caller uses, both
	 * getStatusId and getStatus_id see the value.
	 */
	public void setStatusId(int id){
		status_id = id;
	}
	
	public int getStatusId(){
		return status_id;
	}
	
	/**
	 * The same holds for current_user_id: setCurrentUserId and setCurrent_user_id share one field.
	 */
	public void setCurrentUserId(int id){
		current_user_id = id;
	}
	
	public int getCurrentUserId(){
		return current_user_id;
	}

	public int getStatus_id() {
		return status_id;
	}

	public void setStatus_id(int status_id) {
		this.status_id = status_id;
	}

	public int getCurrent_user_id() {
		return current_user_id;
	}

	public void setCurrent_user_id(int current_user_id) {
		this.current_user_id = current_user_id;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getNewClassFeed() {
		return newClassFeed;
	}

	public void setNewClassFeed(String newClassFeed) {
		this.newClassFeed = newClassFeed;
	}

	public String getNewClassFc() {
		return newClassFc;
	}

	public void setNewClassFc(String newClassFc) {
		this.newClassFc = newClassFc;
	}

	public String getNewTreeFeed() {
		return newTreeFeed;
	}

	public void setNewTreeFeed(String newTreeFeed) {
		this.newTreeFeed = newTreeFeed;
	}

	public String getNewTreeFc() {
		return newTreeFc;
	}

	public void setNewTreeFc(String newTreeFc) {
		this.newTreeFc = newTreeFc;
	}

	public int getFound() {
		return found;
	}

	public void setFound(int found) {
		this.found = found;
	}

	public int getFaq() {
		return faq;
	}

	public void setFaq(int faq) {
		this.faq = faq;
	}

	public String getNewClassRecord() {
		return newClassRecord;
	}

	public void setNewClassRecord(String newClassRecord) {
		this.newClassRecord = newClassRecord;
	}

	public int getAround() {
		return around;
	}

	public void setAround(int around) {
		this.around = around;
	}

	/**
	 * Each int app value has a string partner, such as appPractice and appPracticeStr; nothing
	 * here keeps a pair in step.
	 */
	public int getAppPractice() {
		return appPractice;
	}

	public void setAppPractice(int appPractice) {
		this.appPractice = appPractice;
	}

	public int getAppLeave() {
		return appLeave;
	}

	public void setAppLeave(int appLeave) {
		this.appLeave = appLeave;
	}

	public String getAppLeaveStr() {
		return appLeaveStr;
	}

	public void setAppLeaveStr(String appLeaveStr) {
		this.appLeaveStr = appLeaveStr;
	}

	public String getAppPracticeStr() {
		return appPracticeStr;
	}

	public void setAppPracticeStr(String appPracticeStr) {
		this.appPracticeStr = appPracticeStr;
	}

	public String getMissionMsg() {
		return missionMsg;
	}

	public void setMissionMsg(String missionMsg) {
		this.missionMsg = missionMsg;
	}

	public int getApp_exercises() {
		return app_exercises;
	}

	public void setApp_exercises(int app_exercises) {
		this.app_exercises = app_exercises;
	}

	public String getApp_exercises_str() {
		return app_exercises_str;
	}

	public void setApp_exercises_str(String app_exercises_str) {
		this.app_exercises_str = app_exercises_str;
	}

}
