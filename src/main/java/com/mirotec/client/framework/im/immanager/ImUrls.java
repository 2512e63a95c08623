/*
 * Builds the full HTTP addresses of the message, blacklist, upload, gift, parent-info and
 * notification-status endpoints by joining one base address with each path. The joining happens
 * once, when the class is first initialized.
 */
package com.mirotec.client.framework.im.immanager;

/**
 * 
 * IM 接口集合 (消息处理接口)
 *
 */
public class ImUrls {
	/**
	 * Not final, so the URLs below are not compile-time constants and are built when the class
	 * initializes; later changes to baseUrl leave the built URLs unchanged.
	 */
	private static String baseUrl = "http://t.im-host.example/";

	static {
		// Static initializers run in textual order, so this block replaces the first host before
		// any URL below is built; smsSendUrl, for example, becomes this block's host followed by
		// sms/send. Moved below the URL fields, it would leave them all on the first host.
		baseUrl = "http://p.im-host.example/";
	}
	/**
	 * 消息发送接口：用于和其他用户进行IM 消息交流
	 * /sms/send 
	 */
	public final static String smsSendUrl = baseUrl + "sms/send";

	/**
	 * 消息撤回接口
	 * /sms/revoke 
	 */
	public final static String smsRevokeUrl = baseUrl + "sms/revoke";

	/**
	 * 上传语音接口：用于上传录音
	 * /user/upload_voice 
	 */
	public final static String voiceUploadUrl = baseUrl + "user/upload_voice";

	/**
	 * 上传图片接口：用于上传图片。
	 * /user/uploadPictures 
	 */
	public final static String picturesUploadUrl = baseUrl
			+ "user/uploadPictures";

	/**
	 * 获取黑名单：用于拉取当前用户的黑名单信息
	 * /sms/get_bl 
	 */
	public static final String blacklistGetUrl = baseUrl + "sms/get_bl";

	/**
	 * 拉入黑名单：用于将指定用户加入到黑名单中
	 * /sms/add_bl 
	 */
	public static final String blacklistAddUrl = baseUrl + "sms/add_bl";

	/**
	 * 解除黑名单：用于将指定用户从黑名单中解除
	 * /sms/del_bl 
	 */
	public static final String blacklistDelUrl = baseUrl + "sms/del_bl";

	/**
	 * 接口功能：删除会话 接口地址：/sms/del
	 */
	public static final String smsDeleteUrl = baseUrl + "sms/del";

	/**
	 * 接口功能：清理会话 接口地址：/sms/clear
	 */
	public static final String smsClearUrl = baseUrl + "sms/clear";

	/**
	 * 接口功能：获取会话 接口地址：/sms/get
	 */
	public static final String smsGetUrl = baseUrl + "sms/get";

	/**
	 * 接口功能：批量已读 接口地址：/sms/read
	 */
	public static final String smsReadUrl = baseUrl + "sms/read";

	/**
	 * 接口功能：获取未读消息 接口地址：/sms/unread
	 */
	public static final String smsUnreadUrl = baseUrl + "sms/unread";

	/**
	 * 接口功能：礼物信息 接口地址：/user/persent
	 */
	public static final String persentUrl = baseUrl + "user/persent";

	/**
	 * 接口功能：礼物相关 接口地址：/sms/feed
	 */
	public static final String smsFeedUrl = baseUrl + "sms/feed";

	/**
	 * 接口功能：家长信息 接口地址：/user/get_parent_info
	 */
	public static final String parentInfoUrl = baseUrl + "user/get_parent_info";

	/**
	 * 接口功能：获取通知状态 接口地址：/sms/get_im_status
	 */
	public static final String imStatusGetUrl = baseUrl + "sms/get_im_status";

	/**
	 * 接口功能：设置通知状态 接口地址：/sms/set_im_status
	 */
	public static final String imStatusSetUrl = baseUrl + "sms/set_im_status";
}
