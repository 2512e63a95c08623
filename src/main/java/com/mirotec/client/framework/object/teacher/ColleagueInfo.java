/*
 * Holds one colleague's IDs, name, duty, telephone, logo and an int actived flag, with plain
 * accessors and no logic.
 */
package com.mirotec.client.framework.object.teacher;

public class ColleagueInfo {
	
	/**
	 * id is a separate field from colleague_id, with its own getId and setId; neither is derived
	 * from the other.
	 */
	private int id;
	private int colleague_id;
	private int colleague_school_id;
	private int colleague_user_id;
	private String colleague_name;
	private String colleague_duty;
	/**
	 * Telephone is a string, so formatting and leading zeros are kept as given.
	 */
	private String colleague_telephone;
	private String colleague_logo;
	/**
	 * Stored as an int with no range check; this class does not interpret its value.
	 */
	private int actived;
	
	public int getId()
    {
        return id;
    }
    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * Most accessors use a lowercase colleague prefix, while school ID and actived use underscore
     * or plain names.
     */
    public void setcolleagueId(int id)
    {
        this.colleague_id = id;
    }
    public int getcolleagueId()
    {
        return this.colleague_id;
    }
    public void setcolleagueUserId(int userId)
    {
        this.colleague_user_id = userId;
    }
    public int getcolleagueUserId()
    {
        return this.colleague_user_id;
    }
    public void setcolleagueName(String name)
    {
        this.colleague_name = name;
    }
    public String getcolleagueName()
    {
        return this.colleague_name;
    }
    public void setcolleagueDuty(String duty)
    {
        this.colleague_duty = duty;
    }
    public String getcolleagueDuty()
    {
        return this.colleague_duty;
    }
    public void setcolleagueTelephone(String telephone)
    {
        this.colleague_telephone = telephone;
    }
    public String getcolleagueTelephone()
    {
        return this.colleague_telephone;
    }
    public void setcolleagueLogo(String logo)
    {
        this.colleague_logo = logo;
    }
    public String getcolleagueLogo()
    {
        return this.colleague_logo;
    }

    public int getColleague_school_id() {
        return colleague_school_id;
    }

    public void setColleague_school_id(int colleague_school_id) {
        this.colleague_school_id = colleague_school_id;
    }
    public int getActived() {
        return actived;
    }
    public void setActived(int actived) {
        this.actived = actived;
    }

}
