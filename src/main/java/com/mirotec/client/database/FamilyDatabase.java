package com.mirotec.client.database;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.framework.object.family.FamilyNotificationInfo;
import com.mirotec.client.framework.object.family.FamilyNotifyInfo;
import com.mirotec.client.framework.object.family.ParentInfo;
import com.mirotec.client.framework.object.family.SubTagInfo;
import com.mirotec.client.framework.object.family.TagInfo;
import com.mirotec.client.framework.object.teacher.VoiceInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class FamilyDatabase extends FamilyDbQuery {

    // 通知列表关键字
    private static final String KEY_NOTIFICATION_VIEW = "notification_view";
    /**
     * Column names read from notification_view rows. KEY_NOTIFICATION_CHILD_ID is used only in the
     * filter of loadNotifications; the child id stored on each result is read from the literal
     * column child_id.
     */
    private static final String KEY_NOTIFICATION_ID = "notification_id";
    private static final String KEY_NOTIFICATION_NAME = "notification_name";
    private static final String KEY_NOTIFICATION_SOUND = "notification_sound";
    private static final String KEY_NOTIFICATION_TYPE = "notification_type";
    private static final String KEY_NOTIFICATION_LOGO = "notification_logo";
    private static final String KEY_NOTIFICATION_FROM_ID = "notification_from_id";
    private static final String KEY_NOTIFICATION_WORDS = "notification_words";
    private static final String KEY_NOTIFICATION_TIME = "notification_time";
    private static final String KEY_NOTIFICATION_TIME_STRING = "notification_time_str";
    private static final String KEY_NOTIFICATION_LABEL = "notification_label";
    private static final String KEY_NOTIFICATION_UNREAD = "unread";
    private static final String KEY_NOTIFICATION_CHILD_ID = "notification_child_id";
    private static final String KEY_NOTIFICATION_SCHOOL_ID = "class_id";
    private static final String KEY_NOTIFICATION_MOBILE = "mobile";

    /**
     * Hands the context to the parent class, which supplies the resolver that every query below
     * uses.
     */
    public FamilyDatabase(Context context) {
        super(context);
    }

    /**
     * 获取当前孩子的通知列表
     */
    public ArrayList<FamilyNotificationInfo> loadNotifications(int currentChildId) {
        // Returns every notification of one child, newest first by notification_time; the list is
        // empty, not null, when there are no rows or the cursor is null.
        ArrayList<FamilyNotificationInfo> notificationInfoList = new ArrayList<>();
        StringBuilder uriBuilder = new StringBuilder().append("content://edugate.family/")
                .append(KEY_NOTIFICATION_VIEW);
        StringBuilder selectionBuilder = new StringBuilder().append(KEY_NOTIFICATION_CHILD_ID)
                .append("=").append(currentChildId);
        String sortOrder = KEY_NOTIFICATION_TIME + " DESC";
        // The selection is plain concatenation with no bound arguments, e.g. child 7 gives
        // notification_child_id=7.
        Cursor cursor = resolver.query(Uri.parse(uriBuilder.toString()), null,
                selectionBuilder.toString(), null, sortOrder);
        // Every column named below must exist in the view: getColumnIndex returns -1 for a missing
        // column, and reading index -1 fails.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                FamilyNotificationInfo notificationInfo = new FamilyNotificationInfo();
                notificationInfo.setNotification_id(cursor.getInt(cursor.getColumnIndex(KEY_NOTIFICATION_ID)));
                notificationInfo.setNotification_name(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_NAME)));
                notificationInfo.setNotification_sound(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_SOUND)));
                notificationInfo.setNotification_type(cursor.getInt(cursor.getColumnIndex(KEY_NOTIFICATION_TYPE)));
                notificationInfo.setNotification_logo(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_LOGO)));
                notificationInfo.setNotification_from_id(cursor.getInt(cursor.getColumnIndex(KEY_NOTIFICATION_FROM_ID)));
                notificationInfo.setNotification_words(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_WORDS)));
                notificationInfo.setNotification_time(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_TIME)));
                notificationInfo.setNotification_time_str(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_TIME_STRING)));
                notificationInfo.setNotification_label(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_LABEL)));
                notificationInfo.setUnread(cursor.getInt(cursor.getColumnIndex(KEY_NOTIFICATION_UNREAD)));
                notificationInfo.setNotification_label(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_LABEL)));
                notificationInfo.setClassId(cursor.getInt(cursor.getColumnIndex(KEY_NOTIFICATION_SCHOOL_ID)));
                notificationInfo.setChildId(cursor.getInt(cursor.getColumnIndex("child_id")));
                notificationInfo.setMobile(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_MOBILE)));
                notificationInfoList.add(notificationInfo);
            }
        }
        // Closed on both the empty and the filled path, after all rows have been copied into new
        // objects.
        if (cursor != null) {
            cursor.close();
        }
        return notificationInfoList;
    }

    /**
     * 查询数据库中的通知条目，每次最多10条
     */
    public ArrayList<FamilyNotifyInfo> getNotifyItems(int notifyFromId, int lastNotifyId,
                                                      boolean isPullDown, ArrayList<VoiceInfo> voiceInfoList, int currentChildId) {
        // Returns at most 10 items for one sender and one child. lastNotifyId == -1 means the
        // first page: the newest 10. Any other value pages relative to that id. isPullDown true
        // fetches newer ids (>) and false fetches older ids (<). Both branches return items by
        // notify_id descending.
        ArrayList<FamilyNotifyInfo> notifyInfoList = new ArrayList<>();
        String selection;
        StringBuilder uriBuilder;
        Cursor cursor;
        // The first-page filter only names sender and child, e.g. sender 7 and child 3 give
        // notify_from_id=7 and notify_child_id=3.
        if (lastNotifyId == -1) {
            uriBuilder = new StringBuilder().append("content://edugate.family/")
                    .append("notification_item_view");
            StringBuilder selectionBuilder = new StringBuilder().append("notify_from_id").append("=")
                    .append(notifyFromId).append(" and ").append("notify_child_id")
                    .append("=").append(currentChildId);
            selection = selectionBuilder.toString();
            // The cap rides inside the sort-order text because query() has no separate limit
            // argument; it takes effect because the sort order is appended to the SQL as written.
            String sortOrder = "notify_id DESC limit 10";
            cursor = resolver.query(Uri.parse(uriBuilder.toString()), null, selection, null, sortOrder);
        } else {
            if (isPullDown) {
                // The fragment starts with " and " because it is appended after the sender
                // condition built below; for sender 7, last id 50 and child 3 the full selection
                // reads notify_from_id=7 and  notify_id>50 and notify_child_id=3.
                selection = new StringBuilder().append(" and ").append(" ")
                        .append("notify_id").append(">")
                        .append(String.valueOf(lastNotifyId))
                        .append(" and ").append("notify_child_id")
                        .append("=").append(currentChildId).toString();
            } else {
                // A pull-down reads ascending with the cap, so it returns the 10 ids just above the
                // last id. For example, last id 50 with newer ids 51..70 returns 60 down to 51.
                selection = new StringBuilder().append(" and ").append(" ")
                        .append("notify_id").append("<")
                        .append(String.valueOf(lastNotifyId))
                        .append(" and ").append("notify_child_id")
                        .append("=").append(currentChildId).toString();
            }
            uriBuilder = new StringBuilder().append("content://edugate.family/")
                    .append("notification_item_view");
            // Each direction sorts so the cap keeps the ids nearest the last one: older pages read
            // descending, so last id 50 gives 49 down to 40 when those ids exist.
            String sortOrder = isPullDown ? "notify_id ASC limit 10" : "notify_id DESC limit 10";
            String mSelection = new StringBuilder().append("notify_from_id")
                    .append("=").append(notifyFromId).append(selection).toString();
            cursor = resolver.query(Uri.parse(uriBuilder.toString()), null, mSelection, null, sortOrder);
        }

        if (cursor != null && cursor.getCount() > 0) {
            // voiceInfoList may already hold voices from earlier pages; voiceStart marks where
            // this page's voices begin, so each voice sits at the same offset as its notification.
            // The list must be non-null whenever rows are found.
            int voiceStart = voiceInfoList.size();
            while (cursor.moveToNext()) {
                FamilyNotifyInfo notifyInfo = new FamilyNotifyInfo();
                // One VoiceInfo is added per row even when the notification has no voice, which
                // keeps voiceInfoList index-aligned with the notifications.
                VoiceInfo voiceInfo = new VoiceInfo();
                notifyInfo.setNotify_id(cursor.getInt(cursor.getColumnIndex("notify_id")));
                notifyInfo.setNotify_from_type(cursor.getInt(cursor.getColumnIndex("notify_from_type")));
                notifyInfo.setNotify_from_id(cursor.getInt(cursor.getColumnIndex("notify_from_id")));
                notifyInfo.setNotify_from_logo(cursor.getString(cursor.getColumnIndex("notify_from_logo")));
                notifyInfo.setNotify_from_name(cursor.getString(cursor.getColumnIndex("notify_from_name")));
                notifyInfo.setNotify_words(cursor.getString(cursor.getColumnIndex("notify_words")));
                notifyInfo.setNotify_time(cursor.getString(cursor.getColumnIndex("notify_time")));
                notifyInfo.setNotify_time_str(cursor.getString(cursor.getColumnIndex("notify_time_str")));
                notifyInfo.setNotify_voice_id(cursor.getInt(cursor.getColumnIndex("notify_voice_id")));
                notifyInfo.setUserHead(cursor.getString(cursor.getColumnIndex("user_head")));
                notifyInfo.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                notifyInfo.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
                notifyInfo.setUserSex(cursor.getInt(cursor.getColumnIndex("user_sex")));
                notifyInfo.setUserMobile(cursor.getString(cursor.getColumnIndex("user_mobile")));
                notifyInfo.setVideoId(cursor.getInt(cursor.getColumnIndex("video_id")));

                voiceInfo.setVoice_id(cursor.getInt(cursor.getColumnIndex("voice_id")));
                voiceInfo.setVoice_second(cursor.getInt(cursor.getColumnIndex("voice_second")));
                voiceInfo.setVoice_url(cursor.getString(cursor.getColumnIndex("voice_url")));
                voiceInfo.setVoice_time(cursor.getString(cursor.getColumnIndex("voice_time")));

                // Pictures are loaded only for a non-empty id string; otherwise the
                // FamilyNotifyInfo keeps its default pictures value.
                String picIds = cursor.getString(cursor.getColumnIndex("notify_picture_ids"));
                //获取图片列表
                if (picIds != null && !picIds.isEmpty()) {
                    notifyInfo.setPictures(loadPicturesByIds(picIds));
                }
                // A pull-down reads ascending, so each row goes in front to keep ids descending.
                int pos = (lastNotifyId != -1 && isPullDown) ? 0 : notifyInfoList.size();
                notifyInfoList.add(pos, notifyInfo);
                // Example: with 5 voices already in the list, a pull-down inserts every voice at
                // index 5, so this page's block ends up newest first like notifyInfoList; other
                // pages append at 5, 6, 7 and so on.
                voiceInfoList.add(voiceStart + pos, voiceInfo);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return notifyInfoList;
    }

    /**
     * 获取家长列表
     */
    public ArrayList<ParentInfo> getParentList(int currentChildId) {
        // Returns every parent linked to one child, in the provider's order because no sort is
        // given; empty when none match.
        ArrayList<ParentInfo> parentInfoList = new ArrayList<ParentInfo>();
        StringBuilder uriBuilder = new StringBuilder().append("content://edugate.family/")
                .append("parent_view");
        StringBuilder selectionBuilder = new StringBuilder().append("child_id")
                .append("=").append(currentChildId);
        Cursor cursor = resolver.query(Uri.parse(uriBuilder.toString()), null,
                selectionBuilder.toString(), null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ParentInfo parentInfo = new ParentInfo();
                parentInfo.setParent_id(cursor.getInt(cursor.getColumnIndex("parent_id")));
                parentInfo.setParent_birthday(cursor.getString(cursor.getColumnIndex("parent_birthday")));
                parentInfo.setParent_tree_id(cursor.getInt(cursor.getColumnIndex("parent_tree_id")));
                parentInfo.setParent_email(cursor.getString(cursor.getColumnIndex("parent_email")));
                parentInfo.setParent_name(cursor.getString(cursor.getColumnIndex("parent_name")));
                parentInfo.setParent_type(cursor.getString(cursor.getColumnIndex("parent_type")));
                parentInfo.setParent_telephone(cursor.getString(cursor.getColumnIndex("parent_telephone")));
                parentInfo.setParent_sex(cursor.getInt(cursor.getColumnIndex("parent_sex")));
                parentInfo.setIs_current_user(cursor.getInt(cursor.getColumnIndex("is_current_user")));
                parentInfo.setParent_logo(cursor.getString(cursor.getColumnIndex("parent_logo")));
                parentInfoList.add(parentInfo);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return parentInfoList;
    }

    /**
     * 遍历孩子表，将每个孩子对应的家长类型保存在HashMap中
     */
    public void fillChildParentTypes(HashMap<Integer, ParentInfo> childParentTypeMap) {
        // A null map is left alone; otherwise its old contents are dropped, so only children now
        // in child_view remain.
        if (childParentTypeMap == null) {
            return;
        }
        childParentTypeMap.clear();
        StringBuilder uriBuilder = new StringBuilder().append("content://edugate.family/")
                .append("child_view");
        // No selection, so every child row is read.
        Cursor cursor = resolver.query(Uri.parse(uriBuilder.toString()), null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // Each ParentInfo carries only parent_type, with its other fields at their
                // defaults; a repeated child_id overwrites the earlier entry.
                ParentInfo parentInfo = new ParentInfo();
                int childId = cursor.getInt(cursor.getColumnIndex("child_id"));
                parentInfo.setParent_type(cursor.getString(cursor.getColumnIndex("child_parent_type")));
                childParentTypeMap.put(childId, parentInfo);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 获取tag
     */
    public ArrayList<TagInfo> getTagList(int needPic, int needWords, int needVoice,
                                         HashMap<Integer, ArrayList<SubTagInfo>> subTagList) {
        // Builds tags with their sub-tags from tag_view, treating each row as one sub-tag of the
        // tag in id. Sorting by id keeps a tag's rows adjacent, so a new TagInfo starts whenever
        // the id changes. Sub-tag lists go into the caller's map keyed by tag id; the map must be
        // non-null once any row is kept, and it is not cleared, so an existing entry for the same
        // id is replaced.
        ArrayList<TagInfo> tagInfoList = new ArrayList<>();
        StringBuilder uriBuilder = new StringBuilder().append("content://edugate.family/")
                .append("tag_view");
        String sortOrder = "id ASC";
        Cursor cursor = resolver.query(Uri.parse(uriBuilder.toString()), null, null, null, sortOrder);
        // -1 makes the first kept row open a new tag; subTagInfoList stays null until then.
        int lastTagId = -1;
        ArrayList<SubTagInfo> subTagInfoList = null;
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // A row is kept when any requested kind (flag 1) is also set on the row. Example:
                // needPic=1, needWords=0, needVoice=0 keeps only rows with need_picture=1, and all
                // three flags at 0 keep nothing and return an empty list.
                if ((needVoice == 1 && cursor.getInt(cursor.getColumnIndex("need_voice")) == 1)
                        || (needWords == 1 && cursor.getInt(cursor.getColumnIndex("need_words")) == 1)
                        || (needPic == 1 && cursor.getInt(cursor.getColumnIndex("need_picture")) == 1)) {
                    TagInfo tagInfo = new TagInfo();
                    SubTagInfo subTagInfo = new SubTagInfo();
                    int tagId = cursor.getInt(cursor.getColumnIndex("id"));
                    // Example: kept rows with ids 3, 3, 5 give two tags, 3 with two sub-tags and 5
                    // with one. Skipped rows leave lastTagId unchanged, so kept rows of one tag
                    // separated by skipped rows still join the same list.
                    if (lastTagId != tagId) {
                        tagInfo.setId(tagId);
                        tagInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                        tagInfoList.add(tagInfo);
                        subTagInfoList = new ArrayList<>();
                        subTagList.put(tagId, subTagInfoList);
                    }
                    subTagInfo.setName(cursor.getString(cursor.getColumnIndex("sub_name")));
                    subTagInfo.setNeed_picture(cursor.getInt(cursor.getColumnIndex("need_picture")));
                    subTagInfo.setId(cursor.getInt(cursor.getColumnIndex("sub_id")));
                    subTagInfoList.add(subTagInfo);
                    lastTagId = tagId;
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return tagInfoList;
    }

    /**
     * 获取当前孩子信息
     */
    @Override
    public ChildInfo loadChild(int currentChildId) {
        // Returns a ChildInfo left at its defaults when no row matches; when several match, only
        // the first is read.
        ChildInfo child = new ChildInfo();
        StringBuilder uriBuilder = new StringBuilder().append("content://edugate.family/")
                .append("child_view");
        StringBuilder selectionBuilder = new StringBuilder().append("child_id")
                .append("=").append(currentChildId);
        Cursor cursor = resolver.query(Uri.parse(uriBuilder.toString()), null,
                selectionBuilder.toString(), null, null);
        if (cursor != null && cursor.getCount() > 0) {
            // Needed because a fresh cursor is positioned before the first row.
            cursor.moveToFirst();
            child.setChild_id(cursor.getInt(cursor.getColumnIndex("child_id")));
            child.setChild_user_id(cursor.getInt(cursor.getColumnIndex("child_user_id")));
            child.setChild_name(cursor.getString(cursor.getColumnIndex("child_name")));
            child.setChild_birthday(cursor.getString(cursor.getColumnIndex("child_birthday")));
            child.setChild_sex(cursor.getInt(cursor.getColumnIndex("child_sex")));
            child.setChild_logo(cursor.getString(cursor.getColumnIndex("child_logo")));
            child.setChild_tree_album_count(cursor.getInt(cursor.getColumnIndex("child_tree_album_count")));
        }
        if (cursor != null) {
            cursor.close();
        }
        return child;
    }
}
