/*
 * Holds one contact's profile strings and several id lists, and answers name questions from those
 * lists. Class and parent ids are lists whose first entry serves as the default, with 0 returned
 * when the list is empty. Names line up with childIds by index, so getNameForChild picks the name
 * at the matching position. loadMemberIds fills childIdSet from the database, and ContactRegistry
 * reads that set when it filters by child.
 */
package com.mirotec.client.framework.im.immanager;

import android.content.Context;

import com.mirotec.client.database.im.DBHelper;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 联系人信息
 * 包含id信息和联系人的姓名，头像等信息
 */
public class ContactInfo2 {

	int userId;
	String photo;
	String name;
	String nickname;
	String avatar;
	String relation;
	boolean online;
	ArrayList<Integer> classIds = new ArrayList<Integer>();
	ArrayList<Integer> parentIds = new ArrayList<Integer>();
	/**
	 * 姓名列表，按下标与childIds对应
	 * */
	ArrayList<String> names = new ArrayList<String>();
	/**
	 * 孩子的id
	 * */
	ArrayList<Integer> childIds = new ArrayList<Integer>();

	/**
	 * 根据childIds从数据库加载的所有孩子id
	 * */
	HashSet<Integer> childIdSet = new HashSet<Integer>();
	String subject;

	/**
	 * Returns the first class id added, or 0 when none was added, so a real id of 0 cannot be told
	 * apart from no class.
	 */
	public int getClassId() {
		if (classIds.size() != 0)
			return classIds.get(0);
		return 0;
	}

	public void addClassId(int classId) {
		this.classIds.add(classId);
	}

	/**
	 * Mirrors getClassId for parentIds: the first id added, or 0 when the list is empty.
	 */
	public int getParentId() {
		if (parentIds.size() > 0)
			return parentIds.get(0);
		return 0;
	}

	public void addParentId(int parentId) {
		this.parentIds.add(parentId);
	};

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Returns "" rather than null when no name was added.
	 */
	public String getFirstName() {
		if (names.size() == 0) {
			return "";
		} else {
			return names.get(0);
		}
	}

	/**
	 * Scans childIds for childId and returns the name at that index, provided names is long
	 * enough; otherwise it falls back to the first name. Example: childIds [5,7] with names
	 * ["A","B"] gives "B" for 7 and "A" for 9. With names ["A"] only, 7 still matches at index 1,
	 * but since names has one entry it returns "A".
	 */
	public String getNameForChild(int childId) {
		if (names.size() != 0) {
			for (int i = 0; i < childIds.size(); i++) {
				if (childId == childIds.get(i) && names.size() > i) {
					return names.get(i);
				}
			}
			return names.get(0);
		}
		return "";
	}

	public void addName(String name) {
		names.add(name);
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Joins the first name, the connecting character and the subject; string concatenation renders
	 * a null subject as the text null.
	 */
	public String getFirstNameWithSubject() {
		return getFirstName() + "的" + getSubject();
	}

	/**
	 * Same form as getFirstNameWithSubject, but the name comes from getNameForChild, so its
	 * fallback rules apply.
	 */
	public String getNameForChildWithSubject(int childId) {
		return getNameForChild(childId) + "的" + getSubject();
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	/**
	 * Passes childIds to the database lookup and adds the result into childIdSet. It only ever
	 * adds, so repeated calls accumulate, with the set removing duplicates. Until this runs the
	 * set is empty, and ContactRegistry.isChildInGroup returns false for this contact.
	 */
	public void loadMemberIds(Context context) {
		childIdSet.addAll(DBHelper.getAllChildsByClassIds(childIds, context));
	}

	public void addChildId(int childId) {
		childIds.add(childId);
	}

}
