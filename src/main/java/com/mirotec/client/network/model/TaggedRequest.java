package com.mirotec.client.network.model;

/**
 * 
 * 请求标签类
 * 
 */
public class TaggedRequest {

	/**
	 * Set only at construction. There is no setter, so the tag never changes afterwards.
	 */
	private String tag;

	public TaggedRequest(String tag) {
		this.tag = tag;
	}

	/**
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * The tag of a request is the user's verify token.
	 */
	public String getVerify() {
		return tag;
	}

}
