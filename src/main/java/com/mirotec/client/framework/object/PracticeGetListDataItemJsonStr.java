/*
 * Parcelable holder for a practice's voice as VoiceDataPractice and its pictures as a PictureData
 * list, nested inside PracticeGetListDataItem.
 */
package com.mirotec.client.framework.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PracticeGetListDataItemJsonStr implements Parcelable {

    private VoiceDataPractice voice;
    private List<PictureData> pics;

    public VoiceDataPractice getVoice() {
        return voice;
    }

    public void setVoice(VoiceDataPractice voice) {
        this.voice = voice;
    }

    public List<PictureData> getPics() {
        return pics;
    }

    public void setPics(List<PictureData> pics) {
        this.pics = pics;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Voice is written first, so CREATOR must read it first.
        out.writeParcelable(voice, flags);
        // writeTypedList writes the list size and then each PictureData's own fields without class
        // names, so the reader must supply PictureData.CREATOR.
        out.writeTypedList(pics);
    }

    public static final Creator<PracticeGetListDataItemJsonStr> CREATOR = new Creator<PracticeGetListDataItemJsonStr>() {
        public PracticeGetListDataItemJsonStr createFromParcel(Parcel in) {
            PracticeGetListDataItemJsonStr str = new PracticeGetListDataItemJsonStr();
            str.setVoice((VoiceDataPractice) in
                    .readParcelable(VoiceDataPractice.class.getClassLoader()));
            // readTypedList fills an existing list, so a new ArrayList is made first; after a
            // round trip pics is this new list, not the sender's instance.
            List<PictureData> pics = new ArrayList<PictureData>();
            in.readTypedList(pics, PictureData.CREATOR);
            str.setPics(pics);
            return str;
        }

        @Override
        public PracticeGetListDataItemJsonStr[] newArray(int size) {
            return new PracticeGetListDataItemJsonStr[size];
        }
    };
}
