/*
 * Reads and writes the logged-in user's profile and related SDK settings in preferences through
 * Auto_PreferencesUtils. Login flags are kept under two separate keys. Game id and game visibility
 * are cached in static fields. saveLoginSuccess stores a whole Auto_BeanSimpleUser, and getUser
 * rebuilds one from the stored keys. getGameId falls back from the in-memory id to the stored one
 * and then to a built-in default.
 */
package com.LorvoVia.sdk.helper;

import android.content.Context;
import android.text.TextUtils;

import com.LorvoVia.sdk.bean.userinfo.Auto_BeanSimpleUser;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 用户信息工具类
 *
 */
public class Auto_UserHelper {


	/**
	 * "0" means no game id has been set in this process, so getGameId then consults preferences.
	 */
	private static String GAME_ID = "0";

	//此游戏是否可见
	private static boolean game_is_visible = false; 

	/**
	 * Returns "0" when the context is null, when the login flag is not "ok", or when the stored id
	 * is empty or the literal text "null".
	 */
	public static String getUserid(Context mContext) {
		String user_id = "0";
		if (mContext != null) {
			String str_ok = Auto_PreferencesUtils.getStringValue(mContext, 
					"loging_success_flag", "");
			// The "ok" value is written by saveLoginSuccess.
			if ("ok".equals(str_ok)) {
				user_id = Auto_PreferencesUtils.getStringValue(mContext, 
						"user_id", "");
			} else {
				user_id = "0";
			}
		}
		if (user_id == null || user_id.length() < 0 || user_id.equals("null") || user_id.equals("")) {
			user_id = "0";
		}
		return user_id;
	}

	/**
	 * This checks the string flag "loging_success_flag", while isLogin reads the separate boolean
	 * "is_login". setIsLogin can change only the boolean key, so the two checks can disagree.
	 */
	public static boolean is_login_ok(Context context) {
		String str_ok = Auto_PreferencesUtils.getStringValue(context, "loging_success_flag", "");
		boolean is_flag = false;
		if ("ok".equals(str_ok)) {
			is_flag = true;
		}
		return is_flag;
	}

	/**
	 * The user must be non-null, since every field is read from it. Each value is stored under a
	 * fixed key that getUser and the single-field getters read back.
	 */
	public static void saveLoginSuccess(Context mContext, Auto_BeanSimpleUser user) {
		Auto_PreferencesUtils.setBoolean(mContext, "is_login", true);
		Auto_PreferencesUtils.setString(mContext, "loging_success_flag", "ok");
		// 当前用户是否有未读消息
		Auto_PreferencesUtils.setString(mContext, "is_message_need_show_type", 
				user.getUserId() + "ok" + "0");
		Auto_PreferencesUtils.setString(mContext, "user_id", user.getUserId());
		Auto_PreferencesUtils.setString(mContext, "user_nickname", user.getNickname());
		Auto_PreferencesUtils.setString(mContext, "signature", user.getSignature());
		Auto_PreferencesUtils.setString(mContext, "user_gender", user.getGender());
		Auto_PreferencesUtils.setString(mContext, "user_avatar", user.getHeadUrl());
		Auto_PreferencesUtils.setString(mContext, "sort_key", user.getSortKey());

		Auto_PreferencesUtils.setString(mContext, "ex_info", user.getExpandInfo());
		Auto_PreferencesUtils.setString(mContext, "popularity", user.getPopularity());
		Auto_PreferencesUtils.setString(mContext, "game_level", user.getGamelevel());

		// Visibility changes only when the field is non-empty: "0" hides the game and any other
		// value shows it. It is held in memory only, so getUser reports "0" after a restart until
		// this is set again.
		if(!TextUtils.isEmpty(user.getIsRecommentGame())){
			Auto_UserHelper.setGameVisible("0".equals(user.getIsRecommentGame())?false:true);
		}

	}

	/**
	 * Missing keys fall back to "", except gender, popularity and game level, which fall back to
	 * "0". The game id goes through the getGameId fallbacks.
	 */
	public static Auto_BeanSimpleUser getUser(Context mContext) {
		Auto_BeanSimpleUser user = new Auto_BeanSimpleUser();
		user.setUserId(Auto_PreferencesUtils.getStringValue(mContext, "user_id", ""));
		user.setNickname(Auto_PreferencesUtils.getStringValue(mContext, "user_nickname", ""));
		user.setSignature(Auto_PreferencesUtils.getStringValue(mContext, "signature", ""));
		user.setGender(Auto_PreferencesUtils.getStringValue(mContext, "user_gender", "0"));
		user.setHeadUrl(Auto_PreferencesUtils.getStringValue(mContext, "user_avatar", ""));
		user.setSortKey(Auto_PreferencesUtils.getStringValue(mContext, "sort_key", ""));

		user.setExpandInfo(Auto_PreferencesUtils.getStringValue(mContext, "ex_info", ""));
		user.setGameid(getGameId(mContext));
		user.setPopularity(Auto_PreferencesUtils.getStringValue(mContext, "popularity", "0"));
		user.setGamelevel(Auto_PreferencesUtils.getStringValue(mContext, "game_level", "0"));

		user.setIsRecommentGame(getGameVisible() ? "1" : "0");
		return user;
	}

	public static String getExpandInfo(Context context) {
		String info = Auto_PreferencesUtils.getStringValue(context, "ex_info", "");
		return info;
	}

	//获取扩展信息的第一个信息
	public static String getExpandInfoFrist(Context context) {
		String frist = "";
		String info = Auto_PreferencesUtils.getStringValue(context, "ex_info", "");
		try {
			if(!TextUtils.isEmpty(info)){
				// ex_info is expected to be a JSON array of objects. An empty array or malformed
				// text throws JSONException, and the method then returns "". optString also yields
				// "" when "value" is absent.
				frist = new JSONArray(info).getJSONObject(0).optString("value");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return frist;
	}

	/**
	 * Held only in memory, so it resets to true on each process start.
	 */
	private static boolean use_inner_account = true; // 默认是使用内部账号

	public static boolean getUse_inner_account(Context context) {
		return use_inner_account;
	}

	public static void setUse_inner_account(Context context, boolean tuse_inner_account) {
		if (context != null) {
			use_inner_account = tuse_inner_account;
		}
	}
	
	public static String getLoginToken(Context context) {
		String TOKEN = Auto_PreferencesUtils.getStringValue(context, "LOGIN_TOKEN", "");
		return TOKEN;
	}


	/**
	 * A non-"0" cached id is returned directly. Otherwise the stored "game_id" is used; if that is
	 * empty or "0", the result becomes "1033". For example, stored "77" returns "77".
	 */
	public static String getGameId(Context context) {
		String gameId = GAME_ID;
		if(gameId.equals("0")){
			gameId = Auto_PreferencesUtils.getStringValue(context,
					"game_id", "0");
		}
		if(TextUtils.isEmpty(gameId) || gameId.equals("0")){
			gameId = "1033";
		}
		AUTODEBUG.d("Auto_UserHelper", "gameId = "+gameId);
		return gameId;
	}

	/**
	 * Updates the cache and preferences together; a null context leaves both unchanged.
	 */
	public static void setGameId(Context context,String gameId) {
		if(context != null){
			GAME_ID = gameId;
			Auto_PreferencesUtils.setString(context,
					"game_id", GAME_ID);
		}
	}

	public static void setGameVisible(boolean game_contrl){
		game_is_visible = game_contrl;
	}
	public static boolean getGameVisible(){
		return game_is_visible;
	}

	
	
	public static String getGender(Context context) {
		return Auto_PreferencesUtils.getStringValue(context, "user_gender", "0");
	}


	public static boolean isLogin(Context context) {
		boolean isLogin = Auto_PreferencesUtils.getBooleanValue(context, "is_login", false);
		return isLogin;
	}

	public static void setIsLogin(Context context, boolean flag) {
		if (context != null) {
			Auto_PreferencesUtils.setBoolean(context, "is_login", flag);
		}
	}

	public static String getHeadUrl(Context context) {
		return Auto_PreferencesUtils.getStringValue(context, "user_avatar", "");
	}

	public static String getNickname(Context context) {
		return Auto_PreferencesUtils.getStringValue(context, "user_nickname", "");
	}

	/**
	 * Returns a two-element array of host and port, using the given values when nothing is stored.
	 */
	public static String[] getHost(Context context,String host,String port) {
		String hosts [] = new String[2];
		hosts[0] = Auto_PreferencesUtils.getStringValue(context, "host", host);
		hosts[1] =	Auto_PreferencesUtils.getStringValue(context, "port", port);
		return hosts;
	}

	public static void setHost(Context context,String host,String port) {
		Auto_PreferencesUtils.setString(context, "host",host);
		Auto_PreferencesUtils.setString(context, "port",port);
	}

	/**
	 * Only this setter ignores a null context; the other enable setters pass it straight to
	 * preferences.
	 */
	public synchronized static void setNicknameEnable(Context context, boolean enable) {
		if (context != null) {
			Auto_PreferencesUtils.setBoolean(context, "nickname_enable", enable);
		}
	}

	public synchronized static boolean isNicknameEnable(Context context) {
		return Auto_PreferencesUtils.getBooleanValue(context, "nickname_enable", false);
	}

	public synchronized static void setHeadUrlEnable(Context context, boolean enable) {
		Auto_PreferencesUtils.setBoolean(context, "head_url_enable", enable);
	}

	public synchronized static boolean isHeadUrlEnable(Context context) {
		return Auto_PreferencesUtils.getBooleanValue(context, "head_url_enable", false);
	}

	public synchronized static void setGenderEnable(Context context, boolean enable) {
		Auto_PreferencesUtils.setBoolean(context, "gender_enable", enable);
	}

	public synchronized static boolean isGenderEnable(Context context) {
		return Auto_PreferencesUtils.getBooleanValue(context, "gender_enable", false);
	}
	public synchronized static void setUserHeadUrl(Context context, String HeadUrl) {
		Auto_PreferencesUtils.setString(context, "user_avatar", HeadUrl);
	}

}
