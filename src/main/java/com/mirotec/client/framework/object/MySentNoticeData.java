/*
 * Holds one sent notice: its text, type, receivers as a NoticeReceiver, sent and read counts,
 * cancel and sent flags as ints, voice, pictures, video, an sms value and several times. The class
 * only stores values. Accessors pass values and object references straight through, so lists and
 * nested objects are shared with whoever set them.
 */
package com.mirotec.client.framework.object;

import com.mirotec.client.framework.im.data.VideoData;

import java.util.List;

public class MySentNoticeData {
    private int id;
    private String words;
    private int type;
    private NoticeReceiver target;
    /**
     * sent_num and read_num are independent ints; nothing here keeps read_num at or below
     * sent_num.
     */
    private int sent_num;
    private int read_num;
    /**
     * canceled and is_sent are ints rather than booleans, and hold whatever value the source
     * supplied.
     */
    private int canceled;
    private int is_sent;
    private VoiceData voice;
    /**
     * Null until set; getPictures returns the stored list itself, not a copy.
     */
    private List<PictureData> pictures;
    private String created_time;
    /**
     * time_to_send is a long while created_time and original_time are Strings, so callers must
     * handle the two time styles separately.
     */
    private long time_to_send;
    private VideoData video;
    private int sms;
    private String original_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public NoticeReceiver getTarget() {
        return target;
    }

    public void setTarget(NoticeReceiver target) {
        this.target = target;
    }

    public int getSent_num() {
        return sent_num;
    }

    public void setSent_num(int sent_num) {
        this.sent_num = sent_num;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public VoiceData getVoice() {
        return voice;
    }

    public void setVoice(VoiceData voice) {
        this.voice = voice;
    }

    public List<PictureData> getPictures() {
        return pictures;
    }

    public void setPictures(List<PictureData> pictures) {
        this.pictures = pictures;
    }

    public int getRead_num() {
        return read_num;
    }

    public void setRead_num(int read_num) {
        this.read_num = read_num;
    }

    public int getCanceled() {
        return canceled;
    }

    public void setCanceled(int canceled) {
        this.canceled = canceled;
    }

    public int getIs_sent() {
        return is_sent;
    }

    public void setIs_sent(int is_sent) {
        this.is_sent = is_sent;
    }

    public long getTime_to_send() {
        return time_to_send;
    }

    public void setTime_to_send(long time_to_send) {
        this.time_to_send = time_to_send;
    }

    public VideoData getVideo() {
        return video;
    }

    public void setVideo(VideoData video) {
        this.video = video;
    }

    public int getSms() {
        return sms;
    }

    public void setSms(int sms) {
        this.sms = sms;
    }

    public String getOriginal_time() {
        return original_time;
    }

    public void setOriginal_time(String original_time) {
        this.original_time = original_time;
    }

}
