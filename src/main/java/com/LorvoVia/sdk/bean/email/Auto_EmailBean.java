/*
 * Carries one mail item, either built from a JSON object or filled field by field through setters.
 * It is Serializable so it can be put into an Intent extra for the detail page. The JSON
 * constructor reads only the sender, index, type, content, time, avatar and red-background fields.
 * receiverId, receiverName, isdel, isread and is_revier are left for the caller to set.
 */
package com.LorvoVia.sdk.bean.email;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 一封邮件(user_email表的一行)，以"email"传给邮件详情页。
 * email_type：0 系统邮件(有效期至end_time)，1 个人邮件，2 系统公告邮件。
 */
public class Auto_EmailBean implements Serializable {
	/**
	 * Fixed so that a serialized instance passed between screens still matches this class after
	 * unrelated edits.
	 */
	private static final long serialVersionUID = 1L;

	private String gameId;
	private String receiverId;
	private String receiverName;
	private String senderId;
	private String senderName;
	private String emailIndex;
	private String replyIndex;
	private int emailType;
	private String emailContent;
	private long sendTime;
	private String endTime;
	private int isdel;
	private int isread;
	private String avatarImg;
	private int is_revier;
	private String redbg_str;

	public Auto_EmailBean() {
	}

	/**
	 * Missing string keys give optString's empty string, not null, so the getters for the parsed
	 * fields never return null after this constructor.
	 */
	public Auto_EmailBean(JSONObject json) {
		gameId = json.optString("gameid");
		senderId = json.optString("sender_id");
		senderName = json.optString("sender_name");
		// Both indexes default to "0" when absent, so code comparing them as numbers still gets a
		// parsable value.
		emailIndex = json.optString("email_index", "0");
		replyIndex = json.optString("reply_index", "0");
		// A missing email_type counts as 1, a personal mail in the class comment's scheme, not as
		// a system mail with an end time.
		emailType = json.optInt("email_type", 1);
		emailContent = json.optString("email_content");
		// optLong yields 0 when send_time is absent or not a number.
		sendTime = json.optLong("send_time");
		endTime = json.optString("end_time");
		avatarImg = json.optString("avatarImg");
		// The JSON key is redbg_content while the field and accessors use redbg_str.
		redbg_str = json.optString("redbg_content");
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	/**
	 * The setter name differs in case from getReceiverName, so reflection-based mapping that pairs
	 * getters and setters by name will not match them.
	 */
	public void setReceivername(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getEmailIndex() {
		return emailIndex;
	}

	public void setEmailIndex(String emailIndex) {
		this.emailIndex = emailIndex;
	}

	public String getReplyIndex() {
		return replyIndex;
	}

	public void setReplyIndex(String replyIndex) {
		this.replyIndex = replyIndex;
	}

	public int getEmailType() {
		return emailType;
	}

	public void setEmailType(int emailType) {
		this.emailType = emailType;
	}

	public String getEmailContent() {
		return emailContent;
	}

	public void setEmailContent(String emailContent) {
		this.emailContent = emailContent;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public String getAvatarImg() {
		return avatarImg;
	}

	public void setAvatarImg(String avatarImg) {
		this.avatarImg = avatarImg;
	}

	public int getIs_revier() {
		return is_revier;
	}

	public void setIs_revier(int is_revier) {
		this.is_revier = is_revier;
	}

	public String getRedbg_str() {
		return redbg_str;
	}

	public void setRedbg_str(String redbg_str) {
		this.redbg_str = redbg_str;
	}
}
