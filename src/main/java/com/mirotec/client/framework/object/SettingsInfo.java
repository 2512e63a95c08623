/*
 * Holds one user's settings record: a settings id, the owning user id, seven int settings,
 * dnd_start_time and dnd_end_time strings, and a boolean isGood. Most fields are snake_case while
 * their accessors use camel-case names, for example setIsDND writes is_dnd. Nothing validates any
 * value.
 */
package com.mirotec.client.framework.object;

public class SettingsInfo extends BaseInfo {
	
	private int settings_id;
	
	private int settings_user_id;
	
	private int is_only_wifi;
	   
	private int is_save_data;
	
	private int is_sound_remind;
	  
	private int is_vibrate_remind;
	    
	private int is_notification_icon;
	    
	private int is_dnd;
	
	private int is_ear_mode;
	   
	private String dnd_start_time;
	    
	private String dnd_end_time;

	private boolean isGood;
	/**
	 * Empty constructor: every int starts at 0, both time strings at null and isGood at false
	 * until the setters run.
	 */
	public SettingsInfo(){}
    public void setSettingsId(int id) { settings_id = id; }
    public int getSettingsId() { return settings_id; }
    public void setSettingsUserId(int id) { settings_user_id = id; }
    public int getSettingsUserId() { return settings_user_id; }
    public void setIsOnlyWifi(int s) { is_only_wifi = s; }
    public int getIsOnlyWifi() { return is_only_wifi; }
    public void setIsSaveData(int s) { is_save_data = s; }
    public int getIsSaveData() { return is_save_data; }
    public void setIsSoundRemind(int s) { is_sound_remind = s; }
    public int getIsSoundRemind() { return is_sound_remind; }
    public void setIsVibrateRemind(int s) { is_vibrate_remind = s; }
    public int getIsVibrateRemind() { return is_vibrate_remind; }
    public void setIsNotificationIcon(int s) { is_notification_icon = s; }
    public int getIsNotificationIcon() { return is_notification_icon; }
    public void setIsDND(int s) { is_dnd = s; }
    public int getIsDND() { return is_dnd; }
    public void setDNDStartTime(String s) { dnd_start_time = s; }
    public String getDNDStartTime() { return dnd_start_time; }
    public void setDNDEndTime(String s) { dnd_end_time = s; }
    public String getDNDEndTime() { return dnd_end_time; }
    /**
     * Unlike the other settings, is_ear_mode's accessors are named getIs_ear_mode and
     * setIs_ear_mode, so callers must use these exact names.
     */
    public int getIs_ear_mode() {
		return is_ear_mode;
	}
	public void setIs_ear_mode(int is_ear_mode) {
		this.is_ear_mode = is_ear_mode;
	}
	public boolean isGood() {
        return isGood;
    }
	public void setGood(boolean good) {
        isGood = good;
    }
}
