/*
 * Holds one discussion group as a plain mutable record of string fields and two int counters,
 * filled through setters by Auto_GroupJsonParse. Only group_id, group_name and sortKey have
 * getters here, so every other field is written but never read back in this class.
 * Auto_DiscussionFragment shows the name in the group list and as the title, and uses the id to
 * load that group's topics from the message table.
 */
package com.LorvoVia.sdk.bean.discussion;

/**
 * 讨论组列表中的一个群(Auto_GroupJsonParse解析)
 */
public class Auto_c_group_bean {
	private String group_id;
	private String group_adate_create;
	private String group_current_total_number;
	private String group_name;
	private String group_url_for_icon;
	private String group_adate;
	private String group_flag;
	private String group_permission;
	private String group_description;
	private String group_join_status;
	private String subscriptUrl;
	private String group_special_flag;
	private String shutupStatus;
	private String shutupText;
	/**
	 * Read back through getSortKey; like every string field here, it stays null until its setter
	 * is called.
	 */
	private String sortKey;
	private String group_msg_new;
	/**
	 * Unlike the string fields, these two ints default to 0 when their setters are never called.
	 */
	private int group_vote_cur_score;
	private int toadyConversations;

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	/**
	 * The id is the receive id of a group's topic rows in the message table, so it selects which
	 * stored topics belong to this group.
	 */
	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_adate_create(String group_adate_create) {
		this.group_adate_create = group_adate_create;
	}

	public void setGroup_current_total_number(String group_current_total_number) {
		this.group_current_total_number = group_current_total_number;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	/**
	 * Used both as the list row text and as the title when the group's topics are shown.
	 */
	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_url_for_icon(String group_url_for_icon) {
		this.group_url_for_icon = group_url_for_icon;
	}

	public void setGroup_adate(String group_adate) {
		this.group_adate = group_adate;
	}

	public void setGroup_flag(String group_flag) {
		this.group_flag = group_flag;
	}

	public void setGroup_permission(String group_permission) {
		this.group_permission = group_permission;
	}

	public void setGroup_description(String group_description) {
		this.group_description = group_description;
	}

	public void setGroup_join_status(String group_join_status) {
		this.group_join_status = group_join_status;
	}

	public void setSubscriptUrl(String subscriptUrl) {
		this.subscriptUrl = subscriptUrl;
	}

	public void setGroup_special_flag(String group_special_flag) {
		this.group_special_flag = group_special_flag;
	}

	public void setShutupStatus(String shutupStatus) {
		this.shutupStatus = shutupStatus;
	}

	public void setShutupText(String shutupText) {
		this.shutupText = shutupText;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setGroup_msg_new(String group_msg_new) {
		this.group_msg_new = group_msg_new;
	}

	public void setGroup_vote_cur_score(int group_vote_cur_score) {
		this.group_vote_cur_score = group_vote_cur_score;
	}

	public void setToadyConversations(int toadyConversations) {
		this.toadyConversations = toadyConversations;
	}
}
