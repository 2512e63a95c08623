/*
 * Holds one voice record of two ints and three strings, and lets Android pass it through a Parcel.
 * writeToParcel and CREATOR write and read the five fields in one fixed order. equals and hashCode
 * both cover all five fields through the commons-lang3 builders, so instances that match field by
 * field behave as the same key in hash-based collections.
 */
package com.mirotec.client.framework.object.teacher;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VoiceInfo implements Parcelable {

    private int voice_id;
    private int voice_second;
    private String voice_url;
    private String voice_time;
    private String voice_path;
    
    
    public int getVoice_id() {
        return voice_id;
    }
    public void setVoice_id(int voice_id) {
        this.voice_id = voice_id;
    }
    
    public int getVoice_second() {
        return voice_second;
    }
    public void setVoice_second(int voice_second) {
        this.voice_second = voice_second;
    }
    
    
    public String getVoice_url() {
        return voice_url;
    }
    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
    }
    public String getVoice_time() {
        return voice_time;
    }
    public void setVoice_time(String voice_time) {
        this.voice_time = voice_time;
    }
    public String getVoice_path() {
        return voice_path;
    }
    public void setVoice_path(String voice_path) {
        this.voice_path = voice_path;
    }
    /**
     * Rebuilds an instance by reading in exactly the order writeToParcel writes: int id, int
     * second, then the url, time and path strings. Reordering one side without the other would put
     * values into the wrong fields.
     */
    public static final Creator<VoiceInfo> CREATOR = new Creator<VoiceInfo>() {

        @Override
        public VoiceInfo createFromParcel(Parcel source) {
            VoiceInfo voiceInfo = new VoiceInfo();
            voiceInfo.setVoice_id(source.readInt());
            voiceInfo.setVoice_second(source.readInt());
            voiceInfo.setVoice_url(source.readString());
            voiceInfo.setVoice_time(source.readString());
            voiceInfo.setVoice_path(source.readString());
            return voiceInfo;
        }

        @Override
        public VoiceInfo[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for the platform to
            // fill.
            return new VoiceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the contents carry no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null, so null url, time or path values come back as null
        // after the round trip.
        dest.writeInt(voice_id);
        dest.writeInt(voice_second);
        dest.writeString(voice_url);
        dest.writeString(voice_time);
        dest.writeString(voice_path);
    }
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false. A subclass instance can
        // compare equal when its five fields match.
        if (!(obj instanceof VoiceInfo))
            return false;
 
        final VoiceInfo other = (VoiceInfo) obj;
        return new EqualsBuilder()
        .append(voice_path, other.voice_path)
        .append(voice_id, other.voice_id)
        .append(voice_second, other.voice_second)
        .append(voice_url, other.voice_url)
        .append(voice_time, other.voice_time)
        .isEquals();
    }

    @Override
    public int hashCode() {
        // Appends the same five fields as equals, which keeps equal objects at equal hashes. A
        // field added to one method must be added to the other.
        return new HashCodeBuilder()
        .append(voice_path)
        .append(voice_id)
        .append(voice_second)
        .append(voice_url)
        .append(voice_time)
        .toHashCode();
    }
}
