package com.mirotec.client.network.model;

/**
 * Reports a share to the server (user/share). The tag is the verify token.
 */
public class ShareRequest extends TaggedRequest {

	public ShareRequest(String verify) {
		super(verify);
	}
}
