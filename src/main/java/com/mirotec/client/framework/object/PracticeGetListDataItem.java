/*
 * Practice list entry that can be passed between Android components as a Parcelable. It holds
 * seven ints, three strings and a nested PracticeGetListDataItemJsonStr, which is itself
 * Parcelable and carries the voice and picture data. writeToParcel and CREATOR must agree field
 * for field, because a Parcel stores values by position, with no names.
 */
package com.mirotec.client.framework.object;

import android.os.Parcel;
import android.os.Parcelable;

public class PracticeGetListDataItem implements Parcelable {

    private int id;
    private int uid;
    /**
     * ctime is an int here, unlike the String times used by other holders in this package.
     */
    private int ctime;
    private int publish_num;
    private int fav;
    private int ptype;
    private int course_id;
    private String course_name;
    private String uname;
    private String words;

    private PracticeGetListDataItemJsonStr json_str;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getCtime() {
        return ctime;
    }

    public void setCtime(int ctime) {
        this.ctime = ctime;
    }

    public int getPublish_num() {
        return publish_num;
    }

    public void setPublish_num(int publish_num) {
        this.publish_num = publish_num;
    }

    public int getFav() {
        return fav;
    }

    public void setFav(int fav) {
        this.fav = fav;
    }

    public int getPtype() {
        return ptype;
    }

    public void setPtype(int ptype) {
        this.ptype = ptype;
    }

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public PracticeGetListDataItemJsonStr getJson_str() {
        return json_str;
    }

    public void setJson_str(PracticeGetListDataItemJsonStr json_str) {
        this.json_str = json_str;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeInt(uid);
        out.writeInt(ctime);
        out.writeInt(publish_num);
        out.writeInt(fav);
        out.writeInt(ptype);
        out.writeInt(course_id);
        // Strings go out as course_name, words, uname, which differs from the order the fields are
        // declared in. CREATOR reads them in that same order, and swapping either side would put
        // text into the wrong field with no error.
        out.writeString(course_name);
        out.writeString(words);
        out.writeString(uname);
        // writeParcelable records the class name before the contents and also accepts a null
        // json_str, in which case the reader gets null back.
        out.writeParcelable(json_str, flags);
    }

    /**
     * CREATOR builds a fresh item through the setters; newArray returns an array of nulls.
     */
    public static final Creator<PracticeGetListDataItem> CREATOR = new Creator<PracticeGetListDataItem>() {
        public PracticeGetListDataItem createFromParcel(Parcel in) {
            PracticeGetListDataItem item = new PracticeGetListDataItem();
            item.setId(in.readInt());
            item.setUid(in.readInt());
            item.setCtime(in.readInt());
            item.setPublish_num(in.readInt());
            item.setFav(in.readInt());
            item.setPtype(in.readInt());
            item.setCourse_id(in.readInt());
            item.setCourse_name(in.readString());
            item.setWords(in.readString());
            item.setUname(in.readString());
            // The class loader of PracticeGetListDataItemJsonStr is passed so that readParcelable
            // can resolve the class name written by writeParcelable and find its CREATOR.
            item.setJson_str((PracticeGetListDataItemJsonStr) in
                    .readParcelable(PracticeGetListDataItemJsonStr.class
                            .getClassLoader()));
            return item;
        }

        @Override
        public PracticeGetListDataItem[] newArray(int size) {
            return new PracticeGetListDataItem[size];
        }
    };
}
