/*
 * Holds one discussion message with plain getters and setters. The raw content JSON in message and
 * the parsed mMessageContent are separate fields, and setting one does not change the other. Code
 * that edits the parsed content must therefore write the JSON back itself. The send state takes
 * one of the SEND_STATE constants, and the item also carries whether the current user has liked
 * it.
 */
package com.LorvoVia.sdk.bean.discussion;

/**
 * message表中的一条讨论消息；Message为消息内容的json，mMessageContent为其解析结果
 */
public class Auto_MessageItem {
	/** 发送状态：发送中 */
	public static final int SEND_STATE_SENDING = 0;
	/** 发送状态：失败 */
	public static final int SEND_STATE_FAILED = 1;
	/** 发送状态：已发送 */
	public static final int SEND_STATE_OK = 2;

	/**
	 * Database row id; it is the key used when the stored message is updated.
	 */
	private int id;
	private String user_send_id;
	private String user_receive_id;
	private String message;
	private String message_session_uuid;
	private String message_type;
	private String message_sn_ex;
	private String message_md5_ex;
	private long idx_ex;
	/**
	 * Defaults to 0, which is SEND_STATE_SENDING, until it is set.
	 */
	private int sendState;
	/**
	 * Defaults to "0" unless it is set.
	 */
	private String topicMsgType = "0";
	/**
	 * Whether the current user has liked this message; false by default.
	 */
	private boolean m_me_had_goo_bl;
	private Auto_MessageContent mMessageContent;
	/** 附件上传的次数 */
	public int upload_file_times = 0;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUser_send_id() {
		return user_send_id;
	}

	public void setUser_send_id(String user_send_id) {
		this.user_send_id = user_send_id;
	}

	public String getUser_receive_id() {
		return user_receive_id;
	}

	public void setUser_receive_id(String user_receive_id) {
		this.user_receive_id = user_receive_id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage_session_uuid() {
		return message_session_uuid;
	}

	public void setMessage_session_uuid(String message_session_uuid) {
		this.message_session_uuid = message_session_uuid;
	}

	public String getMessage_type() {
		return message_type;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public String getMessage_sn_ex() {
		return message_sn_ex;
	}

	public void setMessage_sn_ex(String message_sn_ex) {
		this.message_sn_ex = message_sn_ex;
	}

	public String getMessage_md5_ex() {
		return message_md5_ex;
	}

	public void setMessage_md5_ex(String message_md5_ex) {
		this.message_md5_ex = message_md5_ex;
	}

	public long getIdx_ex() {
		return idx_ex;
	}

	public void setIdx_ex(long idx_ex) {
		this.idx_ex = idx_ex;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public String getTopicMsgType() {
		return topicMsgType;
	}

	public void setTopicMsgType(String topicMsgType) {
		this.topicMsgType = topicMsgType;
	}

	public boolean getM_me_had_goo_bl() {
		return m_me_had_goo_bl;
	}

	public void setM_me_had_goo_bl(boolean m_me_had_goo_bl) {
		this.m_me_had_goo_bl = m_me_had_goo_bl;
	}

	public Auto_MessageContent getmMessageContent() {
		return mMessageContent;
	}

	public void setmMessageContent(Auto_MessageContent mMessageContent) {
		this.mMessageContent = mMessageContent;
	}
}
