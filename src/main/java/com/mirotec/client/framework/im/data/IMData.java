/*
 * Models one message as a user, a content object and an ExInfoData holding two string lists, amr
 * and imgs. The accessors store and return references as given, and each field stays null until it
 * is set.
 */
package com.mirotec.client.framework.im.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 消息类
 * 包括user_data实体类
 */
public class IMData implements Serializable {

	private static final long serialVersionUID = 1L;

	private IMUserInfoData user;

	private IMContent content;

	private ExInfoData exinfo;

	public IMUserInfoData getUser() {
		return user;
	}

	public void setUser(IMUserInfoData user) {
		this.user = user;
	}

	public IMContent getContent() {
		return content;
	}

	public void setContent(IMContent content) {
		this.content = content;
	}

	public ExInfoData getExinfo() {
		return exinfo;
	}

	public void setExinfo(ExInfoData exinfo) {
		this.exinfo = exinfo;
	}

	/**
	 * ExInfoData is package-private, so code outside this package can call getExinfo but cannot
	 * name its return type.
	 */
	class ExInfoData {

		ArrayList<String> amr;
		ArrayList<String> imgs;

		public ArrayList<String> getAmr() {
			return amr;
		}

		public void setAmr(ArrayList<String> amr) {
			this.amr = amr;
		}

		public ArrayList<String> getImgs() {
			return imgs;
		}

		public void setImgs(ArrayList<String> imgs) {
			this.imgs = imgs;
		}

	}

}
