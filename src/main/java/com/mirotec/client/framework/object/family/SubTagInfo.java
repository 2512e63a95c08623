/*
 * Mutable bean for a sub-tag: its own id, the tag_id it belongs under, a name, and three int
 * fields saying whether pictures, voice and words are needed. The accessors only store and return.
 */
package com.mirotec.client.framework.object.family;

/**
 * A row of the sub-tag table.
 */
public class SubTagInfo {
	private int id;
	private String name;
	/**
	 * The three need_ fields are ints, not booleans, so any int set is kept as is.
	 */
	private int need_picture;
	private int need_voice;
	private int need_words;
	private int tag_id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNeed_picture() {
		return need_picture;
	}

	public void setNeed_picture(int need_picture) {
		this.need_picture = need_picture;
	}

	public int getNeed_voice() {
		return need_voice;
	}

	public void setNeed_voice(int need_voice) {
		this.need_voice = need_voice;
	}

	public int getNeed_words() {
		return need_words;
	}

	public void setNeed_words(int need_words) {
		this.need_words = need_words;
	}

	public int getTag_id() {
		return tag_id;
	}

	public void setTag_id(int tag_id) {
		this.tag_id = tag_id;
	}
}
