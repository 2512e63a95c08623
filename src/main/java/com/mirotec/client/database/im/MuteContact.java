/*
 * Holds one row of the MUTE_CONTACT table, a generated id plus three required integers
 * (contact_id, local_id and type), as MuteContactDao reads and writes it.
 */
package com.mirotec.client.database.im;

/**
 * Entity mapped to table "MUTE_CONTACT": a chat the local user has muted.
 */
public class MuteContact {

    private Long id;
    /** Not-null value. */
    private int contact_id;
    /** Not-null value. */
    private int local_id;
    /** Not-null value. */
    private int type;

    /**
     * This is the only constructor, and MuteContactDao.readEntity calls it with columns 0 to 3 in
     * this order.
     */
    public MuteContact(Long id, int contact_id, int local_id, int type) {
        this.id = id;
        this.contact_id = contact_id;
        this.local_id = local_id;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getContact_id() {
        return contact_id;
    }

    public void setContact_id(int contact_id) {
        this.contact_id = contact_id;
    }

    public int getLocal_id() {
        return local_id;
    }

    public void setLocal_id(int local_id) {
        this.local_id = local_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
