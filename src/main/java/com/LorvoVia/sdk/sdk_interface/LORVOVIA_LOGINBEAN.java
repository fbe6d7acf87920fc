/*
 * Holds the user fields a game supplies and turns them into a JSON object string.
 */
package com.LorvoVia.sdk.sdk_interface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏传给SDK的用户参数，登录时以json发给服务器("userinfo")
 */
public class LORVOVIA_LOGINBEAN {
	public String nickName;
	public String headUrl;
	public String gender;
	public String gamelevel;
	public String exparams;

	/** 只写入不为null的字段 */
	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("nickName", nickName);
			json.putOpt("headUrl", headUrl);
			json.putOpt("gender", gender);
			json.putOpt("gamelevel", gamelevel);
			json.putOpt("exparams", exparams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
