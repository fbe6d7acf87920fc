/*
 * Plain serializable record for one message. It holds the message, sender and target ids, the
 * sender's nickname and avatar, the content, the creation time, a read status and two conversation
 * keys. It has no logic beyond accessors, and the nested Contact class and the status constants
 * give callers shared key names and values.
 */
package com.LorvoVia.sdk.bean.notify;

import java.io.Serializable;

/**
 * 消息类
 */
public class Auto_NotifyBean implements Serializable {
	/**
	 * Fixed, so instances serialized before a compatible field change can still be read back.
	 */
	private static final long serialVersionUID = -3133479108151604048L;

	/**
	 * Holds key-name constants only; nothing in this class reads them.
	 */
	public static class Contact {
		// 未读好友验证消息个数
		public static final String UN_READ_NUM_FRIEND = "addFriendNum";
		// 未读群验证消息个数
		public static final String UN_READ_NUM_GROUP = "unReadMember";
		// 头像
		public static final String HEAD_URL = "headUrl";
	}

	public static final int STATUS_READ = 0; // 已读
	public static final int STATUS_UN_READ = 1; // 未读
	public static final int STATUS_ALL = 2; // 已读&未读

	private String notifyId; // 消息id

	private String notifyType; // 消息类型
	private String notifyIdx;

	private String sendUserId; // 发送人id
	private String notifyUserId; // 消息目标用户id

	private String nickName; // 发送人昵称
	private String headUrl; // 发送人头像
	private String notifyContent; // 消息内容
	private String notifyTime; // 消息创建时间
	/**
	 * Defaults to 0, the value of STATUS_READ, until it is set.
	 */
	private int notifyStatus; // 消息状态

	private String conversationMainSN;
	private String conversationGroupId;

	public String getNotifyTime() {
		return notifyTime;
	}

	public void setNotifyTime(String notifyTime) {
		this.notifyTime = notifyTime;
	}

	public String getSendUserId() {
		return sendUserId;
	}

	public void setSendUserId(String userId) {
		this.sendUserId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;

	}

	public String getNotifyUserId() {
		return notifyUserId;
	}

	public void setNotifyUserId(String notifyUserId) {
		this.notifyUserId = notifyUserId;
	}

	public String getNotifyContent() {
		return notifyContent;
	}

	public void setNotifyContent(String notifyContent) {
		this.notifyContent = notifyContent;
	}

	public String getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}

	public int getNotifyStatus() {
		return notifyStatus;
	}

	public void setNotifyStatus(int notifyStatus) {
		this.notifyStatus = notifyStatus;
	}

	public String getNotifyIdx() {
		return notifyIdx;
	}

	public void setNotifyIdx(String order) {
		this.notifyIdx = order;
	}

	/**
	 * Returns Object's default form, the class name and hash code, not any field values.
	 */
	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * Returns an empty string here; the method is not final, so a subclass can supply the text.
	 */
	public String getContentText() {//通知消息项中主消息内容
		return "";
	}

	public String getTickerText() {//通知栏中通知条消息内容
		return "";
	}


	public String getConversationMainSN() {
		return conversationMainSN;
	}

	public void setConversationMainSN(String conversationMainSN) {
		this.conversationMainSN = conversationMainSN;
	}

	public String getConversationGroupId() {
		return conversationGroupId;
	}

	public void setConversationGroupId(String conversationGroupId) {
		this.conversationGroupId = conversationGroupId;
	}

}
