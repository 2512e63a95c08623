package com.mirotec.client.ui.object;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.mirotec.client.framework.object.Badge;

/**
 * All flags start false. The SparseIntArray fields and the nested SparseArray fields start empty,
 * so their getters return non-null unless a setter passes null.
 */
public class NotificationAlertData {
	private boolean hasFound;
	private boolean hasNewTreeFeed;
	private boolean hasNewClassFeed;
	private boolean hasNewTreeFc;
	private boolean hasNewClassFc;
	private boolean hasNewFaq;
	/**
	 * Each getter hands back the live array, so callers that put or clear entries change this
	 * object directly.
	 */
	private SparseIntArray classZoneFeedArray = new SparseIntArray();
	private SparseIntArray childNoticeArray = new SparseIntArray();
	private SparseIntArray schoolNoticeArray = new SparseIntArray();
	private SparseIntArray homeBookArray = new SparseIntArray();
	private SparseIntArray leaveArray = new SparseIntArray();
	/**
	 * These are two-level maps. The outer key selects an inner SparseIntArray, and get returns
	 * null for a missing outer key, so the inner array must be put before its keys can be set.
	 */
	private SparseArray<SparseIntArray> nleaveArray = new SparseArray<SparseIntArray>();
	private SparseArray<SparseIntArray> practiceArray = new SparseArray<SparseIntArray>();
	private SparseIntArray exercisesArray = new SparseIntArray();
	
	/**
	 * Unlike the arrays above, these two are not initialised and stay null until their setters are
	 * called.
	 */
	private SparseArray<Badge> classZoneArray;
	private SparseArray<Badge> treeHouseArray;
	
	public boolean isHasFound() {
		return hasFound;
	}
	public void setHasFound(boolean hasFound) {
		this.hasFound = hasFound;
	}
	public boolean isHasNewTreeFeed() {
		return hasNewTreeFeed;
	}
	public void setHasNewTreeFeed(boolean hasNewTreeFeed) {
		this.hasNewTreeFeed = hasNewTreeFeed;
	}
	public boolean isHasNewClassFeed() {
		return hasNewClassFeed;
	}
	public void setHasNewClassFeed(boolean hasNewClassFeed) {
		this.hasNewClassFeed = hasNewClassFeed;
	}
	public boolean isHasNewTreeFc() {
		return hasNewTreeFc;
	}
	public void setHasNewTreeFc(boolean hasNewTreeFc) {
		this.hasNewTreeFc = hasNewTreeFc;
	}
	public boolean isHasNewClassFc() {
		return hasNewClassFc;
	}
	public void setHasNewClassFc(boolean hasNewClassFc) {
		this.hasNewClassFc = hasNewClassFc;
	}
	
	public SparseIntArray getChildNoticeArray() {
		return childNoticeArray;
	}
	public void setChildNoticeArray(SparseIntArray childNoticeArray) {
		this.childNoticeArray = childNoticeArray;
	}
	
	public SparseIntArray getSchoolNoticeArray() {
		return schoolNoticeArray;
	}
	public void setSchoolNoticeArray(SparseIntArray schoolNoticeArray) {
		this.schoolNoticeArray = schoolNoticeArray;
	}
	public SparseArray<Badge> getClassZoneArray() {
		return classZoneArray;
	}
	public void setClassZoneArray(SparseArray<Badge> classZoneArray) {
		this.classZoneArray = classZoneArray;
	}
	public SparseArray<Badge> getTreeHouseArray() {
		return treeHouseArray;
	}
	public void setTreeHouseArray(SparseArray<Badge> treeHouseArray) {
		this.treeHouseArray = treeHouseArray;
	}
	public boolean isHasNewFaq() {
		return hasNewFaq;
	}
	public void setHasNewFaq(boolean hasNewFaq) {
		this.hasNewFaq = hasNewFaq;
	}
	public SparseIntArray getHomeBookArray() {
		return homeBookArray;
	}
	public void setHomeBookArray(SparseIntArray homeBookArray) {
		this.homeBookArray = homeBookArray;
	}

	public SparseIntArray getClassZoneFeedArray() {
		return classZoneFeedArray;
	}

	public void setClassZoneFeedArray(SparseIntArray classZoneFeedArray) {
		this.classZoneFeedArray = classZoneFeedArray;
	}
	public SparseIntArray getLeaveArray() {
		return leaveArray;
	}
	public void setLeaveArray(SparseIntArray leaveArray) {
		this.leaveArray = leaveArray;
	}
	public SparseArray<SparseIntArray> getPracticeArray() {
		return practiceArray;
	}
	public void setPracticeArray(SparseArray<SparseIntArray> practiceArray) {
		this.practiceArray = practiceArray;
	}
	public SparseIntArray getExercisesArray() {
		return exercisesArray;
	}
	public void setExercisesArray(SparseIntArray exercisesArray) {
		this.exercisesArray = exercisesArray;
	}
	public SparseArray<SparseIntArray> getNleaveArray() {
		return nleaveArray;
	}
	public void setNleaveArray(SparseArray<SparseIntArray> nleaveArray) {
		this.nleaveArray = nleaveArray;
	}
}
