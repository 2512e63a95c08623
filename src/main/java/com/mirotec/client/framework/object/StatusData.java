/*
 * Holds one status result: changed and found ints, lists of notices, new class feeds and class
 * records, two nested objects, several ints, a message string, and maps of unread counts keyed by
 * id strings. Only the setters fill it. toString prints changed and found, and adds notice and
 * new_class_feed only when both lists are present.
 */
package com.mirotec.client.framework.object;

import java.util.List;
import java.util.Map;

public class StatusData {
	private int changed;
	private int found;
	public int getChanged() {
		return changed;
	}
	public void setChanged(int changed) {
		this.changed = changed;
	}
	public int getFound() {
		return found;
	}
	public void setFound(int found) {
		this.found = found;
	}
	private List<NoticeData> notice;
	public List<NoticeData> getNotice() {
		return notice;
	}
	public void setNotice(List<NoticeData> notice) {
		this.notice = notice;
	}
	private List<NewClassFeedData> new_class_feed;
	private NewClassFCData new_class_fc;
	private NewTreeFCData new_tree_fc;
	private int faq;
	private List<NewClassRecord> new_class_record;
	private int around;
	/**k:class_id v:
	 * 					key:class_type(0:作业,1:考试)
	 * 					value:未读数量
	 * */
	private Map<String,Map<String,Integer>> app_practice;
	/**k:children_id v:未读数量*/
	private Map<String,Integer> app_leave;
	private Map<String,Integer> app_exercises;
	/**
	 * Has the same two-level String-keyed shape as app_practice; readers need to null-check the
	 * outer map and each inner map they fetch.
	 */
	private Map<String,Map<String,Integer>> app_nleave;
	public int getFaq() {
		return faq;
	}
	public void setFaq(int faq) {
		this.faq = faq;
	}
	public List<NewClassRecord> getNew_class_record() {
		return new_class_record;
	}
	public void setNew_class_record(List<NewClassRecord> new_class_record) {
		this.new_class_record = new_class_record;
	}
	public int getAround() {
		return around;
	}
	public void setAround(int around) {
		this.around = around;
	}
	private String mission_msg;
	/**
	 * Both the outer and inner maps use String keys, so looking up with an Integer id, such as
	 * get(5) instead of get("5"), finds nothing and returns null.
	 */
	public Map<String,Map<String,Integer>> getApp_practice() {
		return app_practice;
	}
	public void setApp_practice(Map<String,Map<String,Integer>> app_practice) {
		this.app_practice = app_practice;
	}
	public Map<String,Integer> getApp_leave() {
		return app_leave;
	}
	public void setApp_leave(Map<String,Integer> app_leave) {
		this.app_leave = app_leave;
	}
	public String getMission_msg() {
		return mission_msg;
	}
	public void setMission_msg(String mission_msg) {
		this.mission_msg = mission_msg;
	}
	
	/**
	 * Example: with changed 2 and found 1, notice set but new_class_feed null gives "[changed:2]
	 * [found:1]", because the long form needs both lists to be non-null; the remaining fields
	 * never appear in the output.
	 */
	@Override
	public String toString(){
		if(notice != null && new_class_feed != null){
			return "[changed:"+changed+"]  [found:"+found+"] [notice:"+notice.toString()+"]  "
				+"[new_class_feed:"+new_class_feed.toString()+"] ";
		}
		return "[changed:"+changed+"]  [found:"+found+"]";
	}
	public List<NewClassFeedData> getNew_class_feed() {
		return new_class_feed;
	}
	public void setNew_class_feed(List<NewClassFeedData> new_class_feed) {
		this.new_class_feed = new_class_feed;
	}
	public NewClassFCData getNew_class_fc() {
		return new_class_fc;
	}
	public void setNew_class_fc(NewClassFCData new_class_fc) {
		this.new_class_fc = new_class_fc;
	}
	public NewTreeFCData getNew_tree_fc() {
		return new_tree_fc;
	}
	public void setNew_tree_fc(NewTreeFCData new_tree_fc) {
		this.new_tree_fc = new_tree_fc;
	}
	/**key 为kid value为未读数量*/
	public Map<String,Integer> getApp_exercises() {
		return app_exercises;
	}
	public void setApp_exercises(Map<String,Integer> app_exercises) {
		this.app_exercises = app_exercises;
	}
	public Map<String,Map<String,Integer>> getApp_nleave() {
		return app_nleave;
	}
	public void setApp_nleave(Map<String,Map<String,Integer>> app_nleave) {
		this.app_nleave = app_nleave;
	}
	
}
