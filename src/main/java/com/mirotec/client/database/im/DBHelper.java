/*
 * Keeps one shared greenDAO session over the local chat database and answers queries about
 * conversations, messages and mute entries. It also assembles contact, group and class maps from
 * the app's other SQLite database and from a content provider. init must run first: it creates the
 * singleton, lazily opens the database through getDaoMaster and getDaoSession, and stores the
 * three DAOs that the instance methods query. Several write methods hand their work to a new
 * thread and return before it finishes, while insertMessage writes on the caller's thread. The
 * static contact builders fold one row per relation into a map keyed by user id, appending ids to
 * an entry already in the map instead of replacing it.
 */
package com.mirotec.client.database.im;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.DatabaseHelper;
import com.mirotec.client.framework.im.immanager.ContactInfo2;
import com.mirotec.client.framework.object.teacher.ChatGroupInfo;
import com.mirotec.client.framework.object.teacher.ClassInfo;

import de.greenrobot.dao.query.CountQuery;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DBHelper {

    private MuteContactDao muteContactDao;
    private ConversationsDao conversationsDao;
    private MessagesDao messagesDao;
    /**
     * Context saved by init and reused when a static helper needs the current user id without
     * using its own argument.
     */
    private static Context mContext;
    /**
     * Opened once and kept for the life of the process; getDaoSession derives its single session
     * from it.
     */
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;
    /**
     * Null until init runs, so getInstance returns null before that.
     */
    private static DBHelper instance;

    /**
     * Opens the database file on first call with the development helper, which creates the tables
     * for a new file and drops and recreates them on a schema upgrade. Later calls ignore the
     * context and return the cached master.
     */
    public static DaoMaster getDaoMaster(Context context) {
        if (daoMaster == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, "im-db.db", null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    /**
     * Returns the one cached session; if no master exists yet it opens the database first, so
     * calling this alone is enough to get a working session.
     */
    public static DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster(context);
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    private DBHelper() {

    }

    /**
     * Must be called before getInstance or any instance query. Each call replaces the singleton,
     * but the DAOs come from the same cached session, so earlier and later instances share entity
     * caches.
     */
    public static void init(Context context) {
        mContext = context;
        instance = new DBHelper();
        DaoSession daoSession = getDaoSession(mContext);
        instance.setMessagesDao(daoSession.getMessagesDao());
        instance.setConversationsDao(daoSession.getConversationsDao());
        instance.setMuteContactDao(daoSession.getMuteContactDao());
    }

    private void setMuteContactDao(MuteContactDao muteContactDao) {
        this.muteContactDao = muteContactDao;
    }

    public MuteContactDao getMuteContactDao(){
        return muteContactDao;
    }
    public static DBHelper getInstance() {
        return instance;
    }

    public ConversationsDao getConversationsDao() {
        return conversationsDao;
    }

    public void setConversationsDao(ConversationsDao conversationsDao) {
        this.conversationsDao = conversationsDao;
    }

    public MessagesDao getMessagesDao() {
        return messagesDao;
    }

    public void setMessagesDao(MessagesDao messagesDao) {
        this.messagesDao = messagesDao;
    }

    /**
     * Lists every conversation stored for the given local account, most recently updated first;
     * the argument is matched against the local owner id, not the other party.
     */
    public List<Conversations> getConversationByUserID(int userID) {
        QueryBuilder<Conversations> qb = conversationsDao.queryBuilder();
        qb.where(ConversationsDao.Properties.Local_id.eq(userID));
        qb.orderDesc(ConversationsDao.Properties.Update_time);
        return qb.list();
    }

    /**
     * Finds the conversation with one remote party for the currently signed-in user. The separate
     * where calls are ANDed by the query builder, so remote id, chat type, owner and conversation
     * type must all match. When several rows match, the one with the newest update time is
     * returned; null when none do.
     */
    public Conversations getConversationByUserID(long remoteID, int type, int conversationType, Context context) {
        QueryBuilder<Conversations> qb = conversationsDao.queryBuilder();
        qb.where(ConversationsDao.Properties.Opposite_id.eq(remoteID), ConversationsDao.Properties.Chat_type.eq(type));
        qb.orderDesc(ConversationsDao.Properties.Update_time);
        qb.where(ConversationsDao.Properties.Local_id.eq(EdugateApplication.getUserId(context)));
        qb.where(ConversationsDao.Properties.Conversation_type.eq(conversationType));
        List<Conversations> list = qb.list();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Pages through one conversation newest first by id. With limit 20 and offset 0 a caller gets,
     * say, ids 120 down to 101, and offset 20 then gives 100 down to 81.
     */
    public List<Messages> getMessageByConversationID(Long conversationId, int limit, int offset) {
        QueryBuilder<Messages> qb = messagesDao.queryBuilder();
        qb.where(MessagesDao.Properties.Conversation_ID.eq(conversationId));
        qb.limit(limit);
        qb.offset(offset);
        qb.orderDesc(MessagesDao.Properties.Id);
        return qb.list();
    }

    /**
     * Uses the same paging as getMessageByConversationID but keeps only rows whose message type is
     * 1 and whose content contains the keyword anywhere. The keyword goes into a LIKE pattern, so
     * % or _ inside it act as wildcards.
     */
    public List<Messages> getMessageByConversationIDAndKeyword(Long conversationId, String keyword, int limit, int offset) {
        QueryBuilder<Messages> qb = messagesDao.queryBuilder();
        qb.where(MessagesDao.Properties.Conversation_ID.eq(conversationId));
        qb.where(MessagesDao.Properties.Message_type.eq(1));
        qb.where(MessagesDao.Properties.Content.like("%" + keyword + "%"));
        qb.limit(limit);
        qb.offset(offset);
        qb.orderDesc(MessagesDao.Properties.Id);
        return qb.list();
    }

    /**
     * Counts the messages in the conversation with a larger id than the given one, which is that
     * message's position in the newest-first order used by getMessageByConversationID. Example:
     * ids 10, 11, 12 and 13 with id 11 give 2, so offset 2 makes message 11 the first row of the
     * page. An id that is not stored still returns the count of larger ids.
     */
    public int getMessageOffsetById(Long conversationId, Long id) {
        QueryBuilder<Messages> qb = messagesDao.queryBuilder();
        qb.where(MessagesDao.Properties.Conversation_ID.eq(conversationId), MessagesDao.Properties.Id.gt(id));
        qb.orderDesc(MessagesDao.Properties.Id);
        List<Messages> list = qb.list();
        return list.size();
    }

    /**
     * Picks the message with the latest date among those in the conversation whose direct value is
     * 0; null when there is none. Because it orders by date and not id, a row inserted later with
     * an earlier date is not chosen.
     */
    public Messages getLatestMsg(long conversationid) {
        QueryBuilder<Messages> qb = messagesDao.queryBuilder();
        qb.where(MessagesDao.Properties.Direct.eq(0));
        qb.where(MessagesDao.Properties.Conversation_ID.eq(conversationid));
        qb.limit(1);
        qb.orderDesc(MessagesDao.Properties.Date);
        List<Messages> list = qb.list();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Removes the conversation row and all its messages on a new thread and returns at once, so a
     * query made right after the call can still see them. The messages go through a bulk SQL
     * delete that leaves already loaded Messages objects in the session cache.
     */
    public void deleteConversationById(final long id) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                conversationsDao.deleteByKey(id);
                QueryBuilder<Messages> qb = messagesDao.queryBuilder();
                DeleteQuery<Messages> qb2 = qb.where(MessagesDao.Properties.Conversation_ID.eq(id)).buildDelete();
                qb2.executeDeleteWithoutDetachingEntities();
            }
        }.start();
    }

    /**
     * Empties a conversation's messages but keeps the conversation row; it runs asynchronously
     * like deleteConversationById, with the same effect on cached entities.
     */
    public void deleteMessagesByConversationId(final long id) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                QueryBuilder<Messages> qb = messagesDao.queryBuilder();
                DeleteQuery<Messages> qb2 = qb.where(MessagesDao.Properties.Conversation_ID.eq(id)).buildDelete();
                qb2.executeDeleteWithoutDetachingEntities();
            }
        }.start();
    }

    /**
     * Returns the first message carrying this remote id across all conversations and all local
     * accounts, or null; getMsgByMid narrows the same lookup to the current user.
     */
    public Messages getMessageByRemoteId(long remote_id) {
        QueryBuilder<Messages> qb = messagesDao.queryBuilder();
        qb.where(MessagesDao.Properties.Remote_id.eq(remote_id));
        List<Messages> list = qb.list();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Adds colleagues read from the content provider's colleague view into the given map and
     * returns that same map. A colleague id already present, whether from an earlier row or from
     * the caller, only gains another school id. A new id gets a fully filled entry marked online
     * with parent id 0, with the telephone stored as nickname and the duty as avatar.
     */
    public static HashMap<Integer, ContactInfo2> getAllColleagueFromTeacher(Context context, HashMap<Integer, ContactInfo2> mp) {
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://edugate.family/colleague_view"), null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ContactInfo2 contactInfo2 = new ContactInfo2();
                int id = cursor.getInt(cursor.getColumnIndex("colleague_id"));
                if (mp.get(id) != null) {
                    mp.get(id).addClassId(cursor.getInt(cursor.getColumnIndex("colleague_school_id")));
                } else {
                    contactInfo2.setUserId(id);
                    contactInfo2.setPhoto(cursor.getString(cursor.getColumnIndex("colleague_logo")));
                    contactInfo2.setNickname(cursor.getString(cursor.getColumnIndex("colleague_telephone")));
                    contactInfo2.setName(cursor.getString(cursor.getColumnIndex("colleague_name")));
                    contactInfo2.setAvatar(cursor.getString(cursor.getColumnIndex("colleague_duty")));
                    contactInfo2.addClassId(cursor.getInt(cursor.getColumnIndex("colleague_school_id")));
                    contactInfo2.addParentId(0);
                    contactInfo2.setOnline(true);
                    mp.put(id, contactInfo2);
                }

            }
        }
        if (cursor != null)
            cursor.close();
        return mp;
    }

    /**
     * Performs the same merge as getAllColleagueFromTeacher, but over the current user's group
     * members in ascending member id order. The user id comes from the context saved by init, so
     * init must have run.
     */
    public static Map<? extends Integer, ? extends ContactInfo2> getAllTeacherFromGroup(Context context, HashMap<Integer, ContactInfo2> mp) {
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://edugate.family/group_member"), null, "user_id=" + EdugateApplication.getUserId(mContext), null, "member_id ASC");
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ContactInfo2 contactInfo2 = new ContactInfo2();
                int id = cursor.getInt(cursor.getColumnIndex("member_id"));
                if (mp.get(id) != null) {
                    mp.get(id).addClassId(cursor.getInt(cursor.getColumnIndex("school_id")));
                } else {
                    contactInfo2.setUserId(id);
                    contactInfo2.setPhoto(cursor.getString(cursor.getColumnIndex("member_head")));
                    contactInfo2.setNickname(cursor.getString(cursor.getColumnIndex("mobile")));
                    contactInfo2.setName(cursor.getString(cursor.getColumnIndex("member_name")));
                    contactInfo2.setAvatar(cursor.getString(cursor.getColumnIndex("title")));
                    contactInfo2.addClassId(cursor.getInt(cursor.getColumnIndex("school_id")));
                    contactInfo2.addParentId(0);
                    contactInfo2.setOnline(true);
                    mp.put(id, contactInfo2);
                }

            }
        }
        if (cursor != null)
            cursor.close();
        return mp;
    }

    /**
     * Builds a fresh map of parents by joining parent, student_parent, student, class_student and
     * class, so one parent yields one row per child and class pairing. The first row fills the
     * entry; each later row for that parent appends the student id, student name, school id and
     * class id, so these lists can repeat values. Columns are read by position and must match the
     * select order: index 5 (class name) goes to relation, 7 (student id) to the parent id list
     * and 9 (class id) to the child id list.
     */
    public static HashMap<Integer, ContactInfo2> getAllParentsFromTeacher(Context context) {
        HashMap<Integer, ContactInfo2> mp = new HashMap<>();
        DatabaseHelper dbhelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select " +
                "parent.parent_id," +
                "parent.parent_logo," +
                "parent.parent_name," +
                "parent.parent_telephone," +
                "parent.parent_type," +
                "class.class_name," +
                "student.student_name," +
                "student.student_id," +
                "student.student_school_id," +
                "class.class_id " +
                "from parent,class,student,class_student ,student_parent " +
                "where parent.parent_id=student_parent.parent_id " +
                "and student_parent.student_id = student.student_id " +
                "and student.student_id= class_student.student_id " +
                "and class_student.class_id=class.class_id", null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ContactInfo2 contactInfo2 = new ContactInfo2();
                int id = cursor.getInt(0);
                if (mp.get(id) != null) {
                    mp.get(id).addParentId(cursor.getInt(7));
                    mp.get(id).addName(cursor.getString(6));
                    mp.get(id).addClassId(cursor.getInt(8));
                    mp.get(id).addChildId(cursor.getInt(9));
                } else {
                    contactInfo2.setUserId(id);
                    contactInfo2.setPhoto(cursor.getString(1));
                    contactInfo2.setName(cursor.getString(2));
                    contactInfo2.setNickname(cursor.getString(3));
                    contactInfo2.setSubject(cursor.getString(4));
                    contactInfo2.setRelation(cursor.getString(5));
                    contactInfo2.addName(cursor.getString(6));
                    contactInfo2.setOnline(false);
                    contactInfo2.addParentId(cursor.getInt(7));
                    contactInfo2.addClassId(cursor.getInt(8));
                    contactInfo2.addChildId(cursor.getInt(9));
                    mp.put(id, contactInfo2);
                }
            }
        }
        if (cursor != null)
            cursor.close();
        return mp;
    }

    /**
     * Maps each chat group id to its details with the school name joined in. A later row with the
     * same group id replaces the earlier one, and groups without a matching school row are left
     * out by the inner join.
     */
    public static Map<Integer, ChatGroupInfo> getGroupFromTeacher(Context context) {
        HashMap<Integer, ChatGroupInfo> mp = new HashMap<>();
        DatabaseHelper dbhelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select chat_group.*,school.school_name from chat_group,school where chat_group.school_id = school.school_id", null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ChatGroupInfo chatGroupInfo = new ChatGroupInfo();
                int id = cursor.getInt(cursor.getColumnIndex("group_id"));
                chatGroupInfo.setGroupId(id);
                chatGroupInfo.setSchoolId(cursor.getInt(cursor.getColumnIndex("school_id")));
                chatGroupInfo.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                chatGroupInfo.setName(cursor.getString(cursor.getColumnIndex("group_name")));
                chatGroupInfo.setLogo(cursor.getString(cursor.getColumnIndex("group_logo")));
                chatGroupInfo.setSchoolName(cursor.getString(cursor.getColumnIndex("school_name")));
                mp.put(id, chatGroupInfo);
            }
        }
        if (cursor != null)
            cursor.close();
        return mp;
    }

    /**
     * Maps each class id to its info joined with the school name. initRelatedChild is called once
     * per row with the context, so its cost grows with the number of classes.
     */
    public static HashMap<Integer, ClassInfo> getAllClassInfo(Context context) {
        HashMap<Integer, ClassInfo> mp = new HashMap<>();
        DatabaseHelper dbhelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select class.*,school.school_name from class,school where class.class_school_id=school.school_id", null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ClassInfo info = new ClassInfo();
                info.setClassId(cursor.getInt(cursor.getColumnIndex("class_id")));
                info.setClassSchoolId(cursor.getInt(cursor.getColumnIndex("class_school_id")));
                info.setSchoolName(cursor.getString(cursor.getColumnIndex("school_name")));
                info.setClassName(cursor.getString(cursor.getColumnIndex("class_name")));
                info.setClassBlackBoard(cursor.getString(cursor.getColumnIndex("class_black_board")));
                info.setClassLogo(cursor.getString(cursor.getColumnIndex("class_logo")));
                info.setClassType(cursor.getString(cursor.getColumnIndex("class_type")));
                info.setClass_album_num(cursor.getString(cursor.getColumnIndex("class_album_num")));
                int id = cursor.getInt(cursor.getColumnIndex("class_id"));
                info.initRelatedChild(context);
                mp.put(id, info);
            }
        }
        if (cursor != null)
            cursor.close();
        return mp;
    }

    /**
     * Merges contacts joined to their classes into the caller's map. For a known id, only the
     * school id and the contact's class id are appended. A new id also gets its name, its mobile,
     * the class name as relation and the contact type as subject, and its member ids come from
     * loadMemberIds, which runs only for that first row.
     */
    public static Map<? extends Integer, ? extends ContactInfo2> getAllTeacherFromContact(Context context, HashMap<Integer, ContactInfo2> mp) {
        DatabaseHelper dbhelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select contact.*,class.class_name,class.class_school_id from class,contact where class.class_id=contact.contact_class_id", null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ContactInfo2 contactInfo = new ContactInfo2();
                int id = cursor.getInt(cursor.getColumnIndex("contact_id"));
                if (mp.get(id) != null) {
                    mp.get(id).addClassId(cursor.getInt(cursor.getColumnIndex("class_school_id")));
                    mp.get(id).addChildId(cursor.getInt(cursor.getColumnIndex("contact_class_id")));
                } else {
                    contactInfo.setUserId(id);
                    contactInfo.setPhoto(cursor.getString(cursor.getColumnIndex("contact_logo")));
                    contactInfo.setNickname(cursor.getString(cursor.getColumnIndex("contact_mobile")));
                    contactInfo.setName(cursor.getString(cursor.getColumnIndex("contact_name")));
                    contactInfo.setRelation(cursor.getString(cursor.getColumnIndex("class_name")));
                    contactInfo.setSubject(cursor.getString(cursor.getColumnIndex("contact_type")));
                    contactInfo.addChildId(cursor.getInt(cursor.getColumnIndex("contact_class_id")));
                    contactInfo.addClassId(cursor.getInt(cursor.getColumnIndex("class_school_id")));
                    contactInfo.addParentId(0);
                    contactInfo.setOnline(true);
                    contactInfo.loadMemberIds(context);
                    mp.put(id, contactInfo);
                }
            }
        }
        if (cursor != null)
            cursor.close();
        return mp;
    }

    /**
     * Builds a fresh map of classmates' parents keyed by parent id, with one row per parent,
     * student and class. The aliases in the select keep the class and classmate columns from
     * clashing with classmate_parent's own columns, which are read by name.
     */
    public static Map<? extends Integer, ? extends ContactInfo2> getAllParentsFromFamily(Context context) {
        Map<Integer, ContactInfo2> mp = new HashMap<>();
        DatabaseHelper dbhelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select classmate_parent.*,classmate.name as classmate_name," +
                "class.class_school_id as class_class_school_id," +
                "class.class_name as class_class_name from classmate_parent,classmate,class " +
                "where class.class_id=classmate_parent.class_id " +
                "and classmate_parent.student_id=classmate.school_id", null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ContactInfo2 c = new ContactInfo2();
                int parentId = cursor.getInt(cursor.getColumnIndex("parent_id"));
                if (mp.get(parentId) != null) {
                    c = mp.get(parentId);
                    c.addParentId(cursor.getInt(cursor.getColumnIndex("student_id")));
                    // Later rows for a parent append ids and names but overwrite the relation, so
                    // the last row's class name wins; the school id is added only from the first
                    // row.
                    c.setRelation(cursor.getString(cursor.getColumnIndex("class_class_name")));
                    c.addName(cursor.getString(cursor.getColumnIndex("classmate_name")));
                    c.addChildId(cursor.getInt(cursor.getColumnIndex("class_id")));
                } else {
                    c.setUserId(parentId);
                    c.setPhoto(cursor.getString(cursor.getColumnIndex("head")));
                    c.setName(cursor.getString(cursor.getColumnIndex("name")));
                    c.setNickname(cursor.getString(cursor.getColumnIndex("mobile")));
                    c.setSubject(cursor.getString(cursor.getColumnIndex("relation")));
                    c.setOnline(false);
                    c.addParentId(cursor.getInt(cursor.getColumnIndex("student_id")));
                    c.addChildId(cursor.getInt(cursor.getColumnIndex("class_id")));
                    c.setRelation(cursor.getString(cursor.getColumnIndex("class_class_name")));
                    c.addName(cursor.getString(cursor.getColumnIndex("classmate_name")));
                    c.addClassId(cursor.getInt(cursor.getColumnIndex("class_class_school_id")));
                    mp.put(parentId, c);
                }
                // loadMemberIds runs on every row, including repeats for the same parent, after
                // that row's ids have been added.
                c.loadMemberIds(context);
            }
        }
        if (cursor != null)
            cursor.close();
        return mp;
    }

    /**
     * Collects the child ids of every given class in one query. A child linked to two of the
     * classes appears twice.
     */
    public static Collection<? extends Integer> getAllChildsByClassIds(ArrayList<Integer> class_ids, Context context) {
        ArrayList<Integer> childIds = new ArrayList<>();
        Iterator<Integer> it = class_ids.iterator();
        // The clause starts with 1=0 so each class id can be appended with or, and an empty list
        // leaves only 1=0 and returns nothing. Example: ids 3 and 7 give where 1=0 or class_id=3
        // or class_id=7.
        String sql = "select child_id from child_class where 1=0 ";
        while (it.hasNext()) {
            sql += " or class_id=" + it.next();
        }
        DatabaseHelper dbhelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                childIds.add(cursor.getInt(0));
            }
        }
        if (cursor != null)
            cursor.close();
        return childIds;
    }

    /**
     * Saves the changed message on a new thread; the caller continues with the entity it already
     * changed in memory.
     */
    public void updateMsg(final Messages msg) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                getMessagesDao().update(msg);
            }
        }.start();
    }

    /**
     * Writes synchronously, unlike the update and delete helpers, so the row exists once this
     * returns.
     */
    public void insertMessage(Messages msg) {
        getMessagesDao().insert(msg);
    }

    /**
     * Deletes one message by primary key on a new thread; the call returns before the row is gone.
     */
    public void deleteMsg(final Long id) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                getMessagesDao().deleteByKey(id);
            }
        }.start();
    }

    /**
     * Writes the conversation on a new thread; greenDAO update matches by primary key, so the
     * entity must carry its id.
     */
    public void updateConversation(final Conversations myConversations) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                getConversationsDao().update(myConversations);
            }
        }.start();
    }

    /**
     * Looks up messages with this remote id and returns the first whose conversation belongs to
     * the current user, loading each conversation by key. A message whose conversation no longer
     * exists is skipped because load gives null. Returns null when no row matches or none belongs
     * to the user.
     */
    public Messages getMsgByMid(Long mid, Context context) {
        QueryBuilder<Messages> qb = messagesDao.queryBuilder();
        qb.where(MessagesDao.Properties.Remote_id.eq(mid));
        List<Messages> messages = qb.list();
        Conversations tmp;
        if (messages != null && messages.size() != 0) {
            Iterator<Messages> it = messages.iterator();
            while (it.hasNext()) {
                Messages tmpmsg = it.next();
                tmp = getConversationsDao().load(tmpmsg.getConversation_ID());
                if (tmp != null && tmp.getLocal_id() == EdugateApplication.getUserId(context))
                    return tmpmsg;
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Counts in SQL without loading rows; the long count is narrowed to int.
     */
    public int getAllMessageNumByConversationID(Long conversation_ID) {
        QueryBuilder<Messages> qb = messagesDao.queryBuilder();
        qb.where(MessagesDao.Properties.Conversation_ID.eq(conversation_ID));
        CountQuery<Messages> query = qb.buildCount();
        long result = query.count();
        return (int) result;
    }

    /**
     * Returns the mute entry for one contact, chat type and local account, or null; if duplicates
     * exist, the first row SQLite returns is used.
     */
    public MuteContact getMute(int remote_id, int chatType, int local_id) {
        QueryBuilder<MuteContact> qb = muteContactDao.queryBuilder();
        qb.where(MuteContactDao.Properties.Local_id.eq(local_id));
        qb.where(MuteContactDao.Properties.Type.eq(chatType));
        qb.where(MuteContactDao.Properties.Contact_id.eq(remote_id));
        List<MuteContact> list = qb.list();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    /**
     * 按学生统计班级内的家长人数
     */
    public static Map<Integer, Integer> getParentCountByClassId(Context mContext, int class_id) {
        Map<Integer, Integer> result = new HashMap<>();
        DatabaseHelper dbhelper = DatabaseHelper.getInstance(mContext);
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        // Groups one class's classmate_parent rows by student for the child given by the
        // application's current action target value, counting non-null parent ids. Both values are
        // bound arguments. Students without rows are absent from the result rather than mapped to
        // 0.
        Cursor c = db.rawQuery("select student_id, count(parent_id) as parent_count from classmate_parent where class_id =? and child_id = ? group by student_id", new String[]{class_id + "",EdugateApplication.getActionTargetValue()+""});
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()){
                result.put(c.getInt(c.getColumnIndex("student_id")),c.getInt(c.getColumnIndex("parent_count")));
            }
        }
        if (c != null)
            c.close();
        return result;
    }
}
