/*
 * Holds one chat message row as greenDAO maps it to the MESSAGES table, with a link to its
 * conversation that is resolved lazily. MessagesDao builds instances through the full constructor
 * or the setters and then hands over its DaoSession. Only after that can getConversations load the
 * related Conversations row by conversation_ID, and it caches that row until the id changes. An
 * entity made with new and never attached by the DAO has no session, so its conversation cannot be
 * loaded.
 */
package com.mirotec.client.database.im;

import de.greenrobot.dao.DaoException;

import java.util.Date;

/**
 * Entity mapped to table "MESSAGES".
 */
public class Messages {

    /**
     * Null until the row is inserted; MessagesDao.updateKeyAfterInsert then writes the new row id
     * back.
     */
    private Long id;
    /**
     * getConversations uses this as the foreign key, and changing it makes the next
     * getConversations call reload.
     */
    private Long conversation_ID;
    /** Not-null value. */
    private int message_type;
    private String content;
    /** Not-null value. 0 = incoming, 1 = outgoing. */
    private int direct;
    /**
     * Stored in the DATE column as milliseconds since the epoch.
     */
    private Date date;
    private Long remote_id;
    /** Not-null value. */
    private int status;
    /**
     * Stored as 1 or 0; null leaves the column NULL and reads back as null.
     */
    private Boolean readed;
    private String ext_info;
    private Integer from_contact_id;
    /** Not-null value. */
    private int opposite_id;
    /** Not-null value. */
    private int chat_type;
    private String remote_path;
    private String small_remote_path;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Cached result of getConversations, valid only while conversations__resolvedKey equals
     * conversation_ID.
     */
    private Conversations conversations;
    private Long conversations__resolvedKey;

    public Messages() {
    }

    /**
     * Arguments follow the order in which MessagesDao.readEntity reads the columns, from index 0
     * (id) to 14 (small_remote_path).
     */
    public Messages(Long id, Long conversation_ID, int message_type, String content, int direct, Date date, Long remote_id, int status, Boolean readed, String ext_info, Integer from_contact_id, int opposite_id, int chat_type, String remote_path, String small_remote_path) {
        this.id = id;
        this.conversation_ID = conversation_ID;
        this.message_type = message_type;
        this.content = content;
        this.direct = direct;
        this.date = date;
        this.remote_id = remote_id;
        this.status = status;
        this.readed = readed;
        this.ext_info = ext_info;
        this.from_contact_id = from_contact_id;
        this.opposite_id = opposite_id;
        this.chat_type = chat_type;
        this.remote_path = remote_path;
        this.small_remote_path = small_remote_path;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getConversation_ID() {
        return conversation_ID;
    }

    public void setConversation_ID(Long conversation_ID) {
        this.conversation_ID = conversation_ID;
    }

    public int getMessage_type() {
        return message_type;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDirect() {
        return direct;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Long getRemote_id() {
        return remote_id;
    }

    public void setRemote_id(Long remote_id) {
        this.remote_id = remote_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Boolean getReaded() {
        return readed;
    }

    public void setReaded(Boolean readed) {
        this.readed = readed;
    }

    public String getExt_info() {
        return ext_info;
    }

    public void setExt_info(String ext_info) {
        this.ext_info = ext_info;
    }

    public Integer getFrom_contact_id() {
        return from_contact_id;
    }

    public void setFrom_contact_id(Integer from_contact_id) {
        this.from_contact_id = from_contact_id;
    }

    public int getOpposite_id() {
        return opposite_id;
    }

    public void setOpposite_id(int opposite_id) {
        this.opposite_id = opposite_id;
    }

    public int getChat_type() {
        return chat_type;
    }

    public void setChat_type(int chat_type) {
        this.chat_type = chat_type;
    }

    public String getRemote_path() {
        return remote_path;
    }

    public void setRemote_path(String remote_path) {
        this.remote_path = remote_path;
    }

    public String getSmall_remote_path() {
        return small_remote_path;
    }

    public void setSmall_remote_path(String small_remote_path) {
        this.small_remote_path = small_remote_path;
    }

    /** To-one relationship, resolved on first access. */
    public Conversations getConversations() {
        Long __key = this.conversation_ID;
        // Reloads when nothing has been resolved yet or when the id has changed since the last
        // load. Example: after a load with id 5, setConversation_ID(7) makes 7 differ from the
        // cached 5, so the row with id 7 is fetched. A null conversation_ID keeps the resolved key
        // null, so every call reloads.
        if (conversations__resolvedKey == null || !conversations__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                // Without a session there is no DAO to load from.
                throw new DaoException("Entity is detached from DAO context");
            }
            ConversationsDao targetDao = daoSession.getConversationsDao();
            Conversations conversationsNew = targetDao.load(__key);
            // Writes the result and its key under the entity's lock so that both change together.
            synchronized (this) {
                conversations = conversationsNew;
                conversations__resolvedKey = __key;
            }
        }
        return conversations;
    }

}
