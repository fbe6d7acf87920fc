/*
 * Extends the user-info item with the signed-in user's relation to that user and an index letter
 * for contact lists. The JSON constructor lets the parent parse the user fields, then reads
 * "relation". getAlpha turns the inherited sort key into the letter that groups rows under an
 * alphabet index.
 */
package com.LorvoVia.sdk.bean.friend;

import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.helper.Auto_CharHelper;

import org.json.JSONObject;

/**
 * 好友或搜索到的用户：用户信息加上与当前用户的关系
 */
public class Auto_BeanFriend extends Auto_BeanUserInfoOneItem {
	private static final long serialVersionUID = 1L;

	/** 与当前用户的关系，user_friend表的relation_flag，默认3 */
	private int relationFlag = 3;

	public Auto_BeanFriend() {
	}

	public Auto_BeanFriend(JSONObject json) {
		super(json);
		relationFlag = json.optInt("relation", relationFlag);
	}

	public int getRelationFlag() {
		return relationFlag;
	}

	public void setRelationFlag(int relationFlag) {
		this.relationFlag = relationFlag;
	}

	/** 通讯录索引的字母：排序键的首字母，不是字母时为"#" */
	public String getAlpha() {
		// For a sort key "zhang", isLetter accepts it and the first character is upper-cased to
		// "Z"; a key such as "1abc" that fails the check goes under "#".
		String key = getSortKey();
		if (Auto_CharHelper.isLetter(key)) {
			return key.substring(0, 1).toUpperCase();
		}
		return "#";
	}

}
