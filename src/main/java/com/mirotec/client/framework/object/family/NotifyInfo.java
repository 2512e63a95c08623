/*
 * Holds one notification as a plain mutable record: an id, where it came from (a numeric type and
 * id plus a display logo and name), its text, two time strings, and ids for an attached voice and
 * a child. Every field is private and is set and read only through its matching getter and setter,
 * with no checks, so ints start at 0 and strings at null until a setter runs.
 */
package com.mirotec.client.framework.object.family;

public class NotifyInfo {
	private int notify_id;
	private int notify_from_type;
	private int notify_from_id;
	private String notify_from_logo;
	private String notify_from_name;
	private String notify_words;
	/**
	 * notify_time and notify_time_str are two independent strings; nothing here derives one from
	 * the other, so whoever fills this object must set both.
	 */
	private String notify_time;
	private String notify_time_str;
	/**
	 * The voice and child ids stay 0 when never set, so a 0 here cannot be told apart from an
	 * unset value.
	 */
	private int notify_voice_id;
	private int notify_child_id;

	public int getNotify_id() {
		return notify_id;
	}

	public void setNotify_id(int notify_id) {
		this.notify_id = notify_id;
	}

	public int getNotify_from_type() {
		return notify_from_type;
	}

	public void setNotify_from_type(int notify_from_type) {
		this.notify_from_type = notify_from_type;
	}

	public int getNotify_from_id() {
		return notify_from_id;
	}

	public void setNotify_from_id(int notify_from_id) {
		this.notify_from_id = notify_from_id;
	}

	public String getNotify_from_logo() {
		return notify_from_logo;
	}

	public void setNotify_from_logo(String notify_from_logo) {
		this.notify_from_logo = notify_from_logo;
	}

	public String getNotify_from_name() {
		return notify_from_name;
	}

	public void setNotify_from_name(String notify_from_name) {
		this.notify_from_name = notify_from_name;
	}

	public String getNotify_words() {
		return notify_words;
	}

	public void setNotify_words(String notify_words) {
		this.notify_words = notify_words;
	}

	public String getNotify_time() {
		return notify_time;
	}

	public void setNotify_time(String notify_time) {
		this.notify_time = notify_time;
	}

	public String getNotify_time_str() {
		return notify_time_str;
	}

	public void setNotify_time_str(String notify_time_str) {
		this.notify_time_str = notify_time_str;
	}

	public int getNotify_voice_id() {
		return notify_voice_id;
	}

	public void setNotify_voice_id(int notify_voice_id) {
		this.notify_voice_id = notify_voice_id;
	}

	public int getNotify_child_id() {
		return notify_child_id;
	}

	public void setNotify_child_id(int notify_child_id) {
		this.notify_child_id = notify_child_id;
	}

}
