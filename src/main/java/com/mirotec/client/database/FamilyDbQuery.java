/*
 * Reads the family client's locally cached data through the app's ContentProvider and turns rows
 * into plain info objects for the UI. Most query methods build a SQL selection string by
 * concatenating their arguments, open a Cursor on a fixed content URI or on a DbTools table or
 * view URI, copy named columns into freshly created objects, and close the cursor before
 * returning. The only instance state is the Context and the ContentResolver taken from it once in
 * the constructor, so the methods have no call order and do not depend on each other's results
 * except where one method calls another to fill nested data. Many queries are scoped by global
 * values read from EdugateApplication (the user id and the current action target), and a few
 * methods push counts back into it or hand deletes to DAO classes.
 */
package com.mirotec.client.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.dao.ExercisesTable;
import com.mirotec.client.database.dao.SentNoticeTable;
import com.mirotec.client.database.dao.UnsendExercisesDao;
import com.mirotec.client.database.dao.UnsentNoticeDao;
import com.mirotec.client.database.family.FamilyNotificationDao;
import com.mirotec.client.database.family.FamilyNotifyDao;
import com.mirotec.client.database.im.DBHelper;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.AnswerInfo;
import com.mirotec.client.framework.object.ApplicationBoxInfo;
import com.mirotec.client.framework.object.Badge;
import com.mirotec.client.framework.object.ClassFavCom;
import com.mirotec.client.framework.object.CommentInfo;
import com.mirotec.client.framework.object.DiscoveryInfo;
import com.mirotec.client.framework.object.ExercisesData;
import com.mirotec.client.framework.object.ExercisesInfo;
import com.mirotec.client.framework.object.FavoriteInfo;
import com.mirotec.client.framework.object.FunctionsTypeData;
import com.mirotec.client.framework.object.GroupData;
import com.mirotec.client.framework.object.NewClassFeedData;
import com.mirotec.client.framework.object.NewClassRecord;
import com.mirotec.client.framework.object.NewTreeFCData;
import com.mirotec.client.framework.object.NoticeData;
import com.mirotec.client.framework.object.NoticeGroupsInfo;
import com.mirotec.client.framework.object.NoticeGroupsMembersInfo;
import com.mirotec.client.framework.object.ParentChildInfo;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.PracticeGetDetailsData;
import com.mirotec.client.framework.object.PracticeGetListDataItem;
import com.mirotec.client.framework.object.PracticeGetListDataItemJsonStr;
import com.mirotec.client.framework.object.QuestionData;
import com.mirotec.client.framework.object.SentNoticeInfo;
import com.mirotec.client.framework.object.SettingsInfo;
import com.mirotec.client.framework.object.SimpleClassData;
import com.mirotec.client.framework.object.SubFunctionsTypeData;
import com.mirotec.client.framework.object.TeacherDataObject;
import com.mirotec.client.framework.object.TeacherSchoolInfo;
import com.mirotec.client.framework.object.TreeFacCom;
import com.mirotec.client.framework.object.UserCoin;
import com.mirotec.client.framework.object.UserCoinData;
import com.mirotec.client.framework.object.UserCoinDataItem;
import com.mirotec.client.framework.object.VideoInfo;
import com.mirotec.client.framework.object.VoiceData;
import com.mirotec.client.framework.object.VoiceDataPractice;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.framework.object.family.ContactInfo;
import com.mirotec.client.framework.object.family.GrowTreeInfo;
import com.mirotec.client.framework.object.family.LeaveGetChildLeaveInfo;
import com.mirotec.client.framework.object.family.TreeAlbumInfo;
import com.mirotec.client.framework.object.family.UnreadGrowTreeInfo;
import com.mirotec.client.framework.object.teacher.ChatGroupInfo;
import com.mirotec.client.framework.object.teacher.ClassAlbumInfo;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.framework.object.teacher.ClassZoneInfo;
import com.mirotec.client.framework.object.teacher.ColleagueInfo;
import com.mirotec.client.framework.object.teacher.GroupMemberInfo;
import com.mirotec.client.framework.object.teacher.GrowBookInfo;
import com.mirotec.client.framework.object.teacher.ParentInfo;
import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.framework.object.teacher.SchoolInfo;
import com.mirotec.client.framework.object.teacher.StudentInfo;
import com.mirotec.client.framework.object.teacher.TeacherLeaveInfo;
import com.mirotec.client.framework.object.teacher.UnsendClasszoneInfo;
import com.mirotec.client.framework.object.teacher.UserInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;
import com.mirotec.client.ui.home.HomeContainerActivity;
import com.mirotec.client.ui.object.NotificationAlertData;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.DbTools;
import com.mirotec.client.ui.util.Logger;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 家长端数据库查询
 */
public class FamilyDbQuery {

    /**
     * Used as the prefix of the Log and Logger messages written by the query methods, so log lines
     * can be traced back to this class.
     */
    private static final String logTag = FamilyDbQuery.class.getSimpleName();
    /**
     * Kept public and reused by every method that needs resources, string lookups or the
     * application-wide getters on EdugateApplication that take a context.
     */
    public Context context;
    /**
     * Resolved once from the context in the constructor and shared by all queries; each method
     * opens and closes its own Cursor on it, so no cursor outlives a single call.
     */
    public ContentResolver resolver;

    /**
     * The context must be non-null, since getContentResolver is called on it right away and an
     * instance has no way to change its resolver later.
     */
    public FamilyDbQuery(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
    }

    /**
     * 获取应用盒子数据
     *
     * @param schoolIdOrChildId 学校id或者孩子id
     * @return 盒子数据
     */
    public List<ApplicationBoxInfo> getApplicationBoxList(int schoolIdOrChildId) {
        // Always returns a non-null list; it stays empty when the cursor is null or matches no
        // rows, so callers can iterate without a null check.
        List<ApplicationBoxInfo> infos = new ArrayList<ApplicationBoxInfo>();
        ApplicationBoxInfo info;

        // Column names come from DbTools.getTableItemName with the table id 1000, so the selection
        // reads, for an argument of 42, as that column's name followed by "=42". A change to the
        // names DbTools returns changes which column is filtered and read.
        String selection = DbTools.getTableItemName(
                1000, "schoolId_childId")
                + "=" + schoolIdOrChildId;

        Cursor cursor = resolver.query(
                DbTools.tableUri(1000), null, selection, null, null);

        // The count check skips the loop for an empty result; moveToNext alone would also stop at
        // once, so the check only saves a loop entry.
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new ApplicationBoxInfo();

                // The id is copied from the argument rather than read from the row, which is sound
                // because the selection only admits rows whose column equals that argument.
                info.setSchoolIdOrChildId(schoolIdOrChildId);
                info.setAppId(
                        cursor.getInt(cursor.getColumnIndex(
                                DbTools.getTableItemName(
                                        1000, "app_id"))));
                info.setAppName(
                        cursor.getString(cursor.getColumnIndex(
                                DbTools.getTableItemName(
                                        1000, "app_name"))));
                info.setAppIcon(
                        cursor.getString(cursor.getColumnIndex(
                                DbTools.getTableItemName(
                                        1000, "app_icon"))));
                info.setAppUrl(
                        cursor.getString(cursor.getColumnIndex(
                                DbTools.getTableItemName(
                                        1000, "app_url"))));

                infos.add(info);
            }
        }
        // Closing happens after the loop on both paths, so the cursor is released whether or not
        // any row matched.
        if (null != cursor) {
            cursor.close();
        }

        return infos;
    }

    /**
     * 获取设置数据
     */
    public SettingsInfo loadSettings() {
        // Always returns a non-null SettingsInfo; the good flag set below tells the caller whether
        // the values came from the database or are the hard-wired defaults.
        SettingsInfo info = new SettingsInfo();
        // The user id comes from EdugateApplication rather than from getCurrentUserId, so this
        // lookup follows whatever user id the application holds in memory.
        int userId = EdugateApplication.getUserId(context);
        // A user id of 0 or below leaves the selection null, which makes the query read the whole
        // view and use its first row, whatever user it belongs to.
        String selection = userId > 0 ? (DbTools.getTableItemName(1003, "settings_user_id") + "=" + userId) : null;

        // The view is addressed by id 2000 but its column names are resolved through table id
        // 1003, so the view must expose the columns under the names that table id maps to.
        Cursor cursor = resolver.query(DbTools.viewUri(2000), null, selection, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            // Only the first row is read; any further rows that match the selection are ignored.
            cursor.moveToFirst();
            info.setSettingsId(cursor.getInt(
                    cursor.getColumnIndex(
                            DbTools.getTableItemName(1003, "settings_id"))));

            info.setSettingsUserId(cursor.getInt(cursor.getColumnIndex(DbTools.getTableItemName(1003, "settings_user_id"))));
            info.setDNDStartTime(cursor.getString(cursor.getColumnIndex(DbTools.getTableItemName(1003, "dnd_start_time"))));
            info.setDNDEndTime(cursor.getString(cursor.getColumnIndex(DbTools.getTableItemName(1003, "dnd_end_time"))));
            info.setIsDND(cursor.getInt(cursor.getColumnIndex(DbTools.getTableItemName(1003, "is_dnd"))));
            info.setIsNotificationIcon(cursor.getInt(cursor.getColumnIndex(DbTools.getTableItemName(1003, "is_notification_icon"))));
            info.setIsOnlyWifi(cursor.getInt(cursor.getColumnIndex(DbTools.getTableItemName(1003, "is_only_wifi"))));
            info.setIsSaveData(cursor.getInt(cursor.getColumnIndex(DbTools.getTableItemName(1003, "is_save_data"))));
            info.setIsSoundRemind(cursor.getInt(cursor.getColumnIndex(DbTools.getTableItemName(1003, "is_sound_remind"))));
            info.setIsVibrateRemind(cursor.getInt(cursor.getColumnIndex(DbTools.getTableItemName(1003, "is_vibrate_remind"))));

            // The ear mode is not stored in this view; it is taken from CommonUtils, so this one
            // field reflects a separate store even when the rest came from the database.
            info.setIs_ear_mode(CommonUtils.getEarMode(context));

            // True marks that the fields above were read from a real row, letting callers tell
            // stored settings from defaults.
            info.setGood(true);
        } else {
            // With no row, every flag is 0, both do-not-disturb times are "00:00" and the good
            // flag is false; a null cursor also lands here.
            info.setSettingsId(0);
            info.setSettingsUserId(0);
            info.setDNDStartTime("00:00");
            info.setDNDEndTime("00:00");
            info.setIsDND(0);
            info.setIsNotificationIcon(0);
            info.setIsOnlyWifi(0);
            info.setIsSaveData(0);
            info.setIsSoundRemind(0);
            info.setIsVibrateRemind(0);
            info.setIs_ear_mode(0);
            info.setGood(false);
        }

        if (null != cursor) {
            cursor.close();
        }

        return info;
    }

    /**
     * 获取用户信息
     */
    public UserInfo loadUserInfo() {
        // Always returns a non-null UserInfo; when the lookup fails the object keeps its default
        // field values and no user id is set.
        UserInfo info = new UserInfo();
        // Goes through the current-user table rather than EdugateApplication, so this method
        // follows the id stored in the database.
        int userId = getCurrentUserId();
        // When getCurrentUserId returns -1 the selection is null and the whole view is read, which
        // then only succeeds if the view holds exactly one row.
        String selection = userId > 0 ? (DbTools.getTableItemName(1002, "user_id") + "=" + userId) : null;

        Cursor cursor = resolver.query(
                DbTools.viewUri(2001), null, selection, null, null);
        // Exactly one row is required; zero rows or several rows both leave the info empty, so an
        // ambiguous result is treated the same as a missing one.
        if (null != cursor && cursor.getCount() == 1) {
            cursor.moveToFirst();
            // The id is re-read from the row and logged, so the returned object carries the stored
            // id even when the query ran without a filter.
            userId = cursor.getInt(cursor.getColumnIndex(DbTools.getTableItemName(1002, "user_id")));
            Logger.getInstance().info(logTag + " getUserInfo real userId=" + userId);
            info.setUserId(userId);
            info.setUserName(cursor.getString(cursor.getColumnIndex(DbTools.getTableItemName(1002, "user_name"))));
            info.setUserNick(cursor.getString(cursor.getColumnIndex(DbTools.getTableItemName(1002, "user_nick"))));
            info.setUserPassword(cursor.getString(cursor.getColumnIndex(DbTools.getTableItemName(1002, "user_password"))));
            info.setUserMobile(cursor.getString(cursor.getColumnIndex(DbTools.getTableItemName(1002, "user_mobile"))));
            info.setUserPhoto(cursor.getString(cursor.getColumnIndex(DbTools.getTableItemName(1002, "user_photo"))));
            info.setUserSex(cursor.getInt(cursor.getColumnIndex(DbTools.getTableItemName(1002, "user_sex"))));
            info.setUserBirthday(cursor.getString(cursor.getColumnIndex(DbTools.getTableItemName(1002, "user_birthday"))));
            info.setUserMail(cursor.getString(cursor.getColumnIndex(DbTools.getTableItemName(1002, "user_mail"))));
            info.setDeviceToken(cursor.getString(cursor.getColumnIndex(DbTools.getTableItemName(1002, "device_token"))));
            info.setVerify(cursor.getString(cursor.getColumnIndex(DbTools.getTableItemName(1002, "verify"))));

            info.setFaq_url(cursor.getString(cursor.getColumnIndex(DbTools.getTableItemName(1002, "faq_url"))));
            info.setFind_url(cursor.getString(cursor.getColumnIndex(DbTools.getTableItemName(1002, "find_url"))));
            info.setIntro_url(cursor.getString(cursor.getColumnIndex(DbTools.getTableItemName(1002, "intro_url"))));
            info.setHelp_url(cursor.getString(cursor.getColumnIndex(DbTools.getTableItemName(1002, "help_url"))));
            info.setFirstLogin(cursor.getInt(cursor.getColumnIndex(DbTools.getTableItemName(1002, "first_login"))));
        }

        if (null != cursor) {
            cursor.close();
        }

        return info;
    }

    /**
     * Reads the single row of the table with id 1001 and returns its current_user_id column, or -1
     * when the table is empty, holds more than one row, or the cursor is null.
     */
    private int getCurrentUserId() {
        Cursor cursor = resolver.query(DbTools.tableUri(1001), null, null, null, null);
        int userId = -1;
        if (null != cursor && cursor.getCount() == 1) {
            cursor.moveToFirst();
            userId = cursor.getInt(cursor.getColumnIndex(DbTools.getTableItemName(1001, "current_user_id")));
        }
        // The id is logged on every call, including the -1 case, so a failed lookup shows up in
        // the log.
        Logger.getInstance().info(logTag + " getCurrentUserId userId=" + userId);

        if (null != cursor) {
            cursor.close();
        }

        return userId;
    }

    /**
     * 获取学校数据
     */
    public SchoolInfo loadSchool(int schoolId) {
        // Unlike loadSchoolById this returns a non-null SchoolInfo even when nothing matches,
        // reading the plain school URI instead of the view, and it fills only id, name and logo.
        SchoolInfo info = new SchoolInfo();
        Uri uri = Uri.parse("content://edugate.family/school");
        String selection = "school_id=" + schoolId;

        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            // The first matching row wins; school ids are expected to select at most one row.
            cursor.moveToFirst();

            info.setSchoolId(cursor.getInt(cursor
                    .getColumnIndex("school_id")));
            info.setSchoolName(cursor.getString(cursor
                    .getColumnIndex("school_name")));
            info.setSchoolLogo(cursor.getString(cursor
                    .getColumnIndex("school_logo")));
        }

        if (null != cursor) {
            cursor.close();
        }

        return info;
    }

    /**
     * Returns every school in the view, never null, with the school equal to the current action
     * target moved to the front so it shows first.
     */
    public ArrayList<SchoolInfo> getSchools() {
        ArrayList<SchoolInfo> infoList = new ArrayList<SchoolInfo>();
        SchoolInfo info;
        Uri uri = Uri.parse("content://edugate.family/school_view");

        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new SchoolInfo();
                info.setSchoolId(cursor.getInt(cursor.getColumnIndex("school_id")));
                info.setSchoolUserId(cursor.getInt(cursor.getColumnIndex("school_user_id")));
                info.setSchoolName(cursor.getString(cursor.getColumnIndex("school_name")));
                info.setSchoolLogo(cursor.getString(cursor.getColumnIndex("school_logo")));
                info.setCan_publish(cursor.getInt(cursor.getColumnIndex("can_publish")));
                info.setUrl(cursor.getString(cursor.getColumnIndex("school_url")));

                // Example: rows for schools 3, 5 and 7 with a current action target of 5 give the
                // order 5, 3, 7; every other school keeps the cursor order.
                if (info.getSchoolId() == EdugateApplication.getCurrentActionTarget()) {
                    infoList.add(0, info);
                } else {
                    infoList.add(info);
                }
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        // Pushes the number of schools into EdugateApplication as a side effect on each call,
        // including 0 when the view is empty or the cursor is null.
        EdugateApplication.setPendingState(infoList.size());

        return infoList;
    }

    /**
     * Returns null when no row matches, so callers must check before use; unlike loadSchool it
     * reads the view and fills the user id, publish flag and URL.
     */
    public SchoolInfo loadSchoolById(int schoolId) {
        SchoolInfo info = null;
        Uri uri = Uri.parse("content://edugate.family/school_view");
        String selection = "school_id=" + schoolId;

        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            info = new SchoolInfo();

            info.setSchoolId(cursor.getInt(cursor.getColumnIndex("school_id")));
            info.setSchoolUserId(cursor.getInt(cursor.getColumnIndex("school_user_id")));
            info.setSchoolName(cursor.getString(cursor.getColumnIndex("school_name")));
            info.setSchoolLogo(cursor.getString(cursor.getColumnIndex("school_logo")));
            info.setCan_publish(cursor.getInt(cursor.getColumnIndex("can_publish")));
            info.setUrl(cursor.getString(cursor.getColumnIndex("school_url")));
        }

        if (null != cursor) {
            cursor.close();
        }

        return info;
    }

    /**
     * Returns null when the class is not in the view. The school id here comes from the school_id
     * column, while the grouped loaders read class_school_id.
     */
    public ClassInfo loadClassById(int classId) {
        ClassInfo info = null;
        Uri uri = Uri.parse("content://edugate.family/class_view");
        String selection = "class_id=" + String.valueOf(classId);

        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            info = new ClassInfo();

            info.setClassId(cursor.getInt(cursor.getColumnIndex("class_id")));
            info.setClassSchoolId(cursor.getInt(cursor.getColumnIndex("school_id")));
            info.setClassName(cursor.getString(cursor.getColumnIndex("class_name")));
            info.setClassBlackBoard(cursor.getString(cursor.getColumnIndex("class_black_board")));
            info.setClassLogo(cursor.getString(cursor.getColumnIndex("class_logo")));
            info.setClassType(cursor.getString(cursor.getColumnIndex("class_type")));
            info.setClass_album_num(cursor.getString(cursor.getColumnIndex("class_album_num")));
        }

        if (null != cursor) {
            cursor.close();
        }

        return info;
    }

    /**
     * Same as loadClassesGrouped with the flag false; the return value and the filled map follow
     * the rules described there.
     */
    public int loadGroupClasses(final HashMap<Integer, ArrayList<ClassInfo>> map) {
        return loadClassesGrouped(map, false);
    }

    /**
     * 按学校分组加载班级，返回班主任所在学校的id；没有班主任班级时返回最后一个学校的id，无班级时返回-1
     */
    public int loadClassesGrouped(final HashMap<Integer, ArrayList<ClassInfo>> map, final boolean isRemoveOther) {
        // Fills the caller's map from school id to that school's classes and returns one school id
        // for the caller to open by default. The map is not cleared first, so entries already in
        // it stay unless a school id is put again.
        ArrayList<ClassInfo> infoList = new ArrayList<ClassInfo>();
        ClassInfo info;
        Uri uri = Uri.parse("content://edugate.family/class_view");
        // Overwritten on every charger-typed row, so after the loop it holds the school of the
        // last such row in cursor order, not the first.
        int schoolIdForFirstChargerClass = -1;

        int schoolId;
        int currentSchoolId = -1;
        String classType;
        // The class type is compared to a localized string resource, so a stored class_type only
        // counts as a charger class when it equals that resource's text in the current locale.
        String chargerType = context.getResources().getString(R.string.class_charger);

        // Ordering by school id is what makes the grouping below work: all classes of a school
        // arrive together, so a change of school id means the previous group is complete.
        Cursor cursor = resolver.query(uri, null, null, null,
                "class_school_id ASC");
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new ClassInfo();

                schoolId = cursor.getInt(cursor.getColumnIndex("class_school_id"));
                classType = cursor.getString(cursor.getColumnIndex("class_type"));
                if (null != classType && classType.equals(chargerType)) {
                    schoolIdForFirstChargerClass = schoolId;
                }
                // The first row starts the first group; -1 is used as "no group yet" because real
                // school ids are compared against it.
                if (currentSchoolId == -1) {
                    currentSchoolId = schoolId;
                }

                // When the school changes, the finished list is stored and a new list is started.
                // Example: school ids 1, 1, 2 store the two classes of school 1 when the third row
                // arrives.
                if (currentSchoolId != schoolId) {
                    map.put(currentSchoolId, infoList);
                    infoList = new ArrayList<ClassInfo>();
                    currentSchoolId = schoolId;
                }

                info.setClassId(cursor.getInt(cursor.getColumnIndex("class_id")));
                info.setClassSchoolId(cursor.getInt(cursor.getColumnIndex("class_school_id")));
                info.setClassUserId(cursor.getInt(cursor.getColumnIndex("class_user_id")));
                info.setIsKinderGarten(cursor.getInt(cursor.getColumnIndex("is_kindergarten")));
                info.setClassName(cursor.getString(cursor.getColumnIndex("class_name")));
                info.setIsClassTeacher(cursor.getInt(cursor.getColumnIndex("is_class_teacher")));
                info.setClassBlackBoard(cursor.getString(cursor.getColumnIndex("class_black_board")));
                info.setClassLogo(cursor.getString(cursor.getColumnIndex("class_logo")));
                info.setClassType(cursor.getString(cursor.getColumnIndex("class_type")));
                info.setClass_album_num(cursor.getString(cursor.getColumnIndex("class_album_num")));

                infoList.add(info);
            }

            // At this point infoList holds only the last school's classes, so only that group is
            // sorted by ascending class id; groups already put in the map keep cursor order. The
            // comparator returns the sign of the id difference.
            Collections.sort(infoList, new Comparator() {
                @Override
                public int compare(Object obj1, Object obj2) {
                    ClassInfo class1 = (ClassInfo) obj1;
                    ClassInfo class2 = (ClassInfo) obj2;
                    int idDiff = class1.getClassId() - class2.getClassId();
                    if (idDiff > 0) {
                        return 1;
                    } else if (idDiff < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });

            // The last group is never stored inside the loop, because no further row signals a
            // school change, so it is put here once.
            if (!infoList.isEmpty()) {
                map.put(currentSchoolId, infoList);
            }

        }
        // Picks the return value. Example: rows (school 1, charger) and (school 2, other) return
        // 1; with no charger row the last school, 2, is returned; with no rows at all the map is
        // empty and -1 is returned.
        int defaultChildSchoolId = currentSchoolId;
        if (schoolIdForFirstChargerClass != -1 || map.isEmpty()) {
            defaultChildSchoolId = schoolIdForFirstChargerClass;
        }

        if (null != cursor) {
            cursor.close();
        }

        return defaultChildSchoolId;
    }

    /**
     * Returns all classes of one school in a non-null list, reading grade in addition to the
     * columns loadClassesGrouped reads.
     */
    public ArrayList<ClassInfo> loadClassesOfSchool(int schoolId) {
        ArrayList<ClassInfo> infoList = new ArrayList<ClassInfo>();
        ClassInfo info;
        Uri uri = Uri.parse("content://edugate.family/class_view");
        String selection = "class_school_id=" + String.valueOf(schoolId);

        Cursor cursor = resolver.query(uri, null, selection, null, "class_school_id ASC");
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new ClassInfo();

                info.setClassId(cursor.getInt(cursor.getColumnIndex("class_id")));
                info.setClassSchoolId(cursor.getInt(cursor.getColumnIndex("class_school_id")));
                info.setClassUserId(cursor.getInt(cursor.getColumnIndex("class_user_id")));
                info.setIsKinderGarten(cursor.getInt(cursor.getColumnIndex("is_kindergarten")));
                info.setClassName(cursor.getString(cursor.getColumnIndex("class_name")));
                info.setIsClassTeacher(cursor.getInt(cursor.getColumnIndex("is_class_teacher")));
                info.setClassBlackBoard(cursor.getString(cursor.getColumnIndex("class_black_board")));
                info.setClassLogo(cursor.getString(cursor.getColumnIndex("class_logo")));
                info.setClassType(cursor.getString(cursor.getColumnIndex("class_type")));
                info.setClass_album_num(cursor.getString(cursor.getColumnIndex("class_album_num")));
                info.setIsClassTeacher(cursor.getInt(cursor.getColumnIndex("is_class_teacher")));
                info.setGrade(cursor.getString(cursor.getColumnIndex("grade")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Counts matching rows by opening a cursor on them; returns 0 when the cursor is null.
     */
    public int countClassesOfSchool(int schoolId) {
        Uri uri = Uri.parse("content://edugate.family/class_view");
        String selection = "class_school_id=" + String.valueOf(schoolId);
        Cursor cursor = resolver.query(uri, null, selection, null, null);

        int count = 0;
        if (null != cursor) {
            count = cursor.getCount();
        }

        if (null != cursor) {
            cursor.close();
        }

        return count;
    }

    /**
     * Appends to the caller's lists without clearing them. Each row adds one class and, when the
     * second list is given, one school built from the same row, so both lists stay index-aligned:
     * the school at index i is the school of the class at index i.
     */
    public void loadClassesOfChild(int childId, ArrayList<ClassInfo> infoList, ArrayList<SchoolInfo> schoolInfoList) {
        ClassInfo classInfo;
        SchoolInfo schoolInfo;
        Uri uri = Uri.parse("content://edugate.family/class_view");
        String selection = "child_id=" + String.valueOf(childId);

        Cursor cursor = resolver.query(uri, null, selection, null, "child_id ASC");
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                schoolInfo = new SchoolInfo();
                classInfo = new ClassInfo();

                classInfo.setClassId(cursor.getInt(cursor.getColumnIndex("class_id")));
                classInfo.setClassSchoolId(cursor.getInt(cursor.getColumnIndex("class_school_id")));
                classInfo.setClassName(cursor.getString(cursor.getColumnIndex("class_name")));
                classInfo.setClassBlackBoard(cursor.getString(cursor.getColumnIndex("class_black_board")));
                classInfo.setClassLogo(cursor.getString(cursor.getColumnIndex("class_logo")));
                classInfo.setClassType(cursor.getString(cursor.getColumnIndex("class_type")));
                classInfo.setClass_album_num(cursor.getString(cursor.getColumnIndex("class_album_num")));

                schoolInfo.setSchoolId(cursor.getInt(cursor.getColumnIndex("school_id")));
                schoolInfo.setSchoolName(cursor.getString(cursor.getColumnIndex("school_name")));
                schoolInfo.setSchoolLogo(cursor.getString(cursor.getColumnIndex("school_logo")));

                infoList.add(classInfo);
                // A null school list is allowed and simply skipped, for callers that only need the
                // classes.
                if (null != schoolInfoList) {
                    schoolInfoList.add(schoolInfo);
                }
            }
        }

        if (null != cursor) {
            cursor.close();
        }
    }

    /**
     * Projects only class_id, and the try/finally closes the cursor even if a read throws. A
     * HashSet collapses duplicate class ids and does not keep the ascending sort order.
     */
    public Set<Integer> getClassIdSetOfChild(int childId) {
        Uri uri = Uri.parse("content://edugate.family/class_view");
        String selection = "child_id=" + childId;
        String[] selectedColumns = new String[]{"class_id"};
        String sortOrder = "class_id ASC";
        Set<Integer> classIdSet = new HashSet<Integer>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, selectedColumns, selection, null, sortOrder);
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    classIdSet.add(cursor.getInt(cursor.getColumnIndex("class_id")));
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return classIdSet;
    }

    /**
     * Runs the same query and returns the same kind of set as getClassIdSetOfChild, built from the
     * same projection, selection and ordering.
     */
    public Set<Integer> loadClassIdSetOfChildAlt(int childId) {
        Uri uri = Uri.parse("content://edugate.family/class_view");
        String[] selectedColumns = new String[]{"class_id"};
        Set<Integer> classIdSet = new HashSet<Integer>();
        String parentIdColumn = "child_id";
        String selection = parentIdColumn + "=" + childId;
        String sortOrder = "class_id ASC";
        Cursor cursor = null;

        try {
            cursor = resolver.query(uri, selectedColumns, selection, null, sortOrder);
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    classIdSet.add(cursor.getInt(cursor.getColumnIndex("class_id")));
                }
            }

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return classIdSet;
    }

    /**
     * @param cuid 未使用
     */
    public ArrayList<StudentInfo> loadClassmatesByClass(int classId, String cuid) {
        // Returns every classmate row of the class. The student id is taken from the school_id
        // column, the same column findStudentBySchoolId filters on, so the two methods agree on
        // what identifies a student.
        ArrayList<StudentInfo> infoList = new ArrayList<StudentInfo>();
        StudentInfo info;
        Uri uri = Uri.parse("content://edugate.family/classmate");
        // The class id is written as a quoted literal here, while other class_view queries in this
        // class write it unquoted.
        String selection = "class_id=\'" + String.valueOf(classId) + "\'";

        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new StudentInfo();

                info.setStudentId(cursor.getInt(cursor.getColumnIndex("school_id")));
                info.setStudentClassId(cursor.getInt(cursor.getColumnIndex("class_id")));
                info.setStudentLogo(cursor.getString(cursor.getColumnIndex("head")));
                info.setStudentSex(cursor.getInt(cursor.getColumnIndex("sex")));
                info.setStudentName(cursor.getString(cursor.getColumnIndex("name")));
                info.setActived(cursor.getInt(cursor.getColumnIndex("actived")));
                info.setStudentUserId(cursor.getInt(cursor.getColumnIndex("student_user_id")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Returns the first classmate whose school_id matches, or null. Unlike loadClassmatesByClass
     * it does not set the student user id.
     */
    public StudentInfo findStudentBySchoolId(int schoolId) {
        StudentInfo info = null;
        Uri uri = Uri.parse("content://edugate.family/classmate");
        String selection = "school_id=\'" + String.valueOf(schoolId) + "\'";

        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            info = new StudentInfo();

            info.setStudentId(cursor.getInt(cursor.getColumnIndex("school_id")));
            info.setStudentClassId(cursor.getInt(cursor.getColumnIndex("class_id")));
            info.setStudentLogo(cursor.getString(cursor.getColumnIndex("head")));
            info.setStudentSex(cursor.getInt(cursor.getColumnIndex("sex")));
            info.setStudentName(cursor.getString(cursor.getColumnIndex("name")));
            info.setActived(cursor.getInt(cursor.getColumnIndex("actived")));

        }

        if (null != cursor) {
            cursor.close();
        }

        return info;
    }

    /**
     * Narrows loadClassmatesByClass to rows that also belong to the given child, and does not read
     * student_user_id.
     */
    public ArrayList<StudentInfo> loadClassmatesByClassAndChild(int classId, String cuid, int childId) {
        ArrayList<StudentInfo> infoList = new ArrayList<StudentInfo>();
        StudentInfo info;
        Uri uri = Uri.parse("content://edugate.family/classmate");
        String selection = "class_id=" + classId + " and "
                + "child_id=" + childId;

        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new StudentInfo();

                info.setStudentId(cursor.getInt(cursor.getColumnIndex("school_id")));
                info.setStudentClassId(cursor.getInt(cursor.getColumnIndex("class_id")));
                info.setStudentLogo(cursor.getString(cursor.getColumnIndex("head")));
                info.setStudentSex(cursor.getInt(cursor.getColumnIndex("sex")));
                info.setStudentName(cursor.getString(cursor.getColumnIndex("name")));
                info.setActived(cursor.getInt(cursor.getColumnIndex("actived")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Runs the same query as loadClassmatesByClassAndChild and keeps only rows whose school_id
     * appears in the caller's list. The list must be non-null, because contains is called on it
     * for every row.
     */
    public ArrayList<StudentInfo> loadFilteredClassmates(int classId, ArrayList<Integer> selfSchoolIdList, int childId) {
        ArrayList<StudentInfo> infoList = new ArrayList<StudentInfo>();
        StudentInfo info;
        Uri uri = Uri.parse("content://edugate.family/classmate");
        String selection = "class_id=" + classId + " and "
                + "child_id=" + childId;

        Cursor cursor = resolver.query(uri, null, selection, null, null);
        int schoolId;
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new StudentInfo();

                schoolId = cursor.getInt(cursor.getColumnIndex("school_id"));
                // Example: with list [12, 15] and rows whose school ids are 12, 13 and 15, two
                // students are returned; the object created for 13 is dropped. contains is a
                // linear scan, so cost grows with rows times list size.
                if (selfSchoolIdList.contains(schoolId)) {
                    info.setStudentId(schoolId);
                    info.setStudentClassId(cursor.getInt(cursor.getColumnIndex("class_id")));
                    info.setStudentLogo(cursor.getString(cursor.getColumnIndex("head")));
                    info.setStudentSex(cursor.getInt(cursor.getColumnIndex("sex")));
                    info.setStudentName(cursor.getString(cursor.getColumnIndex("name")));
                    info.setActived(cursor.getInt(cursor.getColumnIndex("actived")));

                    infoList.add(info);
                }
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Returns every colleague row for the school, in provider order.
     */
    public ArrayList<ColleagueInfo> queryColleagues(int schoolId) {
        ArrayList<ColleagueInfo> infoList = new ArrayList<ColleagueInfo>();
        ColleagueInfo info;
        Uri uri = Uri.parse("content://edugate.family/colleague_view");
        String selection = "colleague_school_id = " + schoolId;

        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new ColleagueInfo();

                info.setcolleagueId(cursor.getInt(cursor.getColumnIndex("colleague_id")));
                info.setcolleagueUserId(cursor.getInt(cursor.getColumnIndex("colleague_user_id")));
                info.setcolleagueLogo(cursor.getString(cursor.getColumnIndex("colleague_logo")));
                info.setcolleagueDuty(cursor.getString(cursor.getColumnIndex("colleague_duty")));
                info.setcolleagueTelephone(cursor.getString(cursor.getColumnIndex("colleague_telephone")));
                info.setcolleagueName(cursor.getString(cursor.getColumnIndex("colleague_name")));
                info.setActived(cursor.getInt(cursor.getColumnIndex("actived")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * The parent's student id is copied from the argument, which the selection guarantees equals
     * the row's student_id.
     */
    public ArrayList<ParentInfo> loadParentsOfStudent(int studentId, int classId) {
        ArrayList<ParentInfo> infoList = new ArrayList<ParentInfo>();
        ParentInfo info;
        Uri uri = Uri.parse("content://edugate.family/classmate_parent");
        String selection = "class_id=" + classId + " and "
                + "student_id=" + studentId;
        // Sorting by relation groups parents by their relation text, in the text's ascending
        // order.
        String sortOrder = "relation ASC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new ParentInfo();

                info.setParentId(cursor.getInt(cursor.getColumnIndex("parent_id")));
                info.setParentStudentId(studentId);
                info.setParentType(cursor.getString(cursor.getColumnIndex("relation")));
                info.setParentName(cursor.getString(cursor.getColumnIndex("name")));
                info.setParentTelephone(cursor.getString(cursor.getColumnIndex("mobile")));
                info.setParentLogo(cursor.getString(cursor.getColumnIndex("head")));
                info.setActived(cursor.getInt(cursor.getColumnIndex("actived")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Delegates unchanged; a studentId of 0 here would widen the result to the whole class, as
     * loadParentsOfClassAndChild handles 0 that way.
     */
    public ArrayList<ParentInfo> loadParentsOfClassChild(int studentId, int classId, int childId) {
        return loadParentsOfClassAndChild(studentId, classId, childId);
    }

    /**
     * Passes 0 as the student id, which loadParentsOfClassAndChild treats as "every student of the
     * class".
     */
    public ArrayList<ParentInfo> loadParentsOfClass(int classId, int childId) {
        return loadParentsOfClassAndChild(0, classId, childId);
    }

    /**
     * @param studentId 传0取整个班级的家长列表 classId 班级Id  childId 孩子Id
     */
    public ArrayList<ParentInfo> loadParentsOfClassAndChild(int studentId, int classId, int childId) {
        // Example: studentId 9, class 4, child 2 gives "class_id=4 and student_id=9 and
        // child_id=2"; studentId 0 drops the student term and returns every parent in the class
        // for that child.
        ArrayList<ParentInfo> infoList = new ArrayList<ParentInfo>();
        ParentInfo info;
        Uri uri = Uri.parse("content://edugate.family/classmate_parent");
        String selection;
        if (studentId != 0) {
            selection = "class_id=" + classId + " and "
                    + "student_id=" + studentId + " and "
                    + "child_id=" + childId;
        } else {
            selection = "class_id=" + classId + " and "
                    + "child_id=" + childId;
        }
        String sortOrder = "relation ASC";

        // Only the single-student query is sorted by relation; the whole-class list comes back in
        // provider order.
        Cursor cursor;
        if (studentId != 0)
            cursor = resolver.query(uri, null, selection, null, sortOrder);
        else
            cursor = resolver.query(uri, null, selection, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new ParentInfo();

                info.setParentId(cursor.getInt(cursor.getColumnIndex("parent_id")));
                // The student id is read from each row here, because in the whole-class case rows
                // belong to different students.
                info.setParentStudentId(cursor.getInt(cursor.getColumnIndex("student_id")));
                info.setParentType(cursor.getString(cursor.getColumnIndex("relation")));
                info.setParentName(cursor.getString(cursor.getColumnIndex("name")));
                info.setParentTelephone(cursor.getString(cursor.getColumnIndex("mobile")));
                info.setParentLogo(cursor.getString(cursor.getColumnIndex("head")));
                info.setActived(cursor.getInt(cursor.getColumnIndex("actived")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Delegates to DBHelper, which queries with its own helper rather than this class's resolver;
     * the result maps ids to counts as DBHelper builds them.
     */
    public Map<Integer, Integer> getParentCountByClassId(int classId) {
        return DBHelper.getParentCountByClassId(context, classId);
    }

    /**
     * Returns class zone posts newest id first. For each post it appends one VoiceInfo to the
     * caller's voice list, so both lists stay index-aligned, and it runs two more queries for
     * favorites and comments, giving 1 + 2N queries for N posts.
     */
    public ArrayList<ClassZoneInfo> loadClassZones(int classId, ArrayList<VoiceInfo> voiceInfoList) {
        ArrayList<ClassZoneInfo> infoList = new ArrayList<ClassZoneInfo>();
        ClassZoneInfo info;
        VoiceInfo voiceInfo;
        Uri uri = Uri.parse("content://edugate.family/classzone_view");
        // The class id is quoted as a string literal in this selection.
        String selection = "classzone_class_id=\'" + String.valueOf(classId) + "\'";

        String sortOrder = "classzone_id DESC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        int classZoneId;
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new ClassZoneInfo();
                voiceInfo = new VoiceInfo();

                // Kept in a local because the same id drives the favorites and comments lookups
                // further down.
                classZoneId = cursor.getInt(cursor.getColumnIndex("classzone_id"));
                info.setClassZoneId(classZoneId);
                info.setClassZoneClassId(cursor.getInt(cursor.getColumnIndex("classzone_class_id")));
                info.setClassZoneType(cursor.getString(cursor.getColumnIndex("classzone_type")));
                info.setClassZoneArea(cursor.getString(cursor.getColumnIndex("classzone_area")));
                info.setClassZoneLogo(cursor.getString(cursor.getColumnIndex("classzone_logo")));
                info.setClassZoneSubmiterId(cursor.getInt(cursor.getColumnIndex("classzone_submiter_id")));
                info.setClassZoneSubmiterSex(cursor.getInt(cursor.getColumnIndex("classzone_submiter_sex")));
                info.setClassZoneSubmiterNick(cursor.getString(cursor.getColumnIndex("classzone_submiter_nick")));
                info.setClasszone_submiter_name(cursor.getString(cursor.getColumnIndex("classzone_submiter_name")));
                info.setClassZoneContent(cursor.getString(cursor.getColumnIndex("classzone_content")));
                info.setClassZoneTime(cursor.getString(cursor.getColumnIndex("classzone_time")));
                info.setClasszone_time_str(cursor.getString(cursor.getColumnIndex("classzone_time_str")));
                info.setClassZoneImage(cursor.getString(cursor.getColumnIndex("classzone_image")));
                info.setCan_edit(cursor.getInt(cursor.getColumnIndex("can_edit")));
                info.setClasszone_void_id(cursor.getInt(cursor.getColumnIndex("classzone_voice_id")));
                info.setPosition(cursor.getString(cursor.getColumnIndex("position")));
                info.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                // The column name is read exactly as "latidude"; the view must keep that spelling
                // for this lookup to find it.
                info.setLatitude(cursor.getString(cursor.getColumnIndex("latidude")));

                // A VoiceInfo is built from the joined voice columns for every row, even for posts
                // without a voice, so the voice list always has one entry per post.
                voiceInfo.setVoice_id(cursor.getInt(cursor.getColumnIndex("voice_id")));
                voiceInfo.setVoice_second(cursor.getInt(cursor.getColumnIndex("voice_second")));
                voiceInfo.setVoice_url(cursor.getString(cursor.getColumnIndex("voice_url")));
                voiceInfo.setVoice_time(cursor.getString(cursor.getColumnIndex("voice_time")));
                voiceInfoList.add(voiceInfo);

                // These nested queries run while the outer cursor is still open, so several
                // cursors are open at once during this loop.
                info.setFavInfoList(loadFavorites(classZoneId));
                info.setCommentInfoList(loadComments(classZoneId));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Returns the class's album entries newest id first, one object per row, with no nested
     * queries.
     */
    public ArrayList<ClassAlbumInfo> loadClassAlbums(int classId) {
        ArrayList<ClassAlbumInfo> infoList = new ArrayList<ClassAlbumInfo>();
        ClassAlbumInfo info;
        Uri uri = Uri.parse("content://edugate.family/classalbum_view");
        String selection = "classalbum_class_id=" + classId;
        String sortOrder = "classalbum_id DESC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new ClassAlbumInfo();

                info.setClassAlbumId(cursor.getInt(cursor.getColumnIndex("classalbum_id")));
                info.setClassAlbumClassId(cursor.getInt(cursor.getColumnIndex("classalbum_class_id")));
                info.setClassAlbumUserId(cursor.getInt(cursor.getColumnIndex("classalbum_user_id")));
                info.setClassalbum_image_id(cursor.getInt(cursor.getColumnIndex("classalbum_image_id")));
                info.setClassAlbumComment(cursor.getString(cursor.getColumnIndex("classalbum_comment")));
                info.setClassalbum_submiter_id(cursor.getInt(cursor.getColumnIndex("classalbum_submiter_id")));
                info.setClassalbum_submiter_name(cursor.getString(cursor.getColumnIndex("classalbum_submiter_name")));
                info.setClassalbum_submiter_nick(cursor.getString(cursor.getColumnIndex("classalbum_submiter_nick")));
                info.setClassalbum_submiter_sex(cursor.getInt(cursor.getColumnIndex("classalbum_submiter_sex")));
                info.setClassalbum_submiter_mobile(cursor.getString(cursor.getColumnIndex("classalbum_submiter_mobile")));
                info.setClassalbum_submiter_logo(cursor.getString(cursor.getColumnIndex("classalbum_submiter_logo")));

                info.setClassalbum_submit_time(cursor.getString(cursor.getColumnIndex("classalbum_submit_time")));
                info.setClassalbum_can_edit(cursor.getInt(cursor.getColumnIndex("classalbum_can_edit")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Returns null when the id is not in the view, which callers such as loadExercisesByDate check
     * before use.
     */
    public PictureInfo loadPicture(int pictureId) {
        PictureInfo info = null;
        Uri uri = Uri.parse("content://edugate.family/pictures_view");
        String selection = "picture_id=" + pictureId;
        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            info = new PictureInfo();
            cursor.moveToFirst();
            info.setPicture_id(cursor.getInt(cursor.getColumnIndex("picture_id")));
            info.setPicture_middle_url(cursor.getString(cursor.getColumnIndex("picture_middle_url")));
            info.setPicture_small_url(cursor.getString(cursor.getColumnIndex("picture_small_url")));
            info.setPicture_big_url(cursor.getString(cursor.getColumnIndex("picture_big_url")));
            info.setPicture_width(cursor.getInt(cursor.getColumnIndex("picture_width")));
            info.setPicture_height(cursor.getInt(cursor.getColumnIndex("picture_height")));
            info.setPicture_submit_time(cursor.getString(cursor.getColumnIndex("picture_submit_time")));
        }

        if (null != cursor) {
            cursor.close();
        }

        return info;
    }

    /***
     *
     * @param pictureIds 逗号分隔的图片id
     */
    public List<PictureInfo> loadPicturesByIds(String pictureIds) {
        // A null argument returns null without a query; otherwise a list is returned, possibly
        // empty, in provider order rather than in the order of the ids given.
        List<PictureInfo> infoList = null;
        if (null != pictureIds) {
            List<PictureInfo> pictureList = new ArrayList<PictureInfo>();
            PictureInfo info;
            Uri uri = Uri.parse("content://edugate.family/pictures_view");
            String[] idArray = pictureIds.split(",");
            String selection = "";
            for (String id : idArray) {
                // Joins one equality per piece with "or". Example: "4,9" gives "picture_id=4 or
                // picture_id=9".
                selection += ("".equals(selection) ? "" : " or ") +
                        "picture_id=" + id;
            }
            // The selection stays empty only when splitting yields no pieces, such as a string of
            // only commas, and then no query runs and null is returned.
            if (!"".equals(selection)) {
                Cursor cursor = resolver.query(uri, null, selection, null, null);
                if (null != cursor && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        info = new PictureInfo();
                        info.setPicture_id(cursor.getInt(cursor.getColumnIndex("picture_id")));
                        info.setPicture_middle_url(cursor.getString(cursor.getColumnIndex("picture_middle_url")));
                        info.setPicture_small_url(cursor.getString(cursor.getColumnIndex("picture_small_url")));
                        info.setPicture_big_url(cursor.getString(cursor.getColumnIndex("picture_big_url")));
                        info.setPicture_width(cursor.getInt(cursor.getColumnIndex("picture_width")));
                        info.setPicture_height(cursor.getInt(cursor.getColumnIndex("picture_height")));
                        info.setPicture_submit_time(cursor.getString(cursor.getColumnIndex("picture_submit_time")));
                        pictureList.add(info);
                    }
                }
                if (null != cursor) {
                    cursor.close();
                }
                infoList = pictureList;
            }

        }


        return infoList;
    }

    /**
     * Returns null when the child is not in the view; the cursor is closed in both branches before
     * returning.
     */
    public ChildInfo loadChild(int childId) {
        ChildInfo childInfo = null;
        ChildInfo info = new ChildInfo();
        Uri uri = Uri.parse("content://edugate.family/child_view");
        String selection = "child_id=" + childId;

        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            info.setChild_id(cursor.getInt(cursor.getColumnIndex("child_id")));
            info.setChild_user_id(cursor.getInt(cursor.getColumnIndex("child_user_id")));
            info.setChild_name(cursor.getString(cursor.getColumnIndex("child_name")));
            info.setChild_birthday(cursor.getString(cursor.getColumnIndex("child_birthday")));
            info.setChild_sex(cursor.getInt(cursor.getColumnIndex("child_sex")));
            info.setChild_logo(cursor.getString(cursor.getColumnIndex("child_logo")));
            info.setChild_tree_album_count(cursor.getInt(cursor.getColumnIndex("child_tree_album_count")));
            info.setChild_height(cursor.getString(cursor.getColumnIndex("child_height")));
            info.setChild_weight(cursor.getString(cursor.getColumnIndex("child_weight")));
            info.setChild_nick(cursor.getString(cursor.getColumnIndex("child_nick")));
            info.setChild_unread_notification(cursor.getInt(cursor.getColumnIndex("child_unread_notification")));

            if (null != cursor) {
                cursor.close();
            }

            childInfo = info;
        } else {
            if (null != cursor) {
                cursor.close();
            }
        }

        return childInfo;
    }

    /**
     * Clears the caller's map, when one is given, and refills it from child id to ChildInfo; the
     * returned list holds the child ids in ascending order. A null map is accepted.
     */
    public ArrayList<Integer> loadChildIds(HashMap<Integer, ChildInfo> map) {
        ArrayList<Integer> infoList = new ArrayList<Integer>();
        int childId, id;
        ChildInfo info;
        Uri uri = Uri.parse("content://edugate.family/child_view");

        if (null != map) map.clear();

        Cursor cursor = resolver.query(uri, null, null, null, "child_id ASC");
        if (null != cursor && cursor.getCount() > 0) {
            id = 0;
            while (cursor.moveToNext()) {
                info = new ChildInfo();
                childId = cursor.getInt(cursor.getColumnIndex("child_id"));
                info.setChild_id(childId);
                info.setChild_user_id(cursor.getInt(cursor.getColumnIndex("child_user_id")));
                info.setChild_name(cursor.getString(cursor.getColumnIndex("child_name")));
                info.setChild_birthday(cursor.getString(cursor.getColumnIndex("child_birthday")));
                info.setChild_sex(cursor.getInt(cursor.getColumnIndex("child_sex")));
                info.setChild_logo(cursor.getString(cursor.getColumnIndex("child_logo")));
                info.setChild_tree_album_count(cursor.getInt(cursor.getColumnIndex("child_tree_album_count")));
                info.setChild_height(cursor.getString(cursor.getColumnIndex("child_height")));
                info.setChild_weight(cursor.getString(cursor.getColumnIndex("child_weight")));
                info.setChild_nick(cursor.getString(cursor.getColumnIndex("child_nick")));
                info.setChild_unread_notification(cursor.getInt(cursor.getColumnIndex("child_unread_notification")));

                if (null != map) {
                    map.put(childId, info);
                }
                infoList.add(childId);
                if (id == 0) id = childId;
            }
        }

        // Reports the number of children to EdugateApplication.setVersion on every call, including
        // 0.
        EdugateApplication.setVersion(infoList.size());

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Returns full ChildInfo objects in ascending child id order, with no map, and also reports
     * the child count to EdugateApplication.setVersion.
     */
    public ArrayList<ChildInfo> loadAllChildren() {
        ArrayList<ChildInfo> infoList = new ArrayList<ChildInfo>();
        ChildInfo info;
        Uri uri = Uri.parse("content://edugate.family/child_view");

        Cursor cursor = resolver.query(uri, null, null, null, "child_id ASC");
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new ChildInfo();
                info.setChild_id(cursor.getInt(cursor.getColumnIndex("child_id")));
                info.setChild_user_id(cursor.getInt(cursor.getColumnIndex("child_user_id")));
                info.setChild_name(cursor.getString(cursor.getColumnIndex("child_name")));
                info.setChild_birthday(cursor.getString(cursor.getColumnIndex("child_birthday")));
                info.setChild_sex(cursor.getInt(cursor.getColumnIndex("child_sex")));
                info.setChild_logo(cursor.getString(cursor.getColumnIndex("child_logo")));
                info.setChild_tree_album_count(cursor.getInt(cursor.getColumnIndex("child_tree_album_count")));
                info.setChild_height(cursor.getString(cursor.getColumnIndex("child_height")));
                info.setChild_weight(cursor.getString(cursor.getColumnIndex("child_weight")));
                info.setChild_nick(cursor.getString(cursor.getColumnIndex("child_nick")));
                info.setChild_unread_notification(cursor.getInt(cursor.getColumnIndex("child_unread_notification")));

                infoList.add(info);
            }
        }

        EdugateApplication.setVersion(infoList.size());

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Like loadChildIds but ordered by the birthday column, compared as stored text; unlike
     * loadChildIds it does not call setVersion.
     */
    public ArrayList<Integer> loadChildIdsByBirthday(HashMap<Integer, ChildInfo> map) {
        ArrayList<Integer> infoList = new ArrayList<Integer>();
        int childId, id;
        ChildInfo info;
        Uri uri = Uri.parse("content://edugate.family/child_view");
        if (null != map) map.clear();

        Cursor cursor = resolver.query(uri, null, null, null, "child_birthday ASC");
        if (null != cursor && cursor.getCount() > 0) {
            id = 0;
            while (cursor.moveToNext()) {
                info = new ChildInfo();
                childId = cursor.getInt(cursor.getColumnIndex("child_id"));
                if (childId == EdugateApplication.getActionTargetValue()) {
                }
                info.setChild_id(childId);
                info.setChild_user_id(cursor.getInt(cursor.getColumnIndex("child_user_id")));
                info.setChild_name(cursor.getString(cursor.getColumnIndex("child_name")));
                info.setChild_birthday(cursor.getString(cursor.getColumnIndex("child_birthday")));
                info.setChild_sex(cursor.getInt(cursor.getColumnIndex("child_sex")));
                info.setChild_logo(cursor.getString(cursor.getColumnIndex("child_logo")));
                info.setChild_tree_album_count(cursor.getInt(cursor.getColumnIndex("child_tree_album_count")));

                info.setChild_height(cursor.getString(cursor.getColumnIndex("child_height")));
                info.setChild_unread_notification(cursor.getInt(cursor.getColumnIndex("child_unread_notification")));

                info.setChild_weight(cursor.getString(cursor.getColumnIndex("child_weight")));
                info.setChild_nick(cursor.getString(cursor.getColumnIndex("child_nick")));

                if (null != map) {
                    map.put(childId, info);
                }

                infoList.add(childId);
                if (id == 0) id = childId;
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Returns growth-tree entries newest id first. One VoiceInfo is appended per entry to keep the
     * caller's voice list aligned, and each entry triggers two tree-house queries, giving 1 + 2N
     * queries for N entries.
     */
    public ArrayList<GrowTreeInfo> loadGrowTrees(int childId, ArrayList<VoiceInfo> voiceInfoList) {
        ArrayList<GrowTreeInfo> infoList = new ArrayList<GrowTreeInfo>();
        GrowTreeInfo info;
        VoiceInfo voiceInfo;
        Uri uri = Uri.parse("content://edugate.family/growtree_view");
        String selection = "growtree_child_id=" + childId;
        String sortOrder = "growtree_id DESC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        int treeFeedId;
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new GrowTreeInfo();
                voiceInfo = new VoiceInfo();

                treeFeedId = cursor.getInt(cursor.getColumnIndex("growtree_id"));
                info.setGrowtree_id(treeFeedId);
                info.setGrowtree_child_id(cursor.getInt(cursor.getColumnIndex("growtree_child_id")));
                info.setGrowtree_submiter_id(cursor.getInt(cursor.getColumnIndex("growtree_submiter_id")));
                info.setGrowtree_submiter_logo(cursor.getString(cursor.getColumnIndex("growtree_submiter_logo")));
                info.setGrowtree_submiter_relation(cursor.getString(cursor.getColumnIndex("growtree_submiter_relation")));
                info.setGrowtree_time_ago(cursor.getString(cursor.getColumnIndex("growtree_time_ago")));
                info.setGrowtree_submiter_time(cursor.getString(cursor.getColumnIndex("growtree_submiter_time")));
                info.setGrowtree_mark(cursor.getString(cursor.getColumnIndex("growtree_mark")));
                info.setGrowtree_comment(cursor.getString(cursor.getColumnIndex("growtree_comment")));
                info.setGrowtree_image_id(cursor.getString(cursor.getColumnIndex("growtree_image_id")));

                info.setGrowtree_voice_id(cursor.getInt(cursor.getColumnIndex("growtree_voice_id")));
                info.setGrowtree_can_edit(cursor.getInt(cursor.getColumnIndex("growtree_can_edit")));


                voiceInfo.setVoice_id(cursor.getInt(cursor.getColumnIndex("voice_id")));
                voiceInfo.setVoice_second(cursor.getInt(cursor.getColumnIndex("voice_second")));
                voiceInfo.setVoice_url(cursor.getString(cursor.getColumnIndex("voice_url")));
                voiceInfo.setVoice_time(cursor.getString(cursor.getColumnIndex("voice_time")));
                voiceInfoList.add(voiceInfo);

                // Uses the tree-house favorite and comment URIs, not the class zone ones used by
                // loadClassZones, since both kinds of feed have their own tables.
                info.setFavInfoList(loadTreeHouseFavorites(treeFeedId));
                info.setCommentInfoList(loadTreeHouseComments(treeFeedId));

                info.setPosition(cursor.getString(cursor.getColumnIndex("position")));
                info.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                info.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Returns the child's tree album entries newest id first, one object per row.
     */
    public ArrayList<TreeAlbumInfo> loadTreeAlbums(int childId) {
        ArrayList<TreeAlbumInfo> infoList = new ArrayList<TreeAlbumInfo>();
        TreeAlbumInfo info;
        Uri uri = Uri.parse("content://edugate.family/treealbum_view");
        String selection = "treealbum_child_id=" + childId;
        String sortOrder = "treealbum_id DESC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new TreeAlbumInfo();


                info.setTreealbum_id(cursor.getInt(cursor.getColumnIndex("treealbum_id")));
                info.setTreealbum_child_id(cursor.getInt(cursor.getColumnIndex("treealbum_child_id")));
                info.setTreealbum_comment(cursor.getString(cursor.getColumnIndex("treealbum_comment")));
                info.setTreealbum_submiter_time(cursor.getString(cursor.getColumnIndex("treealbum_submiter_time")));
                info.setTreealbum_mark(cursor.getString(cursor.getColumnIndex("treealbum_mark")));
                info.setTreealbum_image_id(cursor.getInt(cursor.getColumnIndex("treealbum_image_id")));

                info.setTreealbum_submiter_id(cursor.getInt(cursor.getColumnIndex("treealbum_submiter_id")));
                info.setTreealbum_submiter_name(cursor.getString(cursor.getColumnIndex("treealbum_submiter_name")));
                info.setTreealbum_submiter_nick(cursor.getString(cursor.getColumnIndex("treealbum_submiter_nick")));
                info.setTreealbum_submiter_sex(cursor.getInt(cursor.getColumnIndex("treealbum_submiter_sex")));
                info.setTreealbum_submiter_logo(cursor.getString(cursor.getColumnIndex("treealbum_submiter_logo")));
                info.setTreealbum_submiter_title(cursor.getString(cursor.getColumnIndex("treealbum_submiter_title")));

                info.setTreealbum_can_edit(cursor.getInt(cursor.getColumnIndex("treealbum_can_edit")));
                info.setTreealbum_time_str(cursor.getString(cursor.getColumnIndex("treealbum_time_str")));

                info.setTreealbum_submiter_title(cursor.getString(cursor.getColumnIndex("treealbum_submiter_title")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Returns the contacts of one class, in provider order.
     */
    public ArrayList<ContactInfo> loadContacts(int classId) {
        ArrayList<ContactInfo> infoList = new ArrayList<ContactInfo>();
        ContactInfo info;
        Uri uri = Uri.parse("content://edugate.family/contact_view");
        String selection = "contact_class_id=" + classId;

        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new ContactInfo();

                info.setContact_id(cursor.getInt(cursor.getColumnIndex("contact_id")));
                info.setContact_class_id(cursor.getInt(cursor.getColumnIndex("contact_class_id")));
                info.setContact_school_id(cursor.getInt(cursor.getColumnIndex("contact_school_id")));
                info.setContact_name(cursor.getString(cursor.getColumnIndex("contact_name")));
                info.setContact_mobile(cursor.getString(cursor.getColumnIndex("contact_mobile")));
                info.setContact_type(cursor.getString(cursor.getColumnIndex("contact_type")));
                info.setContact_logo(cursor.getString(cursor.getColumnIndex("contact_logo")));
                info.setActived(cursor.getInt(cursor.getColumnIndex("actived")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Fills the caller's counters from the alert view. Everything is reset first whenever a cursor
     * exists, so stale values do not survive a call; with a null cursor the object is left
     * untouched. The unread flag ends up false on every path that touches it.
     */
    public void fillBadgeCounts(HomeContainerActivity.BadgeCounts badgeCounts) {
        Uri uri = Uri.parse("content://edugate.family/alert_view");
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            badgeCounts.unreadFlag = false;
            badgeCounts.contactCount = 0;
            badgeCounts.discoveryVisible = false;
            badgeCounts.classzoneCount = 0;
            badgeCounts.messageCount = 0;
            badgeCounts.messageMap.clear();
            badgeCounts.classzoneMap.clear();
            // These hold the current row's values; they are declared outside the loop only to be
            // reused per row.
            int contactNum, nUnReadNotification;
            int classZone = 0;
            int classId = 0;
            int child_id = 0;
            boolean hasNewFind = false;
            while (cursor.moveToNext()) {
                child_id = cursor.getInt(cursor.getColumnIndex("child_id"));
                nUnReadNotification = cursor.getInt(cursor.getColumnIndex("child_unread_notification"));
                contactNum = cursor.getInt(cursor.getColumnIndex("contact_change"));
                classZone = cursor.getInt(cursor.getColumnIndex("classzone_unread_num"));
                classId = cursor.getInt(cursor.getColumnIndex("class_id"));

                // This is assigned on every row, so discoveryVisible ends up with the new_find value of
                // the last row.
                hasNewFind = (cursor.getInt(cursor.getColumnIndex("new_find"))) == 1;
                badgeCounts.discoveryVisible = hasNewFind;

                // Only rows of the child from getActionTargetValue feed the totals, and a child_id
                // of 0 never matches. messageCount keeps the last such row's value, while the
                // phonebook and homekit counts add up over all such rows.
                if (child_id != 0 && child_id == EdugateApplication.getActionTargetValue()) {
                    badgeCounts.messageCount = nUnReadNotification;
                    badgeCounts.contactCount += contactNum;
                    badgeCounts.classzoneCount += classZone;
                }

                // Keeps the first positive count per class id. Example: rows (class 7, 3) then
                // (class 7, 5) store 7 mapped to 3; a later row for the same class does not
                // replace it.
                if (classId != 0 && classZone > 0 && !badgeCounts.classzoneMap.containsKey(classId)) {
                    badgeCounts.classzoneMap.put(classId, classZone);
                }
                // Same rule per child: the first positive unread count wins and a child id of 0 is
                // never stored.
                if (child_id != 0 && nUnReadNotification > 0 && !badgeCounts.messageMap.containsKey(child_id)) {
                    badgeCounts.messageMap.put(child_id, nUnReadNotification);
                }
            }
        } else {
            // An empty cursor still resets every counter and map, so an empty alert view clears
            // all badges.
            if (null != cursor) {
                badgeCounts.unreadFlag = false;
                badgeCounts.contactCount = 0;
                badgeCounts.discoveryVisible = false;
                badgeCounts.classzoneCount = 0;
                badgeCounts.messageCount = 0;
                badgeCounts.messageMap.clear();
                badgeCounts.classzoneMap.clear();
            }
        }
        if (null != cursor) {
            cursor.close();
        }
    }

    /**
     * Runs no query and returns a new empty list on every call; the arguments are not read and the
     * voice list is not changed.
     */
    public ArrayList<UnsendClasszoneInfo> getUnsendClassZones(int childId, ArrayList<VoiceInfo> infoList) {
        return new ArrayList<UnsendClasszoneInfo>();
    }

    /**
     * Reads locally queued tree posts for the child, newest local id first.
     */
    public ArrayList<UnreadGrowTreeInfo> loadUnreadGrowTrees(int childId, ArrayList<VoiceInfo> voiceInfoList) {
        ArrayList<UnreadGrowTreeInfo> infoList = new ArrayList<UnreadGrowTreeInfo>();
        UnreadGrowTreeInfo info;
        VoiceInfo voiceInfo;
        Uri uri = Uri.parse("content://edugate.family/unsend_tree_view");
        String selection = "child_id=" + childId;
        String sortOrder = "id DESC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new UnreadGrowTreeInfo();
                voiceInfo = new VoiceInfo();

                info.setId(cursor.getInt(cursor.getColumnIndex("id")));
                info.setChild_id(cursor.getInt(cursor.getColumnIndex("child_id")));
                info.setPicture_count(cursor.getInt(cursor.getColumnIndex("picture_count")));
                info.setVerify(cursor.getString(cursor.getColumnIndex("verify")));
                info.setPicture_name(cursor.getString(cursor.getColumnIndex("picture_name")));
                info.setWords(cursor.getString(cursor.getColumnIndex("words")));
                info.setPicture_path(cursor.getString(cursor.getColumnIndex("picture_path")));
                info.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
                info.setUser_logo(cursor.getString(cursor.getColumnIndex("user_logo")));
                info.setTime(cursor.getString(cursor.getColumnIndex("time")));

                infoList.add(info);
                // A blank VoiceInfo is appended per row only to keep the voice list the same
                // length and order as the returned list.
                voiceInfoList.add(voiceInfo);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Returns every function type sorted by its numeric function code.
     */
    public ArrayList<FunctionsTypeData> getFunctions() {
        ArrayList<FunctionsTypeData> infoList = new ArrayList<FunctionsTypeData>();
        FunctionsTypeData info;
        Uri uri = Uri.parse("content://edugate.family/functionstype");
        String sortOrder = "function ASC";

        Cursor cursor = resolver.query(uri, null, null, null, sortOrder);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new FunctionsTypeData();

                info.setFunction(cursor.getInt(cursor.getColumnIndex("function")));
                info.setName(cursor.getString(cursor.getColumnIndex("name")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Returns the sub types of one function; the sort is on the same column as the filter, so it
     * does not change the order among them.
     */
    public ArrayList<SubFunctionsTypeData> getSubFunctions(int function) {
        ArrayList<SubFunctionsTypeData> infoList = new ArrayList<SubFunctionsTypeData>();
        SubFunctionsTypeData info;
        Uri uri = Uri.parse("content://edugate.family/subfunctionstype");
        String selection = "function=" + function;
        String sortOrder = "function ASC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new SubFunctionsTypeData();

                info.setFunction(cursor.getInt(cursor.getColumnIndex("function")));
                info.setName(cursor.getString(cursor.getColumnIndex("name")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Reads likes of a class zone post, oldest id first; loadClassZones calls this once per post.
     */
    public List<FavoriteInfo> loadFavorites(int feedId) {
        List<FavoriteInfo> infoList = new ArrayList<FavoriteInfo>();
        FavoriteInfo info;
        Uri uri = Uri.parse("content://edugate.family/favorites");
        String selection = "feed_id=" + feedId;
        String sortOrder = "id ASC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new FavoriteInfo();

                info.setFeed_id(cursor.getInt(cursor.getColumnIndex("feed_id")));
                info.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                info.setHead(cursor.getString(cursor.getColumnIndex("head")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Same mapping as loadFavorites but on the tree-house table; loadGrowTrees calls it once per
     * entry.
     */
    public List<FavoriteInfo> loadTreeHouseFavorites(int feedId) {
        List<FavoriteInfo> infoList = new ArrayList<FavoriteInfo>();
        FavoriteInfo info;
        Uri uri = Uri.parse("content://edugate.family/tree_house_favorites");
        String selection = "feed_id=" + feedId;
        String sortOrder = "id ASC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new FavoriteInfo();

                info.setFeed_id(cursor.getInt(cursor.getColumnIndex("feed_id")));
                info.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                info.setHead(cursor.getString(cursor.getColumnIndex("head")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Returns a post's comments in ascending comment id order.
     */
    public List<CommentInfo> loadComments(int feedId) {
        List<CommentInfo> infoList = new ArrayList<CommentInfo>();
        CommentInfo info;
        Uri uri = Uri.parse("content://edugate.family/comments");
        String selection = "feed_id=" + feedId;
        String sortOrder = "comment_id ASC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new CommentInfo();

                info.setFeed_id(cursor.getInt(cursor.getColumnIndex("feed_id")));
                info.setComment_id(cursor.getInt(cursor.getColumnIndex("comment_id")));
                info.setContent(cursor.getString(cursor.getColumnIndex("content")));
                info.setTo_user(cursor.getString(cursor.getColumnIndex("to_user")));
                info.setCtime(cursor.getString(cursor.getColumnIndex("ctime")));
                info.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                info.setName(cursor.getString(cursor.getColumnIndex("name")));
                info.setHead(cursor.getString(cursor.getColumnIndex("head")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Same mapping as loadComments but on the tree-house table, ordered by the row id column
     * instead of comment_id.
     */
    public List<CommentInfo> loadTreeHouseComments(int feedId) {
        List<CommentInfo> infoList = new ArrayList<CommentInfo>();
        CommentInfo info;
        Uri uri = Uri.parse("content://edugate.family/tree_house_comments");
        String selection = "feed_id=" + feedId;
        String sortOrder = "id ASC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new CommentInfo();

                info.setFeed_id(cursor.getInt(cursor.getColumnIndex("feed_id")));
                info.setComment_id(cursor.getInt(cursor.getColumnIndex("comment_id")));
                info.setContent(cursor.getString(cursor.getColumnIndex("content")));
                info.setTo_user(cursor.getString(cursor.getColumnIndex("to_user")));
                info.setCtime(cursor.getString(cursor.getColumnIndex("ctime")));
                info.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                info.setName(cursor.getString(cursor.getColumnIndex("name")));
                info.setHead(cursor.getString(cursor.getColumnIndex("head")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Rows with notice id -1 are treated as notices still being sent and get a different mapping
     * and position. Example: cursor order 30, 20, -1 gives the list -1, 30, 20.
     */
    public List<SentNoticeInfo> getSentNotices(int schoolId) {
        List<SentNoticeInfo> infoList = new ArrayList<SentNoticeInfo>();
        SentNoticeInfo info;
        Uri uri = Uri.parse("content://edugate.family/sent_notice");
        // Only notices of the current user from getUserId at the given school are read.
        String selection = "user_id="
                + EdugateApplication.getUserId(context)
                + " and "
                + "school_id="
                + schoolId;
        String sortOrder = "notice_id DESC";

        String classes, groups;
        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        // Logs the user id used in the selection so empty results can be traced to a wrong user.
        Log.w(logTag, "use id = " + EdugateApplication.getUserId(context));
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new SentNoticeInfo();

                int notice_id;
                int nVoiceId;

                notice_id = cursor.getInt(cursor.getColumnIndex("notice_id"));
                nVoiceId = cursor.getInt(cursor.getColumnIndex("voice_id"));

                info.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                info.setNoticeId(notice_id);
                info.setWords(cursor.getString(cursor.getColumnIndex("words")));
                info.setType(cursor.getInt(cursor.getColumnIndex("type")));
                info.setSchoolId(cursor.getInt(cursor.getColumnIndex("school_id")));
                info.setCreatedTime(cursor.getString(cursor.getColumnIndex("created_time")));
                info.setOriginalTime(cursor.getString(cursor.getColumnIndex("original_time")));
                info.setSentNum(cursor.getInt(cursor.getColumnIndex("sent_num")));
                info.setReadNum(cursor.getInt(cursor.getColumnIndex("read_num")));
                info.setCanceled(cursor.getInt(cursor.getColumnIndex("canceled")) == 1);
                info.setSent(cursor.getInt(cursor.getColumnIndex("is_sent")) == 1);
                info.setSendSms(cursor.getInt(cursor.getColumnIndex("send_sms")) == 1);

                // A real notice id means a stored notice: the voice is fetched from the voice
                // table only when its id is positive, and picture ids are kept as stored.
                if (notice_id != -1) {
                    info.setCreatedTime(cursor.getString(cursor.getColumnIndex("created_time")));
                    info.setVoiceId(nVoiceId);
                    if (nVoiceId > 0) {
                        info.setVoice(loadVoice(nVoiceId));
                    }
                    info.setPictureIds(cursor.getString(cursor.getColumnIndex("picture_ids")));
                } else {
                    // A pending notice shows the localized "sending" text instead of its stored
                    // time.
                    info.setCreatedTime(context.getString(R.string.notice_sending));
                    // For pending rows a voice id of -1 means the row carries pictures. Any other
                    // value makes the code copy the picture_ids column into the voice URL and use
                    // the voice id value as both the duration and the id.
                    if (nVoiceId == -1) {
                        info.setPictureIds(cursor.getString(cursor.getColumnIndex("picture_ids")));
                    } else {
                        VoiceInfo voice = new VoiceInfo();
                        voice.setVoice_url(cursor.getString(cursor.getColumnIndex("picture_ids")));
                        voice.setVoice_second(nVoiceId);
                        voice.setVoice_id(nVoiceId);
                        info.setVoice(voice);
                    }
                }

                classes = cursor.getString(cursor.getColumnIndex("classes"));
                groups = cursor.getString(cursor.getColumnIndex("groups"));

                info.setClasses(classes);
                info.setGroups(groups);
                info.setVideoId(cursor.getInt(cursor.getColumnIndex("video_id")));

                info.setSendState(cursor.getInt(cursor.getColumnIndex("send_state")));
                info.setScheduledTime(cursor.getInt(cursor.getColumnIndex("scheduled_time")));

                Log.w(logTag, "classes = " + classes);
                Log.w(logTag, "groups = " + groups);

                // Each pending row is inserted at the front, so pending notices come first, in
                // reverse cursor order among themselves.
                if (notice_id != -1) {
                    infoList.add(info);
                } else {
                    infoList.add(0, info);
                }
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Reads locally saved drafts of the current user for one school, newest local row first; the
     * notice id is the local _id.
     */
    public List<SentNoticeInfo> getDraftNotices(int schoolId) {
        List<SentNoticeInfo> infoList = new ArrayList<SentNoticeInfo>();
        SentNoticeInfo info;
        Uri uri = Uri.parse("content://edugate.family/unsent_notice");
        String selection = "user_id="
                + EdugateApplication.getUserId(context) + " and "
                + "school_id=" + schoolId;
        String sortOrder = "_id DESC";

        String classes, groups, str;
        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        Log.w(logTag, "use id = " + EdugateApplication.getUserId(context));
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new SentNoticeInfo();
                info.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                info.setNoticeId(cursor.getInt(cursor.getColumnIndex("_id")));
                info.setWords(cursor.getString(cursor.getColumnIndex("words")));
                info.setType(cursor.getInt(cursor.getColumnIndex("type")));
                info.setSchoolId(cursor.getInt(cursor.getColumnIndex("school_id")));
                classes = cursor.getString(cursor.getColumnIndex("classes"));
                groups = cursor.getString(cursor.getColumnIndex("groups"));
                info.setClasses(classes);
                info.setGroups(groups);
                info.setSentNum(cursor.getInt(cursor.getColumnIndex("sent_num")));
                info.setCreatedTime(cursor.getString(cursor.getColumnIndex("created_time")));

                // A voice object is attached only when a voice path is stored, so drafts without a
                // voice keep a null voice.
                str = cursor.getString(cursor.getColumnIndex("voice_path"));
                if (!TextUtils.isEmpty(str)) {
                    VoiceInfo voice = new VoiceInfo();
                    voice.setVoice_path(str);
                    voice.setVoice_second(cursor.getInt(cursor.getColumnIndex("voice_second")));
                    info.setVoice(voice);
                }
                info.setPicturePath(cursor.getString(cursor.getColumnIndex("picture_path")));
                str = cursor.getString(cursor.getColumnIndex("video_path"));
                // The same rule applies to video: an empty path leaves no video object.
                if (!TextUtils.isEmpty(str)) {
                    VideoInfo video = new VideoInfo();
                    video.setVideoPath(str);
                    video.setVideoSecond(cursor.getInt(cursor.getColumnIndex("video_second")));
                    video.setVideoCoverPath(cursor.getString(cursor.getColumnIndex("video_cover_path")));
                    info.setVideo(video);
                }

                info.setSendState(cursor.getInt(cursor.getColumnIndex("send_state")));
                info.setScheduledTime(cursor.getInt(cursor.getColumnIndex("scheduled_time")));
                info.setSendSms(cursor.getInt(cursor.getColumnIndex("send_sms")) == 1);
                info.setPictureIds(cursor.getString(cursor.getColumnIndex("picture_ids")));
                info.setVideoId(cursor.getInt(cursor.getColumnIndex("video_id")));
                info.setVoiceId(cursor.getInt(cursor.getColumnIndex("voice_id")));

                Log.w(logTag, "classes = " + classes);
                Log.w(logTag, "groups = " + groups);
                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Never returns null. When no row matches, the returned object has default fields and no id,
     * because the id is copied only on a match.
     */
    public VoiceInfo loadVoice(int voiceId) {
        VoiceInfo info = new VoiceInfo();
        Uri uri = Uri.parse("content://edugate.family/voice");
        String selection = "voice_id=" + String.valueOf(voiceId);

        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            info.setVoice_id(voiceId);
            info.setVoice_second(cursor.getInt(cursor.getColumnIndex("voice_second")));
            info.setVoice_time(cursor.getString(cursor.getColumnIndex("voice_time")));
            info.setVoice_url(cursor.getString(cursor.getColumnIndex("voice_url")));
        }

        if (null != cursor) {
            cursor.close();
        }

        return info;
    }

    /**
     * Reads only id and name per class and runs loadStudentIds once per class, giving 1 + N
     * queries; the student count becomes the class size.
     */
    public List<SimpleClassData> loadSimpleClasses(int schoolId, final SparseArray<List<Integer>> studentIdByClassId) {
        List<SimpleClassData> infoList = new ArrayList<SimpleClassData>();
        SimpleClassData info;
        Uri uri = Uri.parse("content://edugate.family/class_view");
        String[] selectedColumns = new String[]{
                "class_id",
                "class_name"
        };
        String selection = "class_school_id="
                + String.valueOf(schoolId);
        String sortOrder = "class_school_id ASC";

        List<Integer> studentIdList;
        int classId;
        Cursor cursor = resolver.query(uri, selectedColumns, selection, null, sortOrder);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new SimpleClassData();
                classId = cursor.getInt(cursor.getColumnIndex("class_id"));
                info.setId(classId);
                info.setName(cursor.getString(cursor.getColumnIndex("class_name")));
                studentIdList = loadStudentIds(classId);
                info.setNum(studentIdList.size());
                // A null map is allowed; when given, it collects each class's student ids keyed by
                // class id.
                if (null != studentIdByClassId) {
                    studentIdByClassId.put(classId, studentIdList);
                }
                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * The class id is written as a quoted literal; the returned ids are in provider order.
     */
    public List<Integer> loadStudentIds(int classId) {
        List<Integer> infoList = new ArrayList<Integer>();
        Uri uri = Uri.parse("content://edugate.family/student_view");

        String[] selectedColumns = new String[]{
                "student_id"
        };

        String selection = "class_id"
                + "=\'" + String.valueOf(classId) + "\'";

        Cursor cursor = resolver.query(uri, selectedColumns, selection, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                infoList.add(cursor.getInt(cursor
                        .getColumnIndex("student_id")));
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Reads the first row of the status table, whose columns hold JSON strings, and copies them
     * into sparse arrays keyed by child or class id. Always returns a non-null object; a missing
     * row leaves every array empty.
     */
    public NotificationAlertData loadNotificationAlert() {
        NotificationAlertData alertData = new NotificationAlertData();
        Uri uri = Uri.parse("content://edugate.family/status");
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();

            // Each notice entry maps a child id to its unread count; a later entry for the same
            // child replaces an earlier one.
            List<NoticeData> noticeJsonArr = JSON.parseArray(cursor.getString(cursor.getColumnIndex("notice")), NoticeData.class);
            if (noticeJsonArr != null && !noticeJsonArr.isEmpty()) {
                for (NoticeData obj : noticeJsonArr) {
                    alertData.getChildNoticeArray().put(
                            obj.getChild_id(), obj.getNum());
                }
            }

            int foundInt = cursor.getInt(cursor.getColumnIndex("found"));
            alertData.setHasFound(foundInt == 1);
            List<NewClassFeedData> newClassFeedArr = JSON.parseArray(cursor.getString(cursor.getColumnIndex("new_class_feed")),
                    NewClassFeedData.class);
            // True only when the parsed list exists and has at least one entry.
            alertData.setHasNewClassFeed(newClassFeedArr == null ? false : !newClassFeedArr.isEmpty());
            if (newClassFeedArr != null) {
                for (NewClassFeedData obj : newClassFeedArr) {
                    alertData.getClassZoneFeedArray().put(
                            obj.getClass_id(), obj.getNum());
                }
            }

            SparseArray<Badge> classZoneArr = new SparseArray<Badge>();
            SparseArray<Badge> treeArr = new SparseArray<Badge>();
            // The object carries two lists, one per class and one per child; a missing object
            // leaves both sparse arrays empty.
            NewTreeFCData treeFC = JSON.parseObject(cursor.getString(cursor.getColumnIndex("new_tree_fc")),
                    NewTreeFCData.class);
            List<ClassFavCom> classFav = treeFC == null ? null : treeFC.getClasszone();
            List<TreeFacCom> treeFacCom = treeFC == null ? null : treeFC.getTree();
            if (classFav != null) {
                for (ClassFavCom obj : classFav) {
                    classZoneArr.put(obj.getClass_id(), obj.getBadge());
                }
            }
            if (treeFacCom != null) {
                for (TreeFacCom obj : treeFacCom) {
                    treeArr.put(obj.getChildId(), obj.getBadge());
                }
            }

            String leaveJSONStr = cursor.getString(cursor.getColumnIndex("app_leave_str"));
            Logger.getInstance().debug("DB getNotificationAlert leave = " + leaveJSONStr);
            // The leave JSON is nested: outer key to a map of class key to count. Example:
            // {"12":{"5":2,"6":0}} stores a SparseIntArray holding 5 mapped to 2 under key 12;
            // class 6 is dropped because only positive counts are kept.
            Map<String, Map<String, Integer>> leaveMap = JSON.parseObject(leaveJSONStr, Map.class);
            if (leaveMap != null && !leaveMap.isEmpty()) {
                for (String key : leaveMap.keySet()) {
                    Map<String, Integer> classMap = leaveMap.get(key);
                    if (classMap != null && !classMap.isEmpty()) {
                        int classNum;
                        SparseIntArray leaveArray = new SparseIntArray();
                        for (String classKey : classMap.keySet()) {
                            classNum = classMap.get(classKey);
                            if (classNum > 0) {
                                leaveArray.put(Integer.valueOf(classKey), classNum);
                            }
                        }
                        Logger.getInstance().debug("DB getNotificationAlert classArray.size() = " + leaveArray.size());
                        // An outer key whose classes all have zero counts adds no entry.
                        if (leaveArray.size() > 0) {
                            alertData.getNleaveArray().put(Integer.valueOf(key), leaveArray);
                        }
                    }
                }
            }

            String exercisesJSONStr = cursor.getString(cursor.getColumnIndex("app_exercises_str"));
            Logger.getInstance().debug("DB getNotificationAlert exercises=" + exercisesJSONStr);
            // A flat map from key to count; a key that is not a number is logged and skipped, and
            // the remaining keys are still read.
            Map<String, Integer> exercisesMap = JSON.parseObject(exercisesJSONStr, Map.class);
            if (exercisesMap != null && !exercisesMap.isEmpty()) {
                for (String key : exercisesMap.keySet()) {
                    try {
                        alertData.getExercisesArray().put(Integer.valueOf(key), exercisesMap.get(key));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The two badge arrays are attached only after both have been filled.
            alertData.setClassZoneArray(classZoneArr);
            alertData.setTreeHouseArray(treeArr);

            int faqInt = cursor.getInt(cursor.getColumnIndex("faq"));
            alertData.setHasNewFaq(faqInt == 1);

            // Class records map a child id to a count and fill the home-book array.
            List<NewClassRecord> newClassRecord = JSON.parseArray(cursor.getString(cursor.getColumnIndex("new_class_record")),
                    NewClassRecord.class);
            if (newClassRecord != null && !newClassRecord.isEmpty()) {
                for (NewClassRecord obj : newClassRecord) {
                    alertData.getHomeBookArray().put(
                            obj.getChild_id(), obj.getNum());
                }
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return alertData;
    }

    /**
     * Returns only groups at this school where the current user is still a member, ordered by
     * group id.
     */
    public List<ChatGroupInfo> queryChatGroups(int schoolId) {
        List<ChatGroupInfo> infoList = new ArrayList<ChatGroupInfo>();
        ChatGroupInfo info;
        Uri uri = Uri.parse("content://edugate.family/chat_group");
        String selection = "school_id="
                + schoolId + " and "
                + "user_id="
                + EdugateApplication.getUserId(context) + " and "
                + "in_group=1";
        String sortOrder = "group_id ASC";
        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new ChatGroupInfo();

                info.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                info.setSchoolId(cursor.getInt(cursor.getColumnIndex("school_id")));
                info.setGroupId(cursor.getInt(cursor.getColumnIndex("group_id")));
                info.setName(cursor.getString(cursor.getColumnIndex("group_name")));
                info.setLogo(cursor.getString(cursor.getColumnIndex("group_logo")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Always returns a non-null object; fields stay at defaults when the group is not found. The
     * school comes from the current action target, not from an argument.
     */
    public ChatGroupInfo loadChatGroup(int groupId) {
        ChatGroupInfo info = new ChatGroupInfo();
        Uri uri = Uri.parse("content://edugate.family/chat_group");
        String selection =
                "school_id="
                        + EdugateApplication.getCurrentActionTarget() + " and "
                        + "user_id="
                        + EdugateApplication.getUserId(context) + " and "
                        + "group_id="
                        + groupId;
        String sortOrder = "group_id ASC";
        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            info.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
            info.setSchoolId(cursor.getInt(cursor.getColumnIndex("school_id")));
            info.setGroupId(cursor.getInt(cursor.getColumnIndex("group_id")));
            info.setName(cursor.getString(cursor.getColumnIndex("group_name")));
            info.setLogo(cursor.getString(cursor.getColumnIndex("group_logo")));
            info.setMute(cursor.getInt(cursor.getColumnIndex("mute")) == 1);
        }

        if (null != cursor) {
            cursor.close();
        }

        return info;
    }

    /**
     * Returns the members of one chat group of the current user at the current action target
     * school, ordered by member id.
     */
    public List<GroupMemberInfo> getGroupMembers(int groupId) {
        List<GroupMemberInfo> infoList = new ArrayList<GroupMemberInfo>();
        GroupMemberInfo info;
        Uri uri = Uri.parse("content://edugate.family/group_member");
        String selection =
                "school_id="
                        + EdugateApplication.getCurrentActionTarget() + " and "
                        + "user_id="
                        + EdugateApplication.getUserId(context) + " and "
                        + "group_id="
                        + groupId;
        String sortOrder = "member_id ASC";
        Log.w(logTag, "where = "
                + "school_id="
                + EdugateApplication.getCurrentActionTarget() + " and "
                + "user_id="
                + EdugateApplication.getUserId(context) + " and "
                + "member_id="
                + groupId);
        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new GroupMemberInfo();

                info.setId(cursor.getInt(cursor.getColumnIndex("member_id")));
                info.setGroupId(cursor.getInt(cursor.getColumnIndex("group_id")));
                info.setName(cursor.getString(cursor.getColumnIndex("member_name")));
                info.setHead(cursor.getString(cursor.getColumnIndex("member_head")));
                info.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                info.setLetter(cursor.getString(cursor.getColumnIndex("letter")));
                info.setActived(cursor.getInt(cursor.getColumnIndex("actived")));


                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * The month is quoted as a text literal and compared exactly with the stored month column.
     */
    public ArrayList<GrowBookInfo> loadGrowBooksByDate(String month, int childId) {
        ArrayList<GrowBookInfo> infoList = new ArrayList<GrowBookInfo>();
        GrowBookInfo info;
        Uri uri = Uri.parse("content://edugate.family/growbook");
        String selection = "growbook_month='" + month + "' and growbook_child_id=" + childId;
        String sortOrder = "growbook_id DESC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        Logger.getInstance().debug(
                "getGrowBookByDate handbooklist="
                        + "select=growbook_month date=" + month
                        + " selectId=growbook_child_id id=" + childId
                        + " cursor.getCount()=" + cursor.getCount());

        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new GrowBookInfo();

                info.setGrowBookId(cursor.getInt(cursor.getColumnIndex("growbook_id")));
                info.setGrowBookUserId(cursor.getInt(cursor.getColumnIndex("growbook_user_id")));
                info.setGrowBookClassId(cursor.getInt(cursor.getColumnIndex("growbook_class_id")));
                info.setGrowBookLogo(cursor.getString(cursor.getColumnIndex("growbook_logo")));
                info.setGrowBookName(cursor.getString(cursor.getColumnIndex("growbook_name")));
                info.setGrowBookSex(cursor.getInt(cursor.getColumnIndex("growbook_sex")));
                info.setGrowBookMood(cursor.getString(cursor.getColumnIndex("growbook_mood")));
                info.setGrowBookStool(cursor.getInt(cursor.getColumnIndex("growbook_stool")));

                info.setGrowBookTemperature(cursor.getString(cursor.getColumnIndex("growbook_temperature")));
                info.setGrowBookWater(cursor.getInt(cursor.getColumnIndex("growbook_water")));
                info.setGrowBookNap(cursor.getInt(cursor.getColumnIndex("growbook_nap")));
                info.setGrowBookComment(cursor.getString(cursor.getColumnIndex("growbook_comment")));
                info.setDate(cursor.getString(cursor.getColumnIndex("growbook_date")));
                info.setTime(cursor.getString(cursor.getColumnIndex("growbook_time")));
                info.setTimeStr(cursor.getString(cursor.getColumnIndex("growbook_str")));
                info.setTeacherId(cursor.getInt(cursor.getColumnIndex("growbook_teacher_id")));
                info.setDeleted(cursor.getInt(cursor.getColumnIndex("growbook_deleted")));

                info.setChildId(cursor.getInt(cursor.getColumnIndex("growbook_child_id")));
                info.setMonth(cursor.getString(cursor.getColumnIndex("growbook_month")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Returns only groups the current user may send notices to at this school.
     */
    public List<NoticeGroupsInfo> loadNoticeGroups(int schoolId) {
        List<NoticeGroupsInfo> infoList = new ArrayList<NoticeGroupsInfo>();
        NoticeGroupsInfo info;
        Uri uri = Uri.parse("content://edugate.family/notice_group");
        String selection = "school_id="
                + schoolId + " and "
                + "group_can_notice=1" + " and "
                + "user_id="
                + EdugateApplication.getUserId(context);
        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new NoticeGroupsInfo();

                info.setSchoolId(cursor.getInt(cursor.getColumnIndex(
                        "school_id")));
                info.setGroupId(cursor.getInt(cursor.getColumnIndex(
                        "group_id")));
                info.setName(cursor.getString(cursor.getColumnIndex(
                        "group_name")));
                info.setLogo(cursor.getString(cursor.getColumnIndex(
                        "group_logo")));
                info.setOrgid(cursor.getInt(cursor.getColumnIndex(
                        "group_orgid")));
                info.setNum(cursor.getInt(cursor.getColumnIndex(
                        "group_num")));
                info.setLogoUrl(cursor.getString(cursor.getColumnIndex(
                        "group_logourl")));
                info.setCanNotice(cursor.getInt(cursor.getColumnIndex(
                        "group_can_notice")));
                info.setMembers(cursor.getString(cursor.getColumnIndex(
                        "group_members")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Returns the first group with this id that the current user may notify, or null; it applies
     * no school filter.
     */
    public NoticeGroupsInfo findNoticeGroupInfo(int groupId) {
        NoticeGroupsInfo info = null;
        Uri uri = Uri.parse("content://edugate.family/notice_group");
        String selection = "group_id="
                + groupId + " and "
                + "group_can_notice=1" + " and "
                + "user_id="
                + EdugateApplication.getUserId(context);
        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();

            info = new NoticeGroupsInfo();

            info.setSchoolId(cursor.getInt(cursor.getColumnIndex(
                    "school_id")));
            info.setGroupId(cursor.getInt(cursor.getColumnIndex(
                    "group_id")));
            info.setName(cursor.getString(cursor.getColumnIndex(
                    "group_name")));
            info.setLogo(cursor.getString(cursor.getColumnIndex(
                    "group_logo")));
            info.setOrgid(cursor.getInt(cursor.getColumnIndex(
                    "group_orgid")));
            info.setNum(cursor.getInt(cursor.getColumnIndex(
                    "group_num")));
            info.setLogoUrl(cursor.getString(cursor.getColumnIndex(
                    "group_logourl")));
            info.setCanNotice(cursor.getInt(cursor.getColumnIndex(
                    "group_can_notice")));
            info.setMembers(cursor.getString(cursor.getColumnIndex(
                    "group_members")));
        }

        if (null != cursor) {
            cursor.close();
        }

        return info;
    }

    /**
     * Runs the same selection as loadNoticeGroups but keeps only id, name and size.
     */
    public List<GroupData> getGroupList(int schoolId) {
        List<GroupData> infoList = new ArrayList<GroupData>();
        GroupData info;
        Uri uri = Uri.parse("content://edugate.family/notice_group");
        String selection = "school_id="
                + schoolId + " and "
                + "group_can_notice=1" + " and "
                + "user_id="
                + EdugateApplication.getUserId(context);
        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new GroupData();

                info.setId(cursor.getInt(cursor.getColumnIndex(
                        "group_id")));
                info.setName(cursor.getString(cursor.getColumnIndex(
                        "group_name")));
                info.setNum(cursor.getInt(cursor.getColumnIndex(
                        "group_num")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * @param showMemberIdList 为空时返回全部成员
     */
    public List<NoticeGroupsMembersInfo> getNoticeGroupMembers(int schoolId,
                                                                int groupId,
                                                                ArrayList<Integer> showMemberIdList) {
        // Example: with a list [3, 8] only members 3 and 8 are returned; a null or empty list
        // returns every member of the group.
        List<NoticeGroupsMembersInfo> infoList = new ArrayList<NoticeGroupsMembersInfo>();
        NoticeGroupsMembersInfo info;
        Uri uri = Uri.parse("content://edugate.family/notice_group_members");
        String selection = "school_id="
                + schoolId + " and "
                + "group_id="
                + groupId + " and "
                + "user_id="
                + EdugateApplication.getUserId(context);
        Cursor cursor = resolver.query(uri, null, selection, null, null);
        int memberId;
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new NoticeGroupsMembersInfo();

                memberId = cursor.getInt(cursor.getColumnIndex(
                        "member_id"));
                if (null != showMemberIdList
                        && !showMemberIdList.isEmpty()
                        && !showMemberIdList.contains(memberId)) {
                    continue;
                }

                info.setSchoolId(cursor.getInt(cursor.getColumnIndex(
                        "school_id")));
                info.setGroupId(cursor.getInt(cursor.getColumnIndex(
                        "group_id")));
                info.setName(cursor.getString(cursor.getColumnIndex(
                        "member_name")));
                info.setMemberId(memberId);
                info.setHead(cursor.getString(cursor.getColumnIndex(
                        "member_head")));
                info.setSex(cursor.getInt(cursor.getColumnIndex(
                        "member_sex")));
                info.setMobile(cursor.getString(cursor.getColumnIndex(
                        "member_mobile")));
                info.setLabel(cursor.getString(cursor.getColumnIndex(
                        "member_mobile")));
                info.setActived(cursor.getInt(cursor.getColumnIndex(
                        "actived")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Returns the child's discovery entries ordered by section number.
     */
    public List<DiscoveryInfo> getDiscoveries(int childId) {
        List<DiscoveryInfo> infoList = new ArrayList<DiscoveryInfo>();
        DiscoveryInfo info;
        Uri uri = Uri.parse("content://edugate.family/discovery");
        String selection = "child_id=" + childId;
        String sortOrder = "section ASC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new DiscoveryInfo();

                info.setType(cursor.getInt(cursor.getColumnIndex("type")));
                info.setName(cursor.getString(cursor.getColumnIndex("name")));
                info.setSection(cursor.getInt(cursor.getColumnIndex("section")));
                info.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                info.setUrl(cursor.getString(cursor.getColumnIndex("url")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * @param isBookMarkChecked 为true时只取收藏的练习
     */
    public List<PracticeGetListDataItem> loadCachedPractice(int schoolId, boolean isBookMarkChecked) {
        // Returns cached practices of a school, newest practice id first; with the flag set, the
        // selection becomes "school_id=<id> and fav=1".
        List<PracticeGetListDataItem> infoList = new ArrayList<PracticeGetListDataItem>();
        PracticeGetListDataItem info;
        Uri uri = Uri.parse("content://edugate.family/practice_history");
        String selection = "school_id=" + schoolId;
        selection = isBookMarkChecked ? "school_id=" + schoolId + " and fav=1" : selection;
        String sortOrder = "pratice_id DESC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        Logger.getInstance().debug("getPracticeList schoolId=" + schoolId + " cursor.getCount()=" + cursor.getCount());
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new PracticeGetListDataItem();

                info.setCourse_id(cursor.getInt(cursor.getColumnIndex("course_id")));
                info.setCourse_name(cursor.getString(cursor.getColumnIndex("course_name")));
                info.setCtime(cursor.getInt(cursor.getColumnIndex("ctime")));
                info.setFav(cursor.getInt(cursor.getColumnIndex("fav")));
                info.setId(cursor.getInt(cursor.getColumnIndex("pratice_id")));
                info.setPtype(cursor.getInt(cursor.getColumnIndex("ptype")));
                info.setPublish_num(cursor.getInt(cursor.getColumnIndex("publish_num")));
                info.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                info.setUname(cursor.getString(cursor.getColumnIndex("uname")));
                info.setWords(cursor.getString(cursor.getColumnIndex("words")));

                // A practice type of 0 has no attached media and gets a null json object; any
                // other type builds one from the voice and picture columns.
                if (info.getPtype() != 0) {
                    PracticeGetListDataItemJsonStr json_str = new PracticeGetListDataItemJsonStr();
                    String voiceStr = cursor.getString(cursor.getColumnIndex("voice_ids"));
                    if (null != voiceStr && !voiceStr.isEmpty()) {
                        voiceStr.split(",");
                        // The voice row is looked up with the practice's own id as the voice id;
                        // since loadVoice never returns null, the URL may be null and the duration
                        // 0 when nothing matches.
                        VoiceInfo voiceInfo = loadVoice(info.getId());
                        VoiceDataPractice voice = new VoiceDataPractice();
                        voice.setUrl(voiceInfo.getVoice_url());
                        voice.setSecond("" + voiceInfo.getVoice_second());
                        json_str.setVoice(voice);
                    }

                    String pictureStr = cursor.getString(cursor.getColumnIndex("picture_ids"));
                    if (null != pictureStr && !pictureStr.isEmpty()) {
                        // Copies each PictureInfo field into a PictureData, keeping the order the
                        // pictures came back from the provider.
                        List<PictureInfo> picInfo0 = loadPicturesByIds(pictureStr);
                        if (null != picInfo0) {
                            List<PictureData> pics = new ArrayList<PictureData>();
                            for (PictureInfo picInfo1 : picInfo0) {
                                PictureData picData = new PictureData();
                                picData.setBig(picInfo1.getPicture_big_url());
                                picData.setHeight(picInfo1.getPicture_height());
                                picData.setId(picInfo1.getPicture_id());
                                picData.setMiddle(picInfo1.getPicture_middle_url());
                                picData.setSmall(picInfo1.getPicture_small_url());
                                picData.setTime(picInfo1.getPicture_submit_time());
                                picData.setWidth(picInfo1.getPicture_width());
                                pics.add(picData);
                            }
                            json_str.setPics(pics);
                        }
                    }
                    info.setJson_str(json_str);
                } else {
                    info.setJson_str(null);
                }

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Always returns a non-null object; its practice stays unset when no row matches, and when
     * several rows match the last one read replaces the earlier ones.
     */
    public PracticeGetDetailsData getPracticeDetails(int schoolId, int pratice_id) {
        PracticeGetDetailsData data = new PracticeGetDetailsData();
        PracticeGetListDataItem info;
        Uri uri = Uri.parse("content://edugate.family/practice_history");
        String selection = "school_id=" + schoolId + " and pratice_id=" + pratice_id;
        String sortOrder = "pratice_id DESC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        Logger.getInstance().debug("getPracticeDetails schoolId=" + schoolId + " cursor.getCount()=" + cursor.getCount());
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new PracticeGetListDataItem();

                info.setCourse_id(cursor.getInt(cursor.getColumnIndex("course_id")));
                info.setCourse_name(cursor.getString(cursor.getColumnIndex("course_name")));
                info.setCtime(cursor.getInt(cursor.getColumnIndex("ctime")));
                info.setFav(cursor.getInt(cursor.getColumnIndex("fav")));
                info.setId(cursor.getInt(cursor.getColumnIndex("pratice_id")));
                info.setPtype(cursor.getInt(cursor.getColumnIndex("ptype")));
                info.setPublish_num(cursor.getInt(cursor.getColumnIndex("publish_num")));
                info.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                info.setUname(cursor.getString(cursor.getColumnIndex("uname")));
                info.setWords(cursor.getString(cursor.getColumnIndex("words")));
                if (info.getPtype() != 0) {
                    PracticeGetListDataItemJsonStr json_str = new PracticeGetListDataItemJsonStr();
                    String voiceStr = cursor.getString(cursor.getColumnIndex("voice_ids"));
                    if (null != voiceStr && !voiceStr.isEmpty()) {
                        VoiceInfo voiceInfo = loadVoice(info.getId());
                        VoiceDataPractice voice = new VoiceDataPractice();
                        voice.setUrl(voiceInfo.getVoice_url());
                        voice.setSecond("" + voiceInfo.getVoice_second());
                        json_str.setVoice(voice);
                    }

                    String pictureStr = cursor.getString(cursor.getColumnIndex("picture_ids"));
                    if (null != pictureStr && !pictureStr.isEmpty()) {
                        List<PictureInfo> picInfo0 = loadPicturesByIds(pictureStr);
                        if (null != picInfo0) {
                            List<PictureData> pics = new ArrayList<PictureData>();
                            for (PictureInfo picInfo1 : picInfo0) {
                                PictureData picData = new PictureData();
                                picData.setBig(picInfo1.getPicture_big_url());
                                picData.setHeight(picInfo1.getPicture_height());
                                picData.setId(picInfo1.getPicture_id());
                                picData.setMiddle(picInfo1.getPicture_middle_url());
                                picData.setSmall(picInfo1.getPicture_small_url());
                                picData.setTime(picInfo1.getPicture_submit_time());
                                picData.setWidth(picInfo1.getPicture_width());
                                pics.add(picData);
                            }
                            json_str.setPics(pics);
                        }
                    }
                    info.setJson_str(json_str);
                } else {
                    info.setJson_str(null);
                }
                data.setPractice(info);

                // The classes column is only read for logging; it does not reach the returned
                // object.
                String classStr = cursor.getString(cursor.getColumnIndex("classes"));
                Logger.getInstance().debug("getPracticeDetails classStr=" + classStr);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return data;
    }

    /**
     * Logs the voice URL and duration for each practice that has one.
     */
    public List<PracticeGetListDataItem> getPracticeList(int childId, int classId) {
        List<PracticeGetListDataItem> infoList = new ArrayList<PracticeGetListDataItem>();
        PracticeGetListDataItem info;
        Uri uri = Uri.parse("content://edugate.family/practice_history");
        // The mapping is the same as in loadCachedPractice, but rows are filtered by child and class
        // instead of by school.
        String selection = "child_id=" + childId + " and class_id=" + classId;
        String sortOrder = "pratice_id DESC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        Logger.getInstance().debug("getPracticeList childId=" + childId + " classId=" + classId + " cursor.getCount()=" + cursor.getCount());
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new PracticeGetListDataItem();

                info.setCourse_id(cursor.getInt(cursor.getColumnIndex("course_id")));
                info.setCourse_name(cursor.getString(cursor.getColumnIndex("course_name")));
                info.setCtime(cursor.getInt(cursor.getColumnIndex("ctime")));
                info.setFav(cursor.getInt(cursor.getColumnIndex("fav")));
                info.setId(cursor.getInt(cursor.getColumnIndex("pratice_id")));
                info.setPtype(cursor.getInt(cursor.getColumnIndex("ptype")));
                info.setPublish_num(cursor.getInt(cursor.getColumnIndex("publish_num")));
                info.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                info.setUname(cursor.getString(cursor.getColumnIndex("uname")));
                info.setWords(cursor.getString(cursor.getColumnIndex("words")));
                if (info.getPtype() != 0) {
                    PracticeGetListDataItemJsonStr json_str = new PracticeGetListDataItemJsonStr();
                    String voiceStr = cursor.getString(cursor.getColumnIndex("voice_ids"));
                    if (null != voiceStr && !voiceStr.isEmpty()) {
                        VoiceInfo voiceInfo = loadVoice(info.getId());
                        VoiceDataPractice voice = new VoiceDataPractice();
                        voice.setUrl(voiceInfo.getVoice_url());
                        voice.setSecond("" + voiceInfo.getVoice_second());
                        Log.i("dbg", "voiceData=" + voice.getUrl() + " time=" + voiceInfo.getVoice_second());
                        json_str.setVoice(voice);
                    }

                    String pictureStr = cursor.getString(cursor.getColumnIndex("picture_ids"));
                    if (null != pictureStr && !pictureStr.isEmpty()) {
                        List<PictureInfo> picInfo0 = loadPicturesByIds(pictureStr);
                        if (null != picInfo0) {
                            List<PictureData> pics = new ArrayList<PictureData>();
                            for (PictureInfo picInfo1 : picInfo0) {
                                PictureData picData = new PictureData();
                                picData.setBig(picInfo1.getPicture_big_url());
                                picData.setHeight(picInfo1.getPicture_height());
                                picData.setId(picInfo1.getPicture_id());
                                picData.setMiddle(picInfo1.getPicture_middle_url());
                                picData.setSmall(picInfo1.getPicture_small_url());
                                picData.setTime(picInfo1.getPicture_submit_time());
                                picData.setWidth(picInfo1.getPicture_width());
                                pics.add(picData);
                            }
                            json_str.setPics(pics);
                        }
                    }
                    info.setJson_str(json_str);
                } else {
                    info.setJson_str(null);
                }


                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Builds one leave record per row through the constructor, with the school id taken from the
     * argument; rows are ordered by the clock-in date, latest first.
     */
    public List<TeacherLeaveInfo> loadTeacherLeaves(int schoolId, String thisMonth) {
        List<TeacherLeaveInfo> infoList = new ArrayList<TeacherLeaveInfo>();
        TeacherLeaveInfo info;
        Uri uri = Uri.parse("content://edugate.family/teacher_leave");
        String selection = "school_id=" + schoolId + " and ym=" + thisMonth;
        String sortOrder = "dk_date DESC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        Logger.getInstance().debug("getTeacherLeaveRecord schoolId=" + schoolId + " ym=" + thisMonth + " cursor.getCount()=" + cursor.getCount());
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new TeacherLeaveInfo(
                        schoolId,
                        cursor.getLong(cursor.getColumnIndex("dk_date")),
                        cursor.getString(cursor.getColumnIndex("start_time_hi")),
                        cursor.getString(cursor.getColumnIndex("start_time_region")),
                        cursor.getString(cursor.getColumnIndex("end_time_hi")),
                        cursor.getString(cursor.getColumnIndex("end_time_region")),
                        cursor.getString(cursor.getColumnIndex("ym")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Filters on all five values at once, so only leave rows whose arrive and leave values equal
     * the request exactly are returned, latest id first.
     */
    public List<LeaveGetChildLeaveInfo> getChildLeaveInfos(int schoolId, int classId, int childId, String reqArriveDate, String reqLeaveDate) {
        List<LeaveGetChildLeaveInfo> infoList = new ArrayList<LeaveGetChildLeaveInfo>();
        LeaveGetChildLeaveInfo info;
        Uri uri = Uri.parse("content://edugate.family/child_leave");
        String selection =
                "school_id=" + schoolId + " and "
                        + "class_id=" + classId + " and "
                        + "child_id=" + childId + " and "
                        + "arrive_time=" + reqArriveDate + " and "
                        + "leave_time=" + reqLeaveDate;
        String sortOrder = "id DESC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        Logger.getInstance().debug("getLeaveDetailByChildId schoolId=" + schoolId + " classCursor.getCount()=" + cursor.getCount());
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new LeaveGetChildLeaveInfo();

                info.setArrive_time(cursor.getString(cursor.getColumnIndex("arrive_time")));
                info.setLeave_date(cursor.getLong(cursor.getColumnIndex("leave_date")));
                info.setLeave_time(cursor.getString(cursor.getColumnIndex("leave_time")));
                info.setWords(cursor.getString(cursor.getColumnIndex("words")));
                info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Always returns a non-null object. The total and the two URLs are taken from the first row,
     * which has the highest coin id; items are set only when at least one row exists.
     */
    public UserCoinData getUserCoinData(int uid) {
        UserCoinData data = new UserCoinData();
        UserCoin coin = null;
        UserCoinDataItem info;
        Uri uri = Uri.parse("content://edugate.family/user_coin");
        String selection = "user_id=" + uid;
        String sortOrder = "coin_id DESC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        Logger.getInstance().debug("getUserCoinDataByUserId userId=" + uid + " cursor.getCount()=" + cursor.getCount());
        if (null != cursor && cursor.getCount() > 0) {
            List<UserCoinDataItem> infoList = new ArrayList<UserCoinDataItem>();
            while (cursor.moveToNext()) {
                if (null == coin) {
                    coin = new UserCoin();
                    coin.setCoin_total(cursor.getInt(cursor.getColumnIndex("total_coin")));
                    data.setUser_coin(coin);
                    data.setEarnUrl(cursor.getString(cursor.getColumnIndex("earn_url")));
                    data.setExchangeUrl(cursor.getString(cursor.getColumnIndex("exchange_url")));
                }

                info = new UserCoinDataItem();
                info.setId(cursor.getInt(cursor.getColumnIndex("coin_id")));
                info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                info.setCtime(cursor.getString(cursor.getColumnIndex("ctime")));
                info.setNum(cursor.getInt(cursor.getColumnIndex("num")));

                infoList.add(info);
            }
            data.setItems(infoList);
        }

        if (null != cursor) {
            cursor.close();
        }

        return data;
    }

    /**
     * Removes one draft by its local id through the unsent notice DAO.
     */
    public void deleteDraftNotice(int id) {
        new UnsentNoticeDao(context).deleteNotice(id);
    }

    /**
     * No user or school filter is passed, unlike getDraftNotices and getDraftNoticeCount, which
     * scope drafts to the current user and school.
     */
    public void clearDraftNotices() {
        new UnsentNoticeDao(context).deleteNoticesWhere((String) null);
    }

    /**
     * Also called without a user or school filter, through the sent notice table class.
     */
    public void clearSentNotices() {
        new SentNoticeTable(context).deleteWhere((String) null);
    }

    /**
     * Counts drafts of the current user at the current action target school; it takes no school
     * argument, unlike getDraftNotices.
     */
    public int getDraftNoticeCount() {
        int count = 0;
        Uri uri = Uri.parse("content://edugate.family/unsent_notice");
        String selection = "user_id=" + EdugateApplication.getUserId(context)
                + " and "
                + "school_id=" + EdugateApplication.getCurrentActionTarget();
        String sortOrder = "_id DESC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        if (null != cursor) {
            count = cursor.getCount();
        }
        if (null != cursor) {
            cursor.close();
        }

        return count;
    }

    /**
     * Marks entries of the given type from the given user as read for the current action target.
     */
    public void markNotificationRead(int type, int uid) {
        FamilyNotificationDao dao = new FamilyNotificationDao(context);
        dao.markAsRead(EdugateApplication.getActionTarget(), type, uid);
    }

    /**
     * Returns null when no detail row exists; only the notice id, the class list and the group
     * list are filled.
     */
    public SentNoticeInfo findSentNotice(int id) {
        SentNoticeInfo info = null;
        Uri uri = Uri.parse("content://edugate.family/sent_notice_datail");
        String selection = "id=" + id;

        String classes, groups;
        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            info = new SentNoticeInfo();

            info.setNoticeId(id);

            classes = cursor.getString(cursor.getColumnIndex("classes"));
            groups = cursor.getString(cursor.getColumnIndex("groups"));
            info.setClasses(classes);
            info.setGroups(groups);

            Log.w(logTag, "classes = " + classes);
            Log.w(logTag, "groups = " + groups);
        }

        if (null != cursor) {
            cursor.close();
        }

        return info;
    }

    /**
     * Returns null when no teacher row matches; the schools value is kept as one raw string.
     */
    public TeacherSchoolInfo getTeacherSchoolInfo(int id) {
        TeacherSchoolInfo info = null;
        Uri uri = Uri.parse("content://edugate.family/teacher_info");
        String selection = "uid=" + id;

        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            info = new TeacherSchoolInfo();

            info.setUid(id);

            info.setHead(cursor.getString(cursor.getColumnIndex("head")));
            info.setName(cursor.getString(cursor.getColumnIndex("name")));
            info.setSchools(cursor.getString(cursor.getColumnIndex("schools")));
        }

        if (null != cursor) {
            cursor.close();
        }

        return info;
    }

    /**
     * Returns null when no parent row matches; the children value is kept as one raw string.
     */
    public ParentChildInfo getParentChildInfo(int id) {
        ParentChildInfo info = null;
        Uri uri = Uri.parse("content://edugate.family/parent_info");
        String selection = "uid=" + id;

        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            info = new ParentChildInfo();

            info.setUid(id);

            info.setHead(cursor.getString(cursor.getColumnIndex("head")));
            info.setName(cursor.getString(cursor.getColumnIndex("name")));
            info.setChildren(cursor.getString(cursor.getColumnIndex("children")));
        }

        if (null != cursor) {
            cursor.close();
        }

        return info;
    }

    /**
     * Returns null when the video is not cached; the local path is read along with the remote
     * URLs.
     */
    public VideoInfo getVideoInfo(int id) {
        VideoInfo info = null;
        Uri uri = Uri.parse("content://edugate.family/video");
        String selection = "video_id=" + id;

        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            info = new VideoInfo();

            info.setVideoId(cursor.getInt(cursor.getColumnIndex("video_id")));
            info.setVideoUrl(cursor.getString(cursor.getColumnIndex("video_url")));
            info.setVideoCoverUrl(cursor.getString(cursor.getColumnIndex("cover_url")));
            info.setVideoSecond(cursor.getInt(cursor.getColumnIndex("video_second")));
            info.setVideoSize(cursor.getInt(cursor.getColumnIndex("video_size")));
            info.setVideoPath(cursor.getString(cursor.getColumnIndex("video_path")));
        }

        if (null != cursor) {
            cursor.close();
        }

        return info;
    }

    /***
     * 删除当前孩子下来自指定用户的通知记录
     */
    public void deleteNotifyItems(int notification_id) {
        // Example: a sender id of 8 gives "notify_from_id=8 AND notify_child_id=" followed by the
        // current action target as text.
        FamilyNotifyDao dao = new FamilyNotifyDao(context);
        dao.deleteNotify("notify_from_id=" + notification_id + " AND notify_child_id=" + EdugateApplication.getActionTarget());
    }

    /***
     * 加载未发送的习题
     */
    public List<ExercisesInfo> getExercisesDrafts(int schoolId) {
        // Reads unsent exercises of the current user at a school, newest local id first. A
        // question VoiceInfo and an answer VoiceInfo are always attached, even when no voice was
        // recorded.
        List<ExercisesInfo> infoList = new ArrayList<ExercisesInfo>();
        ExercisesInfo info;
        Uri uri = Uri.parse("content://edugate.family/unsend_exercises");

        String selection = "user_id=" + EdugateApplication.getUserId(context)
                + " and "
                + "school_id=" + schoolId;
        String sortOrder = "_id DESC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);

        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new ExercisesInfo();
                info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                info.setEtype(cursor.getInt(cursor.getColumnIndex("etype")));
                info.setEnums(cursor.getInt(cursor.getColumnIndex("enums")));
                info.setSms(cursor.getInt(cursor.getColumnIndex("sms")));
                info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                info.setWords(cursor.getString(cursor.getColumnIndex("words")));
                info.setPictureIds(cursor.getString(cursor.getColumnIndex("picture_ids")));

                info.setPicturePath(cursor.getString(cursor.getColumnIndex("picture_path")));
                info.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
                VoiceInfo voiceInfo = new VoiceInfo();
                voiceInfo.setVoice_id(cursor.getInt(cursor.getColumnIndex("voice_id")));
                voiceInfo.setVoice_path(cursor.getString(cursor.getColumnIndex("voice_path")));
                voiceInfo.setVoice_second(cursor.getInt(cursor.getColumnIndex("voice_second")));
                info.setVoice(voiceInfo);

                info.setVoiceId(cursor.getInt(cursor.getColumnIndex("voice_id")));
                info.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));
                info.setClassIds(cursor.getString(cursor.getColumnIndex("class_ids")));
                info.setReplyClose(cursor.getInt(cursor.getColumnIndex("reply_close")));
                info.setReplyCloseTime(cursor.getString(cursor.getColumnIndex("reply_close_ctime")));

                // The answer fields come from columns of the same row, including local picture
                // paths and the answer voice's path and duration.
                AnswerInfo answerInfo = new AnswerInfo();
                answerInfo.setAnswerWords(cursor.getString(cursor.getColumnIndex("answer_words")));
                answerInfo.setAnswerPicPaths(cursor.getString(cursor.getColumnIndex("answer_pic_seqs")));
                answerInfo.setAnswerPicIds(cursor.getString(cursor.getColumnIndex("answer_picture_ids")));

                VoiceInfo voiceInfo1 = new VoiceInfo();
                voiceInfo1.setVoice_id(cursor.getInt(cursor.getColumnIndex("answer_voice_id")));
                voiceInfo1.setVoice_path(cursor.getString(cursor.getColumnIndex("answer_voice_path")));
                voiceInfo1.setVoice_second(cursor.getInt(cursor.getColumnIndex("answer_voice_time")));
                answerInfo.setAnswerVoice(voiceInfo1);
                info.setAnswerInfo(answerInfo);

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /***
     * 加载指定的未发送的习题
     */
    public ExercisesInfo loadUnsendExercise(int id) {
        // Returns null when the local id is not found. The local _id and the server-side id column
        // are stored separately.
        ExercisesInfo info = null;

        Uri uri = Uri.parse("content://edugate.family/unsend_exercises");

        String selection = "_id=" + id;
        Cursor cursor = resolver.query(uri, null, selection, null, null);

        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            info = new ExercisesInfo();
            info.setId(cursor.getInt(cursor.getColumnIndex("_id")));

            info.setExercisesId(cursor.getInt(cursor.getColumnIndex("id")));
            info.setEtype(cursor.getInt(cursor.getColumnIndex("etype")));
            info.setEnums(cursor.getInt(cursor.getColumnIndex("enums")));
            info.setSms(cursor.getInt(cursor.getColumnIndex("sms")));
            info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            info.setWords(cursor.getString(cursor.getColumnIndex("words")));
            info.setPictureIds(cursor.getString(cursor.getColumnIndex("picture_ids")));

            info.setPicturePath(cursor.getString(cursor.getColumnIndex("picture_path")));
            info.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
            VoiceInfo voiceInfo = new VoiceInfo();
            voiceInfo.setVoice_id(cursor.getInt(cursor.getColumnIndex("voice_id")));
            voiceInfo.setVoice_path(cursor.getString(cursor.getColumnIndex("voice_path")));
            voiceInfo.setVoice_second(cursor.getInt(cursor.getColumnIndex("voice_second")));

            // Unlike getExercisesDrafts, the question voice is attached only when a voice path is
            // stored.
            if (!TextUtils.isEmpty(voiceInfo.getVoice_path())) {
                info.setVoice(voiceInfo);
            }


            info.setVoiceId(cursor.getInt(cursor.getColumnIndex("voice_id")));
            info.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));
            info.setClassIds(cursor.getString(cursor.getColumnIndex("class_ids")));
            info.setReplyClose(cursor.getInt(cursor.getColumnIndex("reply_close")));
            info.setReplyCloseTime(cursor.getString(cursor.getColumnIndex("reply_close_ctime")));

            AnswerInfo answerInfo = new AnswerInfo();
            answerInfo.setAnswerWords(cursor.getString(cursor.getColumnIndex("answer_words")));
            answerInfo.setAnswerPicPaths(cursor.getString(cursor.getColumnIndex("answer_pic_seqs")));
            answerInfo.setAnswerPicIds(cursor.getString(cursor.getColumnIndex("answer_picture_ids")));

            VoiceInfo voiceInfo1 = new VoiceInfo();
            voiceInfo1.setVoice_id(cursor.getInt(cursor.getColumnIndex("answer_voice_id")));
            voiceInfo1.setVoice_path(cursor.getString(cursor.getColumnIndex("answer_voice_path")));
            voiceInfo1.setVoice_second(cursor.getInt(cursor.getColumnIndex("answer_voice_time")));
            answerInfo.setAnswerVoice(voiceInfo1);
            info.setAnswerInfo(answerInfo);
        }

        if (null != cursor) {
            cursor.close();
        }

        return info;
    }

    /***
     * 加载已发送的习题
     */
    public List<ExercisesInfo> loadSentExercises(int schoolId) {
        // Reads sent exercises of the current user at a school, newest id first. Voice and
        // pictures are kept as ids only, and the answer voice carries only its id.
        List<ExercisesInfo> infoList = new ArrayList<ExercisesInfo>();
        ExercisesInfo info;
        Uri uri = Uri.parse("content://edugate.family/sent_exercises");
        String selection = "uid="
                + EdugateApplication.getUserId(context)
                + " and "
                + "school_id="
                + schoolId;
        String sortOrder = "id DESC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new ExercisesInfo();

                info.setId(cursor.getInt(cursor.getColumnIndex("id")));
                info.setExercisesId(cursor.getInt(cursor.getColumnIndex("eid")));
                info.setSchoolId(cursor.getInt(cursor.getColumnIndex("school_id")));
                info.setUserId(cursor.getInt(cursor.getColumnIndex("uid")));
                info.setCourse(cursor.getInt(cursor.getColumnIndex("course")));
                info.setCtime(cursor.getString(cursor.getColumnIndex("ctime")));
                info.setMtime(cursor.getString(cursor.getColumnIndex("mtime")));
                info.setEnums(cursor.getInt(cursor.getColumnIndex("enums")));
                info.setEtype(cursor.getInt(cursor.getColumnIndex("etype")));
                info.setUnread(cursor.getInt(cursor.getColumnIndex("unread")));
                info.setSms(cursor.getInt(cursor.getColumnIndex("sms")));
                info.setReplyClose(cursor.getInt(cursor.getColumnIndex("reply_close")));
                info.setReplyCloseTime(cursor.getString(cursor.getColumnIndex("reply_close_ctime")));
                info.setClassIds(cursor.getString(cursor.getColumnIndex("class_ids")));
                info.setPublishNum(cursor.getInt(cursor.getColumnIndex("publish_num")));
                info.setReadNum(cursor.getInt(cursor.getColumnIndex("read_num")));
                info.setMarkingNum(cursor.getInt(cursor.getColumnIndex("marking_num")));
                info.setReplyNum(cursor.getInt(cursor.getColumnIndex("reply_num")));
                info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                info.setWords(cursor.getString(cursor.getColumnIndex("words")));
                info.setVoiceId(cursor.getInt(cursor.getColumnIndex("voice_id")));
                info.setPictureIds(cursor.getString(cursor.getColumnIndex("picture_ids")));
                info.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));

                AnswerInfo answerInfo = new AnswerInfo();
                answerInfo.setAnswerWords(cursor.getString(cursor.getColumnIndex("answer_words")));
                answerInfo.setAnswerPicIds(cursor.getString(cursor.getColumnIndex("answer_picture_ids")));

                VoiceInfo voiceInfo1 = new VoiceInfo();
                voiceInfo1.setVoice_id(cursor.getInt(cursor.getColumnIndex("answer_voice_id")));
                answerInfo.setAnswerVoice(voiceInfo1);
                info.setAnswerInfo(answerInfo);

                info.setClassesData(cursor.getString(cursor.getColumnIndex("classes_data")));

                infoList.add(info);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /***
     * 加载指定孩子和班级指定某天的习题
     */
    public List<ExercisesData> loadExercisesByDate(int childId, int classId, String dataTime) {
        // The date is quoted as a text literal. Each row may run one voice query and one picture
        // query per picture id, so the query count grows with the attached media.
        List<ExercisesData> infoList = new ArrayList<ExercisesData>();
        ExercisesData info;
        Uri uri = Uri.parse("content://edugate.family/exercises");
        String selection = "child_id="
                + childId
                + " and "
                + "class_id="
                + classId
                + " and "
                + "date_time="
                + "'" + dataTime + "'";
        String sortOrder = "id DESC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        Logger.getInstance().debug(logTag
                + " getDataFromIntent ExercisesData childId = "
                + childId
                + " classId="
                + classId
                + " dataTime="
                + dataTime
                + " cursor.getCount()"
                + (null != cursor ? cursor.getCount() : 0));
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new ExercisesData();
                info.setEid(cursor.getInt(cursor.getColumnIndex("eid")));
                info.setSchool_id(cursor.getInt(cursor.getColumnIndex("child_id")));
                info.setClass_id(cursor.getInt(cursor.getColumnIndex("class_id")));
                info.setCourse(cursor.getInt(cursor.getColumnIndex("course")));
                info.setS_answer(cursor.getString(cursor.getColumnIndex("s_answer")));
                info.setMark_detail(cursor.getString(cursor.getColumnIndex("mark_detail")));
                info.setUnread_t(cursor.getInt(cursor.getColumnIndex("unread_t")));
                info.setUnread_s(cursor.getInt(cursor.getColumnIndex("unread_s")));
                info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                info.setCtime(cursor.getString(cursor.getColumnIndex("ctime")));
                info.setMtime(cursor.getString(cursor.getColumnIndex("mtime")));
                info.setS_answer_time(cursor.getString(cursor.getColumnIndex("s_answer_time")));
                info.setEnums(cursor.getInt(cursor.getColumnIndex("enums")));
                info.setEtype(cursor.getInt(cursor.getColumnIndex("etype")));
                info.setReply_close(cursor.getInt(cursor.getColumnIndex("reply_close")));
                info.setReply_close_ctime(cursor.getString(cursor.getColumnIndex("reply_close_ctime")));
                info.setCourse_name(cursor.getString(cursor.getColumnIndex("course_name")));

                QuestionData question = new QuestionData();
                question.setWords(cursor.getString(cursor.getColumnIndex("question_words")));
                // A voice id of 0 means the question has no voice, so no voice lookup runs.
                int nQuestion = cursor.getInt(cursor.getColumnIndex("question_voice_id"));
                if (nQuestion != 0) {
                    VoiceInfo voiceInfo = loadVoice(nQuestion);
                    VoiceData voiceData = new VoiceData();
                    voiceData.setUrl(voiceInfo.getVoice_url());
                    voiceData.setSecond(voiceInfo.getVoice_second());
                    question.setVoice(voiceData);
                }
                String sq_question = cursor.getString(cursor.getColumnIndex("question_pics_id"));
                if (null != sq_question) {
                    List<PictureData> picArray = new ArrayList<PictureData>();
                    // Each piece must parse as an integer; a piece that does not makes
                    // Integer.valueOf throw, and nothing here catches it.
                    String[] picArrayStr = sq_question.split(",");
                    for (String picId : picArrayStr) {
                        PictureInfo picInfo = loadPicture(Integer.valueOf(picId));
                        // Pictures missing from the cache are skipped, so the list can be shorter
                        // than the id string.
                        if (picInfo != null) {
                            PictureData picData = new PictureData();
                            picData.setId(picInfo.getPicture_id());
                            picData.setSmall(picInfo.getPicture_small_url());
                            picData.setMiddle(picInfo.getPicture_middle_url());
                            picData.setBig(picInfo.getPicture_big_url());
                            picData.setWidth(picInfo.getPicture_width());
                            picData.setHeight(picInfo.getPicture_height());
                            picData.setTime(picInfo.getPicture_submit_time());
                            picArray.add(picData);
                        }
                    }
                    question.setPics(picArray);
                }
                info.setQuestion(question);

                info.setIs_new(cursor.getInt(cursor.getColumnIndex("is_new")));

                TeacherDataObject teacher = new TeacherDataObject();
                teacher.setId(cursor.getInt(cursor.getColumnIndex("teacher_id")));
                teacher.setName(cursor.getString(cursor.getColumnIndex("teacher_name")));
                teacher.setAvatar(cursor.getString(cursor.getColumnIndex("teacher_avatar")));
                info.setAnswer_changed(cursor.getInt(cursor.getColumnIndex("answer_changed")));
                info.setTeacher(teacher);

                infoList.add(info);
            }
        }

        Logger.getInstance().debug(logTag + " getDataFromIntent ExercisesData infoList size = " + infoList.size());

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Always returns a non-null object, even with no match. When several rows match, each one
     * overwrites the same object, so the last row read wins.
     */
    public ExercisesData getExercisesData(int childId, int classId, int eid, String dataTime) {
        ExercisesData info = null;
        Uri uri = Uri.parse("content://edugate.family/exercises");
        String selection = "child_id="
                + childId
                + " and "
                + "class_id="
                + classId
                + " and "
                + "date_time="
                + "'" + dataTime + "'"
                + " and "
                + "eid="
                + eid;
        String sortOrder = "id DESC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        Logger.getInstance()
                .debug(logTag + " getDataFromIntent ExercisesData childId = " + childId + " classId=" + classId + " dataTime=" + dataTime + " eid=" + eid + " cursor.getCount()" + (null != cursor ? cursor.getCount() : 0));
        info = new ExercisesData();
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info.setEid(cursor.getInt(cursor.getColumnIndex("eid")));
                info.setSchool_id(cursor.getInt(cursor.getColumnIndex("child_id")));
                info.setClass_id(cursor.getInt(cursor.getColumnIndex("class_id")));
                info.setCourse(cursor.getInt(cursor.getColumnIndex("course")));
                info.setS_answer(cursor.getString(cursor.getColumnIndex("s_answer")));
                info.setMark_detail(cursor.getString(cursor.getColumnIndex("mark_detail")));
                info.setUnread_t(cursor.getInt(cursor.getColumnIndex("unread_t")));
                info.setUnread_s(cursor.getInt(cursor.getColumnIndex("unread_s")));
                info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                info.setCtime(cursor.getString(cursor.getColumnIndex("ctime")));
                info.setMtime(cursor.getString(cursor.getColumnIndex("mtime")));
                info.setS_answer_time(cursor.getString(cursor.getColumnIndex("s_answer_time")));
                info.setEnums(cursor.getInt(cursor.getColumnIndex("enums")));
                info.setEtype(cursor.getInt(cursor.getColumnIndex("etype")));
                info.setReply_close(cursor.getInt(cursor.getColumnIndex("reply_close")));
                info.setReply_close_ctime(cursor.getString(cursor.getColumnIndex("reply_close_ctime")));
                info.setCourse_name(cursor.getString(cursor.getColumnIndex("course_name")));

                QuestionData question = new QuestionData();
                question.setWords(cursor.getString(cursor.getColumnIndex("question_words")));
                int nQuestion = cursor.getInt(cursor.getColumnIndex("question_voice_id"));
                if (nQuestion != 0) {
                    VoiceInfo voiceInfo = loadVoice(nQuestion);
                    VoiceData voiceData = new VoiceData();
                    voiceData.setUrl(voiceInfo.getVoice_url());
                    voiceData.setSecond(voiceInfo.getVoice_second());
                    question.setVoice(voiceData);
                }
                String sq_question = cursor.getString(cursor.getColumnIndex("question_pics_id"));
                if (null != sq_question) {
                    List<PictureData> picArray = new ArrayList<PictureData>();
                    String[] picArrayStr = sq_question.split(",");
                    for (String picId : picArrayStr) {
                        PictureInfo picInfo = loadPicture(Integer.valueOf(picId));
                        if (picInfo != null) {
                            PictureData picData = new PictureData();
                            picData.setId(picInfo.getPicture_id());
                            picData.setSmall(picInfo.getPicture_small_url());
                            picData.setMiddle(picInfo.getPicture_middle_url());
                            picData.setBig(picInfo.getPicture_big_url());
                            picData.setWidth(picInfo.getPicture_width());
                            picData.setHeight(picInfo.getPicture_height());
                            picData.setTime(picInfo.getPicture_submit_time());
                            picArray.add(picData);
                        }
                    }
                    question.setPics(picArray);
                }
                info.setQuestion(question);

                info.setIs_new(cursor.getInt(cursor.getColumnIndex("is_new")));

                TeacherDataObject teacher = new TeacherDataObject();
                teacher.setId(cursor.getInt(cursor.getColumnIndex("teacher_id")));
                teacher.setName(cursor.getString(cursor.getColumnIndex("teacher_name")));
                teacher.setAvatar(cursor.getString(cursor.getColumnIndex("teacher_avatar")));
                info.setAnswer_changed(cursor.getInt(cursor.getColumnIndex("answer_changed")));
                info.setTeacher(teacher);
            }
        }

        if (null != cursor) {
            cursor.close();
        }
        // Reads the class id from the object, which is present even when no row matched, so this
        // log line runs on every call.
        Logger.getInstance().debug(logTag + " getDataFromIntent ExercisesData info = " + info.getClass_id());

        return info;
    }

    /***
     * 加载指定的已发送的习题
     * @param schoolId 学校id
     * @param eid 习题id
     */
    public ExercisesInfo loadSentExercise(int schoolId, int eid) {
        // Returns a non-null object whose fields stay at defaults when nothing matches; unlike
        // loadSentExercises it expands the voice and the pictures.
        Uri uri = Uri.parse("content://edugate.family/sent_exercises");

        String selection = "uid="
                + EdugateApplication.getUserId(context)
                + " and "
                + "school_id="
                + schoolId
                + " and "
                + "eid="
                + eid;
        Cursor cursor = resolver.query(uri, null, selection, null, "id DESC");
        ExercisesInfo info = new ExercisesInfo();
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();

            info.setId(cursor.getInt(cursor.getColumnIndex("id")));
            info.setExercisesId(cursor.getInt(cursor.getColumnIndex("eid")));
            info.setSchoolId(cursor.getInt(cursor.getColumnIndex("school_id")));
            info.setUserId(cursor.getInt(cursor.getColumnIndex("uid")));
            info.setCourse(cursor.getInt(cursor.getColumnIndex("course")));
            info.setCtime(cursor.getString(cursor.getColumnIndex("ctime")));
            info.setMtime(cursor.getString(cursor.getColumnIndex("mtime")));
            info.setEnums(cursor.getInt(cursor.getColumnIndex("enums")));
            info.setEtype(cursor.getInt(cursor.getColumnIndex("etype")));
            info.setUnread(cursor.getInt(cursor.getColumnIndex("unread")));
            info.setSms(cursor.getInt(cursor.getColumnIndex("sms")));
            info.setReplyClose(cursor.getInt(cursor.getColumnIndex("reply_close")));
            info.setReplyCloseTime(cursor.getString(cursor.getColumnIndex("reply_close_ctime")));
            info.setClassIds(cursor.getString(cursor.getColumnIndex("class_ids")));
            info.setPublishNum(cursor.getInt(cursor.getColumnIndex("publish_num")));
            info.setReplyNum(cursor.getInt(cursor.getColumnIndex("reply_num")));
            info.setMarkingNum(cursor.getInt(cursor.getColumnIndex("marking_num")));
            info.setReadNum(cursor.getInt(cursor.getColumnIndex("read_num")));
            info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            info.setWords(cursor.getString(cursor.getColumnIndex("words")));
            info.setVoiceId(cursor.getInt(cursor.getColumnIndex("voice_id")));
            if (info.getVoiceId() != 0) {
                VoiceInfo voiceInfo = loadVoice(info.getVoiceId());
                info.setVoice(voiceInfo);
            }
            info.setPictureIds(cursor.getString(cursor.getColumnIndex("picture_ids")));
            // Each id is looked up with loadPicture and added as returned, so a picture missing
            // from the cache leaves a null entry in the list.
            if (info.getPictureIds() != null) {
                List<PictureInfo> pictureInfoList = new ArrayList<PictureInfo>();
                String[] ids = info.getPictureIds().split(",");
                for (String picId : ids) {
                    pictureInfoList.add(loadPicture(Integer.valueOf(picId)));
                }
                info.setPictureInfo(pictureInfoList);
            }
            info.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));

            AnswerInfo answerInfo = new AnswerInfo();
            answerInfo.setAnswerWords(cursor.getString(cursor.getColumnIndex("answer_words")));
            answerInfo.setAnswerPicIds(cursor.getString(cursor.getColumnIndex("answer_picture_ids")));

            // The answer voice is loaded only for a nonzero id; otherwise the answer has no voice
            // object.
            int nQuestion = cursor.getInt(cursor.getColumnIndex("answer_voice_id"));
            if (nQuestion != 0) {
                VoiceInfo voiceInfo = loadVoice(nQuestion);
                answerInfo.setAnswerVoice(voiceInfo);
            }

            info.setAnswerInfo(answerInfo);

            info.setClassesData(cursor.getString(cursor.getColumnIndex("classes_data")));
        }

        if (null != cursor) {
            cursor.close();
        }

        return info;
    }

    /***
     * 删除指定的未发送的习题
     */
    public void deleteExercisesDraft(int id) {
        // Removes one unsent exercise by its local id through the DAO.
        new UnsendExercisesDao(context).deleteExercise(id);
    }

    /***
     * 删除所有未发送的习题
     */
    public void clearExercisesDrafts() {
        // No user or school filter is passed, unlike getExercisesDrafts and
        // getExercisesDraftCount.
        new UnsendExercisesDao(context).deleteExercisesWhere((String) null);
    }

    /***
     *  删除所有已发送的习题
     */
    public void clearAllSentExercises() {
        // Also called without a user or school filter, through the exercises table class.
        new ExercisesTable(context).deleteWhere((String) null);
    }

    /***
     * 加载未发送习题的数量
     */
    public int getExercisesDraftCount() {
        // Counts unsent exercises of the current user at the current action target school by
        // opening a cursor on them.
        int count = 0;
        Uri uri = Uri.parse("content://edugate.family/unsend_exercises");
        String selection = "user_id=" + EdugateApplication.getUserId(context)
                + " and "
                + "school_id=" + EdugateApplication.getCurrentActionTarget();
        String sortOrder = "_id DESC";

        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        if (null != cursor) {
            count = cursor.getCount();
        }

        if (null != cursor) {
            cursor.close();
        }

        return count;
    }

}
