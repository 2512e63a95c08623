/*
 * Models one class album entry with its IDs, submitter details, comment and time strings, exposed
 * through setters and getters under two naming styles. It implements Parcelable so it can travel
 * in an Android Parcel, but writeToParcel and CREATOR carry only four fields, in a fixed order
 * that both must keep. Everything else comes back as 0 or null after a round trip.
 */
package com.mirotec.client.framework.object.teacher;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassAlbumInfo implements Parcelable {

    private int classalbum_id;
    private int classalbum_user_id;
    private int classalbum_class_id;
    private int classalbum_image_id;
    private int classalbum_submiter_id;
    /**
     * Submitter name is one of the parcelled fields, while nick, sex, mobile, logo and title are
     * not.
     */
    private String classalbum_submiter_name;
    private String classalbum_submiter_nick;
    private int classalbum_submiter_sex;
    private String classalbum_submiter_mobile;
    private String classalbum_submiter_logo;
    private String classalbum_submiter_title;
    private int classalbum_can_edit;
    private String classalbum_submit_time;
    private String classalbum_comment;
    private String classalbum_time_str;

    // Only can_edit, comment, submit time and submitter name are parcelled
    public static final Parcelable.Creator<ClassAlbumInfo> CREATOR = new Parcelable.Creator<ClassAlbumInfo>()
    {
        public ClassAlbumInfo createFromParcel(Parcel pc)
        {
            // Starts from the no-argument constructor, so each field not read below keeps its
            // default: 0 for ints, null for strings.
            ClassAlbumInfo cai = new ClassAlbumInfo();
            // Reads must follow writeToParcel exactly: one int, then comment, submit time and
            // submitter name as strings; reordering or adding a field on one side only shifts
            // every later value.
            cai.classalbum_can_edit = pc.readInt();
            cai.classalbum_comment = pc.readString();
            cai.classalbum_submit_time = pc.readString();
            cai.classalbum_submiter_name = pc.readString();

            return cai;
        }

        // Lets the Parcelable machinery allocate a typed array; its slots start out null.
        public ClassAlbumInfo[] newArray(int size)
        {
            return new ClassAlbumInfo[size];
        }
    };

    public void setClassAlbumId(int id)
    {
        this.classalbum_id = id;
    }
    public int getClassAlbumId()
    {
        return this.classalbum_id;
    }
    public void setClassAlbumUserId(int userId)
    {
        this.classalbum_user_id = userId;
    }
    public int getClassAlbumUserId()
    {
        return this.classalbum_user_id;
    }
    public void setClassAlbumClassId(int classId)
    {
        this.classalbum_class_id = classId;
    }
    public int getClassAlbumClassId()
    {
        return this.classalbum_class_id;
    }
    /**
     * Writes classalbum_image_id, the same field setClassalbum_image_id sets, so the two setter
     * pairs are interchangeable.
     */
    public void setClassAlbumIcon(int icon)
    {
        this.classalbum_image_id = icon;
    }
    public int getClassAlbumIcon()
    {
        return this.classalbum_image_id;
    }
    public String getClassAlbumComment()
    {
        return this.classalbum_comment;
    }
    public void setClassAlbumComment(String comment)
    {
        this.classalbum_comment = comment;
    }

    public int getClassalbum_image_id() {
        return classalbum_image_id;
    }

    public void setClassalbum_image_id(int classalbum_image_id) {
        this.classalbum_image_id = classalbum_image_id;
    }

    public int getClassalbum_submiter_id() {
        return classalbum_submiter_id;
    }

    public void setClassalbum_submiter_id(int classalbum_submiter_id) {
        this.classalbum_submiter_id = classalbum_submiter_id;
    }

    public String getClassalbum_submiter_name() {
        return classalbum_submiter_name;
    }

    public void setClassalbum_submiter_name(String classalbum_submiter_name) {
        this.classalbum_submiter_name = classalbum_submiter_name;
    }

    public String getClassalbum_submiter_nick() {
        return classalbum_submiter_nick;
    }

    public void setClassalbum_submiter_nick(String classalbum_submiter_nick) {
        this.classalbum_submiter_nick = classalbum_submiter_nick;
    }

    public int getClassalbum_submiter_sex() {
        return classalbum_submiter_sex;
    }

    public void setClassalbum_submiter_sex(int classalbum_submiter_sex) {
        this.classalbum_submiter_sex = classalbum_submiter_sex;
    }

    public String getClassalbum_submiter_mobile() {
        return classalbum_submiter_mobile;
    }

    public void setClassalbum_submiter_mobile(String classalbum_submiter_mobile) {
        this.classalbum_submiter_mobile = classalbum_submiter_mobile;
    }

    public String getClassalbum_submiter_logo() {
        return classalbum_submiter_logo;
    }

    public void setClassalbum_submiter_logo(String classalbum_submiter_logo) {
        this.classalbum_submiter_logo = classalbum_submiter_logo;
    }

    public String getClassalbum_submiter_title() {
        return classalbum_submiter_title;
    }

    public void setClassalbum_submiter_title(String classalbum_submiter_title) {
        this.classalbum_submiter_title = classalbum_submiter_title;
    }

    /**
     * Edit permission is a plain int, not checked against any range; it is the only int that
     * survives parcelling.
     */
    public int getClassalbum_can_edit() {
        return classalbum_can_edit;
    }

    public void setClassalbum_can_edit(int classalbum_can_edit) {
        this.classalbum_can_edit = classalbum_can_edit;
    }

    public String getClassalbum_submit_time() {
        return classalbum_submit_time;
    }

    public void setClassalbum_submit_time(String classalbum_submit_time) {
        this.classalbum_submit_time = classalbum_submit_time;
    }

    public String getClassalbum_time_str() {
        return classalbum_time_str;
    }

    public void setClassalbum_time_str(String classalbum_time_str) {
        this.classalbum_time_str = classalbum_time_str;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pc, int flag)
    {
        // Write order here defines the Parcel layout that createFromParcel reads back, and the
        // flag argument is ignored. For example, an entry with can_edit 1, comment and submitter
        // name set but submit time null writes 1, the comment, null and the name, and reading
        // yields the same four values.
        pc.writeInt(classalbum_can_edit);
        pc.writeString(classalbum_comment);
        pc.writeString(classalbum_submit_time);
        pc.writeString(classalbum_submiter_name);
    }
}
