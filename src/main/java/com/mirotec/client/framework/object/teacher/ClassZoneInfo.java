/*
 * Models one class zone post: IDs, type, area, submitter details, content, time strings, image
 * string, edit flag, location strings and lists of favorites and comments. All state is set and
 * read through plain accessors with no validation or conversion, and the two lists are held by the
 * reference passed in.
 */
package com.mirotec.client.framework.object.teacher;

import com.mirotec.client.framework.object.CommentInfo;
import com.mirotec.client.framework.object.FavoriteInfo;

import java.util.List;

public class ClassZoneInfo {

    /**
     * IDs, sex and the edit flag are ints; every other scalar, including timestamps and
     * coordinates, is kept as an unparsed string.
     */
    private int classzone_id;
    private int classzone_class_id;
    private String classzone_type;
    private String classzone_area;
    private String classzone_logo;
    private int classzone_submiter_id;
    private String classzone_submiter_nick;
    private String classzone_content;
    private String classzone_time;
    /**
     * One string holds the image value passed to setClassZoneImage; no splitting or parsing
     * happens here.
     */
    private String classzone_image;
    private int classzone_submiter_sex;
    private String classzone_time_str;
    private String classzone_submiter_name;
    private int classzone_void_id;
    private int can_edit;
    /**
     * Both lists are null until their setters run, so callers iterating them must handle that; an
     * empty list is distinct from an unset one.
     */
    private List<FavoriteInfo> favInfoList;
    private List<CommentInfo> commentInfoList;
    /**
     * Position text and the coordinate strings are independent; nothing keeps them consistent with
     * each other.
     */
    private String position;
    private String longitude;
    private String latitude;

    public void setClassZoneId(int id)
    {
        this.classzone_id = id;
    }
    public int getClassZoneId()
    {
        return this.classzone_id;
    }
    public void setClassZoneClassId(int classId)
    {
        this.classzone_class_id = classId;
    }
    public int getClassZoneClassId()
    {
        return this.classzone_class_id;
    }
    public void setClassZoneType(String type)
    {
        this.classzone_type = type;
    }
    public String getClassZoneType()
    {
        return this.classzone_type;
    }
    public void setClassZoneArea(String area)
    {
        this.classzone_area = area;
    }
    public String getClassZoneArea()
    {
        return this.classzone_area;
    }
    public void setClassZoneLogo(String logo)
    {
        this.classzone_logo = logo;
    }
    public String getClassZoneLogo()
    {
        return this.classzone_logo;
    }
    public void setClassZoneSubmiterId(int submiterId)
    {
        this.classzone_submiter_id = submiterId;
    }
    public int getClassZoneSubmiterId()
    {
        return this.classzone_submiter_id;
    }
    /**
     * The parameter is named name but fills classzone_submiter_nick; the submitter name has its
     * own field and setter.
     */
    public void setClassZoneSubmiterNick(String name)
    {
        this.classzone_submiter_nick = name;
    }
    public String getClassZoneSubmiterNick()
    {
        return this.classzone_submiter_nick;
    }
    public void setClassZoneContent(String content)
    {
        this.classzone_content = content;
    }
    public String getClassZoneContent()
    {
        return this.classzone_content;
    }
    public void setClassZoneTime(String time)
    {
        this.classzone_time = time;
    }
    public String getClassZoneTime()
    {
        return this.classzone_time;
    }
    public void setClassZoneImage(String imgs)
    {
        this.classzone_image = imgs;
    }
    public String getClassZoneImage()
    {
        return classzone_image;
    }

    public int getClassZoneSubmiterSex()
    {
        return this.classzone_submiter_sex;
    }
    public void setClassZoneSubmiterSex(int sex)
    {
        this.classzone_submiter_sex = sex;
    }

    /**
     * Kept apart from classzone_time and set through its own accessor; this class never derives
     * one from the other.
     */
    public String getClasszone_time_str()
    {
        return this.classzone_time_str;
    }
    public void setClasszone_time_str(String time_str){
        this.classzone_time_str=time_str;
    }
    public String getClasszone_submiter_name()
    {
        return this.classzone_submiter_name;
    }
    public void setClasszone_submiter_name(String name){
        this.classzone_submiter_name=name;
    }

    public int getClasszone_void_id()
    {
        return this.classzone_void_id;
    }
    public void setClasszone_void_id(int voidId){
        this.classzone_void_id = voidId;
    }

    public int getCan_edit()
    {
        return this.can_edit;
    }
    public void setCan_edit(int can_edit)
    {
        this.can_edit = can_edit;
    }

    /**
     * Returns the stored list itself, so changes made by the caller are visible through this
     * object.
     */
    public List<FavoriteInfo> getFavInfoList() {
        return favInfoList;
    }

    public void setFavInfoList(List<FavoriteInfo> favInfoList) {
        this.favInfoList = favInfoList;
    }

    public List<CommentInfo> getCommentInfoList() {
        return commentInfoList;
    }

    /**
     * Stores the caller's list without copying; later changes to that list show up here.
     */
    public void setCommentInfoList(List<CommentInfo> commentInfoList) {
        this.commentInfoList = commentInfoList;
    }

    public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getLongitude() {
		return longitude;
	}

	/**
	 * Longitude is stored exactly as given; converting it to a number is left to callers.
	 */
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

}
