/*
 * Holds one row of the CONVERSATIONS table as a mutable bean, which ConversationsDao fills from a
 * cursor and writes back into an insert or update statement. The getters and setters check
 * nothing. The DAO reads the int fields as primitives and calls update_time.getTime() while
 * binding, so update_time must be set before any insert or update. The wrapper-typed fields are
 * nullable and map to SQL NULL in both directions.
 */
package com.mirotec.client.database.im;

import java.util.Date;

/**
 * Entity mapped to table "CONVERSATIONS".
 */
public class Conversations {

    /**
     * Null until the row is first inserted; the DAO then leaves the key unbound so SQLite picks
     * the row id, and updateKeyAfterInsert writes it back here.
     */
    private Long id;
    /** Not-null value. */
    private int local_id;
    /** Not-null value. */
    private int opposite_id;
    /** Not-null value. */
    private int chat_type;
    /** Not-null value. */
    private int new_message_count;
    /** Not-null value. */
    private Date update_time;
    /**
     * Optional text; null is left unbound by the DAO and so stored as NULL, and NULL is read back
     * as null.
     */
    private String draft;
    /**
     * Integer rather than int so that a missing value can round-trip as NULL instead of 0.
     */
    private Integer childId;
    private Integer schoolId;
    private Integer to_objid;
    private String className;
    private String duty;
    /** Not-null value. */
    private int conversation_type;
    /**
     * Nullable Long, kept as NULL in the LAST_READ_MSG column when unset.
     */
    private Long lastReadMsg;

    /**
     * Leaves update_time null, so it must be set before the entity is passed to the DAO for
     * writing.
     */
    public Conversations() {
    }

    public Conversations(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches column order 0 to 13, which is the order readEntity passes cursor
     * values in; several neighbours share the type int, so swapping two would still compile but
     * mix up the columns.
     */
    public Conversations(Long id, int local_id, int opposite_id, int chat_type, int new_message_count, Date update_time, String draft, Integer childId, Integer schoolId, Integer to_objid, String className, String duty, int conversation_type, Long lastReadMsg) {
        this.id = id;
        this.local_id = local_id;
        this.opposite_id = opposite_id;
        this.chat_type = chat_type;
        this.new_message_count = new_message_count;
        this.update_time = update_time;
        this.draft = draft;
        this.childId = childId;
        this.schoolId = schoolId;
        this.to_objid = to_objid;
        this.className = className;
        this.duty = duty;
        this.conversation_type = conversation_type;
        this.lastReadMsg = lastReadMsg;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public int getLocal_id() {
        return local_id;
    }

    public void setLocal_id(int local_id) {
        this.local_id = local_id;
    }

    /** Not-null value. */
    public int getOpposite_id() {
        return opposite_id;
    }

    public void setOpposite_id(int opposite_id) {
        this.opposite_id = opposite_id;
    }

    /** Not-null value. */
    public int getChat_type() {
        return chat_type;
    }

    public void setChat_type(int chat_type) {
        this.chat_type = chat_type;
    }

    /** Not-null value. */
    public int getNew_message_count() {
        return new_message_count;
    }

    public void setNew_message_count(int new_message_count) {
        this.new_message_count = new_message_count;
    }

    /** Not-null value. */
    public Date getUpdate_time() {
        return update_time;
    }

    /**
     * Passing null here makes the next insert or update through ConversationsDao throw a
     * NullPointerException in bindValues.
     */
    public void setUpdate_time(Date update_time) {
        this.update_time = update_time;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public Integer getChildId() {
        return childId;
    }

    public void setChildId(Integer childId) {
        this.childId = childId;
    }

    public Integer getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(Integer schoolId) {
        this.schoolId = schoolId;
    }

    public Integer getTo_objid() {
        return to_objid;
    }

    public void setTo_objid(Integer to_objid) {
        this.to_objid = to_objid;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    /** Not-null value. */
    public int getConversation_type() {
        return conversation_type;
    }

    public void setConversation_type(int conversation_type) {
        this.conversation_type = conversation_type;
    }

    public Long getLastReadMsg() {
        return lastReadMsg;
    }

    public void setLastReadMsg(Long lastReadMsg) {
        this.lastReadMsg = lastReadMsg;
    }

}
