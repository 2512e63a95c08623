/*
 * Keeps process-wide static caches of teachers, parents, class infos and chat groups, plus a set
 * of blocked user ids. Lookups are keyed by id, and a boolean or a type argument chooses the map.
 * init must run first: it stores the application context, clears the four maps and reloads them
 * from the database. blockedIds is not touched by init. Missing entries yield "", null or 0
 * depending on the method, and the current user's own fields are read fresh from FamilyDatabase on
 * each call.
 */
package com.mirotec.client.framework.im.immanager;

import android.content.Context;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.FamilyDatabase;
import com.mirotec.client.database.im.DBHelper;
import com.mirotec.client.database.im.MuteContact;
import com.mirotec.client.framework.object.teacher.ChatGroupInfo;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.ui.util.Logger;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 联系人注册
 * 
 * 缓存老师、家长、班级和群组的信息，并提供按id查询的方法
 */
public class ContactRegistry {

	/**
	 * Public and mutable, so any caller can change the shared cache; init clears and refills both
	 * maps.
	 */
	public static HashMap<Integer, ContactInfo2> teachers = new HashMap<Integer, ContactInfo2>();
	public static HashMap<Integer, ContactInfo2> parents = new HashMap<Integer, ContactInfo2>();

	private static HashMap<Integer, ClassInfo> classInfos = new HashMap<Integer, ClassInfo>();

	/**
	 * type == 23 时使用classInfos，否则使用chatGroupInfos
	 * */
	private static HashMap<Integer, ChatGroupInfo> chatGroupInfos = new HashMap<Integer, ChatGroupInfo>();
	/**
	 * Null until init runs; getMyPhoto, getMyUserId and getMyName return their defaults while it
	 * is null.
	 */
	private static Context appContext;

	/**
	 * Not cleared by init, so blocked ids survive a reload of the contacts.
	 */
	private static HashSet<Integer> blockedIds = new HashSet<Integer>();

	/**
	 * Each map is cleared before it is filled, so entries dropped from the database do not linger.
	 * The teacher map is filled in place by DBHelper, while the others are filled through putAll.
	 */
	public static void init(Context context) {
		appContext = context;
		classInfos.clear();
		teachers.clear();
		parents.clear();
		chatGroupInfos.clear();
		GiftManager.initGifts();
		classInfos.putAll(DBHelper.getAllClassInfo(context));
		chatGroupInfos.putAll(DBHelper.getGroupFromTeacher(context));
		DBHelper.getAllTeacherFromContact(context, teachers);
		Logger.getInstance().debug("teacher size is" + teachers.size());
		parents.putAll(DBHelper.getAllParentsFromFamily(context));
		Logger.getInstance().debug("allParents size is" + parents.size());
	}

	public static void reset(Context context) {
	}

	/**
	 * Type 23 reads the class map and any other type reads the chat group map; an unknown id gives
	 * "" in both cases.
	 */
	public static CharSequence getClassOrGroupName(int classId, int type) {
		if (type == 23) {
			ClassInfo classInfo = classInfos.get(classId);
			if (classInfo != null) {
				return classInfo.getClassName();
			}
		} else {
			ChatGroupInfo chatGroupInfo = chatGroupInfos.get(classId);
			if (chatGroupInfo != null) {
				return chatGroupInfo.getName();
			}
		}
		return "";
	}

	/**
	 * Teachers get their name followed by a fixed suffix, and parents get first name plus subject.
	 * Returns "" if the id is not in the chosen map.
	 */
	public static String getTeacherOrParentName(int id, boolean teacher) {
		ContactInfo2 contact;
		if (teacher) {
			contact = teachers.get(id);
		} else {
			contact = parents.get(id);
		}
		if (contact != null) {
			if (teacher) {
				return contact.getName() + "老师";
			} else {
				return contact.getFirstNameWithSubject();
			}
		}
		return "";
	}

	/**
	 * Same as getTeacherOrParentName, except that for parents the name is the one matched to
	 * childId.
	 */
	public static String getChildDisplayName(int id, int childId,
			boolean teacher) {
		ContactInfo2 contact;
		if (teacher) {
			contact = teachers.get(id);
		} else {
			contact = parents.get(id);
		}
		if (contact != null) {
			if (teacher) {
				return contact.getName() + "老师";
			} else {
				return contact.getNameForChildWithSubject(childId);
			}
		}
		return "";
	}

	/**
	 * Returns the stored nickname, which may itself be null, or "" when the contact is missing.
	 */
	public static String getNickname(int id, boolean teacher) {
		ContactInfo2 contact;
		if (teacher) {
			contact = teachers.get(id);
		} else {
			contact = parents.get(id);
		}
		if (contact != null) {
			return contact.getNickname();
		}
		return "";
	}

	/**
	 * Unlike the name getters, a missing contact gives null here rather than "".
	 */
	public static String getAvatar(int id, boolean teacher) {
		ContactInfo2 contact;
		if (teacher) {
			contact = teachers.get(id);
		} else {
			contact = parents.get(id);
		}
		if (contact != null) {
			return contact.getPhoto();
		}
		return null;
	}

	/**
	 * Returns null when the id is not in the chosen map.
	 */
	public static ContactInfo2 getContact(int id, boolean teacher) {
		if (teacher) {
			return teachers.get(id);
		} else {
			return parents.get(id);
		}
	}

	/**
	 * Builds a new FamilyDatabase and loads the user info on every call; nothing is cached here.
	 */
	public static String getMyPhoto() {
		if (appContext != null) {
			return new FamilyDatabase(appContext).loadUserInfo().getUserPhoto();
		}
		return null;
	}

	/**
	 * Returns 0 before init has stored a context.
	 */
	public static int getMyUserId() {
		if (appContext != null) {
			return new FamilyDatabase(appContext).loadUserInfo().getUserId();
		}
		return 0;
	}

	public static String getMyName() {
		if (appContext != null) {
			return new FamilyDatabase(appContext).loadUserInfo().getUserName();
		}
		return "";
	}

	/**
	 * Uses the passed context instead of appContext, so it works even before init runs.
	 */
	public static String getDisplayName(Context context) {
		if (context != null) {
			return new FamilyDatabase(context).loadUserInfo().getUserName();
		}
		return "";
	}

	public static String getClassOrGroupLogo(int classId, int type) {
		if (type == 23) {
			ClassInfo classInfo = classInfos.get(classId);
			if (classInfo != null) {
				return classInfo.getClassLogo();
			}
		} else {
			ChatGroupInfo chatGroupInfo = chatGroupInfos.get(classId);
			if (chatGroupInfo != null) {
				return chatGroupInfo.getLogo();
			}
		}
		return null;
	}

	/**
	 * Returns the cached ClassInfo or null; both branches just pass the map value through.
	 */
	public static ClassInfo getClassInfo(int classId) {
		ClassInfo classInfo = classInfos.get(classId);
		if (classInfo != null) {
			return classInfo;
		} else {
			return null;
		}
	}

	public static boolean isBlocked(int userId) {
		return blockedIds.contains(userId);
	}

	/**
	 * 家长或老师的孩子集合中是否包含该孩子
	 * */
	public static boolean isChildInGroup(int contactId, int childId) {
		ContactInfo2 parent = parents.get(contactId);
		if (parent != null && parent.childIdSet.size() != 0
				&& parent.childIdSet.contains(childId)) {
			return true;
		}
		ContactInfo2 teacher = teachers.get(contactId);
		return teacher != null && teacher.childIdSet.size() != 0
				&& teacher.childIdSet.contains(childId);
	}

	/**
	 * Defaults the other way from isChildInGroup: an unknown class or an empty childSet returns
	 * true. Example: classId 9 not cached returns true for any child, while a class with childSet
	 * {3} returns false for child 4.
	 */
	public static boolean isChildInClass(int classId, int childId) {
		ClassInfo cf = classInfos.get(classId);
		if (cf != null) {
			if (cf.childSet.size() != 0) {
				return cf.childSet.contains(childId);
			}
		}
		return true;
	}

	/**
	 * 切换免打扰，返回切换后是否静音
	 * */
	public static boolean toggleMute(int groupId, int type, Context context) {
		MuteContact mc = DBHelper.getInstance().getMute(groupId, type,
				EdugateApplication.getUserId(context));
		if (mc != null) {
			DBHelper.getInstance().getMuteContactDao().delete(mc);
			return false;
		} else {
			mc = new MuteContact(null, groupId,
					EdugateApplication.getUserId(context), type);
			DBHelper.getInstance().getMuteContactDao().insert(mc);
			return true;
		}
	}

	/**
	 * Muted means a row exists for this group, type and current user id; it reads the database on
	 * every call.
	 */
	public static boolean isMuted(int groupId, int type, Context context) {
		return DBHelper.getInstance().getMute(groupId, type,
				EdugateApplication.getUserId(context)) != null;
	}

	/**
	 * Teachers report their subject and parents their relation, from the same ContactInfo2 fields.
	 */
	public static String getRelationOrSubject(int id, boolean teacher) {
		ContactInfo2 contact;
		if (teacher) {
			contact = teachers.get(id);
		} else {
			contact = parents.get(id);
		}
		if (contact != null) {
			if (teacher) {
				return contact.getSubject();
			} else {
				return contact.getRelation();
			}
		}
		return "";
	}

	/**
	 * Returns null, not "", when the class or group is missing.
	 */
	public static CharSequence getSchoolName(int classId, int type) {
		if (type == 23) {
			ClassInfo classInfo = classInfos.get(classId);
			if (classInfo != null) {
				return classInfo.getSchoolName();
			}
		} else {
			ChatGroupInfo chatGroupInfo = chatGroupInfos.get(classId);
			if (chatGroupInfo != null) {
				return chatGroupInfo.getSchoolName();
			}

		}
		return null;
	}

	/**
	 * Checks only the teacher map, never the parent map.
	 */
	public static boolean hasTeacher(int id) {
		ContactInfo2 contact;
		contact = teachers.get(id);
		return contact != null;
	}

	/**
	 * A teacher yields name plus postfix, a parent yields postfix alone, and an unknown id yields
	 * "". Example: a teacher named "Li" with postfix "X" gives "LiX".
	 */
	public static String prefixName(int uid, String postfix, boolean teacher) {
		ContactInfo2 contact;
		if (teacher) {
			contact = teachers.get(uid);
		} else {
			contact = parents.get(uid);
		}
		if (contact != null) {
			if (teacher) {
				return contact.getName() + postfix;
			} else {
				return postfix;
			}
		}
		return "";
	}

	public static String getName(int id, boolean teacher) {
		ContactInfo2 contact;
		if (teacher) {
			contact = teachers.get(id);
		} else {
			contact = parents.get(id);
		}
		if (contact != null) {
			return contact.getName();
		}
		return "";
	}

	public static String getSubject(int id, boolean teacher) {
		ContactInfo2 contact;
		if (teacher) {
			contact = teachers.get(id);
		} else {
			contact = parents.get(id);
		}
		if (contact != null) {
			return contact.getSubject();
		}
		return "";
	}

	/**
	 * Replaces the set reference, so later setBlocked calls change the set the caller passed in.
	 */
	public static void setBlockedIds(HashSet<Integer> blockedIds) {
		ContactRegistry.blockedIds = blockedIds;
	}

	/**
	 * Adding an id twice or removing an absent id leaves the set unchanged.
	 */
	public static void setBlocked(int userId, boolean block) {
		if (block) {
			blockedIds.add(userId);
		} else {
			blockedIds.remove(userId);
		}
	}

	/**
	 * Returns the contact's first class id, or 0 when the contact is missing or has no classes.
	 */
	public static int getClassId(int id, boolean teacher) {
		ContactInfo2 contact;
		if (teacher) {
			contact = teachers.get(id);
		} else {
			contact = parents.get(id);
		}
		if (contact != null) {
			return contact.getClassId();
		}
		return 0;
	}

	/**
	 * Type 23 reads the class map and any other type reads the group map; 0 is returned when the
	 * id is missing.
	 */
	public static int getSchoolId(int id, int type) {
		if (type == 23) {
			ClassInfo classInfo = classInfos.get(id);
			if (classInfo != null) {
				return classInfo.getClassSchoolId();
			}
		} else {
			ChatGroupInfo chatGroupInfo = chatGroupInfos.get(id);
			if (chatGroupInfo != null) {
				return chatGroupInfo.getSchoolId();
			}
		}
		return 0;
	}

	/**
	 * Returns the contact's first parentIds entry through getParentId, or 0 when there is none.
	 */
	public static int getChildId(int id, boolean teacher) {
		ContactInfo2 contact;
		if (teacher) {
			contact = teachers.get(id);
		} else {
			contact = parents.get(id);
		}
		if (contact != null) {
			return contact.getParentId();
		}
		return 0;
	}

	/**
	 * Returns "" when the contact is missing; a present contact may still return a null relation.
	 */
	public static String getRelation(int id, boolean teacher) {
		ContactInfo2 contact;
		if (teacher) {
			contact = teachers.get(id);
		} else {
			contact = parents.get(id);
		}
		if (contact != null) {
			return contact.getRelation();
		}
		return "";
	}
}
