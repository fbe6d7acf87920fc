/*
 * Serializable summary of one user, held as strings, with a stored fallback for the avatar and a
 * converter to the fuller Auto_BeanUserInfoOneItem. The converter copies most fields but not
 * isRecommentGame, and it routes the sort key through the item's setter, which normalizes it.
 */
package com.LorvoVia.sdk.bean.userinfo;

import java.io.Serializable;

public class Auto_BeanSimpleUser implements Serializable {
  private static final long serialVersionUID = 1L;
  private String userId;
  private String gender;

  private String nickname;
  private String headUrl;
  private String gameid;

  private String sortKey;

  /**
   * Null until set (the login answer sets it, "0" when absent); the user kept in preferences has
   * none, so merging it into the user cache keeps the cached flag.
   */
  private String userIsManage;

  private String expandInfo;
  private String lastOnlineTime;

  private String signature;

  private String popularity; // 人气值

  private String gamelevel; // 段位等级

  /**
   * Starts as an empty string, so the getter returns "" rather than null until it is set.
   */
  private String isRecommentGame = "";
  
  public String getIsRecommentGame() {
		return isRecommentGame;
	}

	public void setIsRecommentGame(String isRecommentGame) {
		this.isRecommentGame = isRecommentGame;
	}

    public String getLastOnlineTime() {
		return lastOnlineTime;
	}

	public void setLastOnlineTime(String lastOnlineTime) {
		this.lastOnlineTime = lastOnlineTime;
	}

	public String getSortKey() {
    return sortKey;
  }

  public void setSortKey(String tsortKey) {
    this.sortKey = tsortKey;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String tuserId) {
    this.userId = tuserId;
  }

  public String getNickname() {
    return nickname;
  }

  public void setNickname(String tnickname) {
    this.nickname = tnickname;
  }

  /**
   * Writes the fallback back into the field on first call, so a blank or whitespace-only value is
   * replaced for good and toString shows it afterwards.
   */
  public String getHeadUrl() {
    if (headUrl == null || headUrl.trim().length() == 0) {
      headUrl = "head_default.png";
    }
    return headUrl;
  }

  public void setHeadUrl(String theadUrl) {
    this.headUrl = theadUrl;
  }

  public String getGender() {
    return gender;
  }

  public void setGender(String tgender) {
    this.gender = tgender;
  }

  public String getUserIsManage() {
    return userIsManage;
  }

  public void setUserIsManage(String tuserIsManage) {
    this.userIsManage = tuserIsManage;
  }

  public String getExpandInfo() {
    return expandInfo;
  }

  public void setExpandInfo(String texpandInfo) {
    this.expandInfo = texpandInfo;
  }

  public String getGameid() {
    return gameid;
  }

  public void setGameid(String gameid) {
    this.gameid = gameid;
  }

  public void setGamelevel(String tgamelevel) {
    this.gamelevel = tgamelevel;
  }

  public String getGamelevel() {
    return this.gamelevel;
  }


  public String getSignature() {
    return signature;
  }

  public void setSignature(String tsignature) {
    this.signature = tsignature;
  }

  public String getPopularity() {
    return popularity;
  }

  public void setPopularity(String tpopularity) {
    this.popularity = tpopularity;
  }

  /**
   * Fixed value; no field backs it.
   */
  public String getCpId() {
    return "unknown";
  }

  /**
   * Passes the raw headUrl field, not the getter, so a blank avatar stays blank in the item until
   * the item's own getter substitutes the default. The sort key goes through the item's
   * setSortKey: "b" becomes "B", and a key that Auto_CharHelper.isLetter rejects becomes "#". Null
   * fields are copied as null, which the item's update then treats as absent.
   */
  public Auto_BeanUserInfoOneItem toUserInfoOneItem() {
    Auto_BeanUserInfoOneItem oi = new Auto_BeanUserInfoOneItem();
    oi.setUserid(this.userId);
    oi.setNickname(nickname);
    oi.setPicforuseravatar(headUrl);
    oi.setGender(this.gender);
    oi.setGameId(this.gameid);
    oi.setExpandInfo(this.expandInfo);
    oi.setSortKey(sortKey);
    oi.setUserIsManage(this.userIsManage);
    oi.setSignature(this.signature);
    oi.setPopularity(this.popularity);
    oi.setLastOnlineTime(this.lastOnlineTime);
    oi.setGamelevel(this.gamelevel);
    return oi;

  }

  /**
   * Prints headUrl straight from the field, so it shows null or blank until getHeadUrl has run.
   */
  @Override
  public String toString() {
    return "Auto_BeanSimpleUser [userId=" + userId + ", gender=" + gender
      + ", nickname=" + nickname + ", headUrl=" + headUrl + ", gameid="
      + gameid + ", sortKey=" + sortKey + ", userIsManage="
      + userIsManage + ", expandInfo=" + expandInfo
      + ", lastOnlineTime=" + lastOnlineTime + ", signature=" + signature
      + ", popularity=" + popularity + ", gamelevel=" + gamelevel + "]";
  }
}
