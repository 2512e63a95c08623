/*
 * Groups five url strings with the list of tags. Each value is read back exactly as stored, and
 * there is no default url when one was never set.
 */
package com.mirotec.client.framework.object;

import java.util.List;

/**
 * The config of the login reply: the help, faq, intro, about and find urls and the tree-house tags.
 */
public class ConfigData {
	private String about_url;
	private String faq_url;
	private String find_url;
	private String help_url;
	private String intro_url;
	/**
	 * getTags returns the stored list itself, so a caller that changes it changes this config too.
	 * It is null until setTags is called.
	 */
	private List<TagData> tags;

	public String getAbout_url() {
		return about_url;
	}

	public void setAbout_url(String about_url) {
		this.about_url = about_url;
	}

	public String getFaq_url() {
		return faq_url;
	}

	public void setFaq_url(String faq_url) {
		this.faq_url = faq_url;
	}

	public String getFind_url() {
		return find_url;
	}

	public void setFind_url(String find_url) {
		this.find_url = find_url;
	}

	public String getHelp_url() {
		return help_url;
	}

	public void setHelp_url(String help_url) {
		this.help_url = help_url;
	}

	public String getIntro_url() {
		return intro_url;
	}

	public void setIntro_url(String intro_url) {
		this.intro_url = intro_url;
	}

	public List<TagData> getTags() {
		return tags;
	}

	public void setTags(List<TagData> tags) {
		this.tags = tags;
	}
}
