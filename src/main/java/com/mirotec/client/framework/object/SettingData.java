/*
 * Holds eight settings values: six ints, plus begin and end strings for the no_disturbing period.
 * Getters and setters store and return values unchanged. Nothing limits the ints to a range or
 * checks that the strings hold times, so readers must handle any int and possibly null strings.
 */
package com.mirotec.client.framework.object;

public class SettingData {
	private int only_wifi_photo;
	private int auto_save;
	private int sound;
	private int shake;
	private int notification_bar;
	private int no_disturbing;
	/**
	 * Begin and end are kept as separate strings and never compared here, so a begin later than
	 * end is stored as given.
	 */
	private String no_disturbing_begin;
	private String no_disturbing_end;
	public int getOnly_wifi_photo() {
		return only_wifi_photo;
	}
	public void setOnly_wifi_photo(int only_wifi_photo) {
		this.only_wifi_photo = only_wifi_photo;
	}
	public int getAuto_save() {
		return auto_save;
	}
	public void setAuto_save(int auto_save) {
		this.auto_save = auto_save;
	}
	public int getSound() {
		return sound;
	}
	public void setSound(int sound) {
		this.sound = sound;
	}
	public int getShake() {
		return shake;
	}
	public void setShake(int shake) {
		this.shake = shake;
	}
	public int getNotification_bar() {
		return notification_bar;
	}
	public void setNotification_bar(int notification_bar) {
		this.notification_bar = notification_bar;
	}
	public int getNo_disturbing() {
		return no_disturbing;
	}
	public void setNo_disturbing(int no_disturbing) {
		this.no_disturbing = no_disturbing;
	}
	public String getNo_disturbing_begin() {
		return no_disturbing_begin;
	}
	public void setNo_disturbing_begin(String no_disturbing_begin) {
		this.no_disturbing_begin = no_disturbing_begin;
	}
	public String getNo_disturbing_end() {
		return no_disturbing_end;
	}
	public void setNo_disturbing_end(String no_disturbing_end) {
		this.no_disturbing_end = no_disturbing_end;
	}
	
	
}
