/*
 * Carries one notice, either parsed from a JSON object or filled by setters, and is passed whole
 * to the detail page as a Serializable extra. The JSON constructor reads id, title, content,
 * image, head icon, update time and the delete flag. isRead is never parsed, so it stays 0 (read,
 * by the class comment's scheme) until setisRead is called.
 */
package com.LorvoVia.sdk.bean.notice;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 一条公告(user_notice表的一行)，以"notice"传给公告详情页。
 * isRead：1 未读，0 已读；isDelete：1 保留显示，0 删除。
 */
public class Auto_NoticeBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String gameId;
	private String noticeID;
	private String noticeTitle;
	private String noticeContent;
	private String noticeImageUrl;
	private String noticeHeadIcon;
	private String noticeUpdateTime;
	private int isRead;
	private int isDelete;

	public Auto_NoticeBean() {
	}

	/**
	 * Absent string keys become empty strings through optString, never null.
	 */
	public Auto_NoticeBean(JSONObject json) {
		gameId = json.optString("gameid");
		noticeID = json.optString("noticeId");
		noticeTitle = json.optString("title");
		noticeContent = json.optString("content");
		noticeImageUrl = json.optString("imageUrl");
		noticeHeadIcon = json.optString("headIcon");
		noticeUpdateTime = json.optString("updateTime");
		// A missing isDelete counts as 1, which keeps the notice shown.
		isDelete = json.optInt("isDelete", 1);
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getNoticeID() {
		return noticeID;
	}

	public void setNoticeID(String noticeID) {
		this.noticeID = noticeID;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public String getNoticeContent() {
		return noticeContent;
	}

	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}

	/**
	 * The getter name is spelled getNoticeIamgeUrl while its setter is setNoticeImageUrl, so
	 * callers must use these exact names.
	 */
	public String getNoticeIamgeUrl() {
		return noticeImageUrl;
	}

	public void setNoticeImageUrl(String noticeImageUrl) {
		this.noticeImageUrl = noticeImageUrl;
	}

	public String getNoticeHeadIcon() {
		return noticeHeadIcon;
	}

	public void setNoticeHeadIcon(String noticeHeadIcon) {
		this.noticeHeadIcon = noticeHeadIcon;
	}

	public String getNoticeUpdateTime() {
		return noticeUpdateTime;
	}

	/**
	 * The setter is spelled setNoticeUptateTime; the field it writes is the one
	 * getNoticeUpdateTime returns.
	 */
	public void setNoticeUptateTime(String noticeUpdateTime) {
		this.noticeUpdateTime = noticeUpdateTime;
	}

	public int getisRead() {
		return isRead;
	}

	public void setisRead(int isRead) {
		this.isRead = isRead;
	}

	/**
	 * isDelete has no setter, so after construction it only comes from JSON or its default of 1.
	 */
	public int getisDelete() {
		return isDelete;
	}
}
