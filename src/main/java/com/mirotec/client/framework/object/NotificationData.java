/*
 * One notification: a NotificationFrom sender, text, voice data, two time strings, a sound string
 * and an unread int. Every field is plain storage reached through accessors. time and time_str are
 * kept separately, so setting one never updates the other.
 */
package com.mirotec.client.framework.object;

public class NotificationData {
    private NotificationFrom from;
    private String words;
    private VoiceData voice;
    private String time;
    private String sound;
    private String time_str;
    /**
     * unread is an int, not a boolean, and defaults to 0 until set.
     */
    private int unread;

    public NotificationFrom getFrom() {
        return from;
    }

    public void setFrom(NotificationFrom from) {
        this.from = from;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public VoiceData getVoice() {
        return voice;
    }

    public void setVoice(VoiceData voice) {
        this.voice = voice;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getTime_str() {
        return time_str;
    }

    public void setTime_str(String time_str) {
        this.time_str = time_str;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

}
