package com.mirotec.client.network.model;

/**
 * 
 * 消息信息类
 * 
 */
public class MessageInfo extends TaggedRequest {

	private int id;
	private int type;
	private int status;
	private String name;
	private String desc;
	private String content;

	/**
	 * Value holder whose fields are set only here. There are no setters, so an instance keeps
	 * these values for its whole life.
	 */
	public MessageInfo(String tag, int id, int type, int status, String name, String desc, String content) {
		super(tag);
		this.id = id;
		this.type = type;
		this.status = status;
		this.name = name;
		this.desc = desc;
		this.content = content;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

}
