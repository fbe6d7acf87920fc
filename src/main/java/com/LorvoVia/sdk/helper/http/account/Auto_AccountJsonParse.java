/*
 * Converts account responses into the one-slot result arrays used by Auto_AccountHttphelper. Each
 * method first calls Auto_JsonParseHelper.parseHead, which leaves an error bean in obj[0] on a
 * non-zero status. Only on success is the content object replaced with a typed result: a user, a
 * user item, a friend list or an integer flag. A JSONException in either step becomes the parse
 * error bean with id 102.
 */
package com.LorvoVia.sdk.helper.http.account;

import android.content.Context;

import com.LorvoVia.sdk.bean.friend.Auto_BeanFriend;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanSimpleUser;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;
import com.LorvoVia.sdk.utils.AUTODEBUG;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Auto_AccountJsonParse {

    private final static String tag = Auto_AccountJsonParse.class.getSimpleName();
	

/**
 * 登录或者注册请求
 * @param str
 * @return
 */
    public static Object[] loginParse(String str) {
        AUTODEBUG.v(tag,"parse json loginParse200:==>"+str);
        Object [] obj = new Object[1];
        try {
            boolean isSucceed = Auto_JsonParseHelper.parseHead(obj,str);
            if(isSucceed)
            {
                JSONObject json = (JSONObject)obj[0];
                Auto_BeanSimpleUser user = new Auto_BeanSimpleUser();

                // Without user_info the result is still an Auto_BeanSimpleUser, with no fields set
                // from the response.
                if(json.has("user_info")){
                    JSONObject userJson = json.getJSONObject("user_info");

                    user.setUserId(userJson.optString("usercode"));
                    user.setGender(userJson.optString("gender"));
                    // Text fields that may carry symbols pass through
                    // Auto_CharHelper.convertSymbol before storage.
                    user.setNickname(Auto_CharHelper.convertSymbol(userJson.optString("nickname")));
                    user.setHeadUrl(Auto_CharHelper.convertSymbol(userJson.optString("avatarImg")));
                    user.setSortKey(Auto_CharHelper.convertSymbol(userJson.optString("sort_key")));
                    user.setGamelevel(userJson.optString("game_level"));
                    // Missing keys default to "0" for the manage flag, popularity, signature and
                    // last online time, and to an empty string for the other optString reads.
                    user.setUserIsManage(userJson.optString("user_is_manage", "0"));
                    user.setPopularity(userJson.optString("pop", "0"));
                    user.setSignature(userJson.optString("signature", "0"));
                    user.setLastOnlineTime(userJson.optString("last_online_time", "0"));
                    user.setGameid(userJson.optString("gameId"));

                    // The gamevip value is what becomes the user's expand info.
                    String jsonString = userJson.optString("gamevip");
                    user.setExpandInfo(Auto_CharHelper.convertSymbol(jsonString));
                }

                // isRecommentGame is read from the content object itself, not from user_info.
                if ( json.has("isRecommentGame") ){
                    user.setIsRecommentGame(json.getString("isRecommentGame"));
                }
                obj[0] = user;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            obj[0] = Auto_JsonParseHelper.getParseJsonError();
        }
        return obj;
    }


    /**
     * 修改个人信息返回请求
     * @param str
     * @return
     */
    public static Object[] updateUserInfoParse(Context mContext, String str) {
        Object [] obj = new Object[1];
        try {
            boolean isSucceed = Auto_JsonParseHelper.parseHead(obj,str);
            if(isSucceed)
            {
                JSONObject json = (JSONObject)obj[0];

                // The item is cached here as well as by the caller. Without a non-null
                // user_update, obj[0] keeps the content object.
                if(null !=json && json.has("user_update")&&!json.isNull("user_update")){
                    json = json.getJSONObject("user_update");
                    Auto_BeanUserInfoOneItem mBeanUserInfoOneItem = new Auto_BeanUserInfoOneItem(json);
                    Auto_CacheUserInfoListHelper.getInstance().updateUserInfo(mContext,mBeanUserInfoOneItem);
                    obj[0] = mBeanUserInfoOneItem;
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            obj[0] = Auto_JsonParseHelper.getParseJsonError();

        }
        return obj;
    }
    
    /**
     * 好友列表
     */
    public static Object[] friendsParse(String str,int cmd) {
        Object [] obj = new Object[1];
        try {
            boolean isSucceed = Auto_JsonParseHelper.parseHead(obj,str);
            if(isSucceed)
            {
                JSONObject json = (JSONObject)obj[0];
                List<Auto_BeanFriend> friends = new ArrayList<Auto_BeanFriend>();
                JSONArray array = null;
                // total controls whether the list is read. When total is zero, negative or absent
                // the list stays empty even if friend_lists has entries; for example total 0 with
                // two entries yields an empty list.
                int num = json.optInt("total");
                if(num>0){
					if(json.has("friend_lists")){
						array=json.getJSONArray("friend_lists");
					}
                    
                    if(null!=array){
                    	for (int i = 0; i <array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							Auto_BeanFriend friend = new Auto_BeanFriend(item);
							
							AUTODEBUG.d("AccountJsonParse", friend.toString());
							friends.add(friend);
						}
                    }
                }
                obj[0] = friends;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            obj[0] = Auto_JsonParseHelper.getParseJsonError();
        }
        return obj;
    }
    
    public static Object[] operationFriendsParse(String str) {
        Object [] obj = new Object[1];
        try {
            boolean isSucceed = Auto_JsonParseHelper.parseHead(obj,str);
            if(isSucceed)
            {
                JSONObject json = (JSONObject)obj[0];
                  // attention_flag is stored as an Integer, and 0 when the key is absent.
                  obj[0] = json.optInt("attention_flag");            
                }
        }catch (JSONException e1) {
            e1.printStackTrace();
            obj[0] = Auto_JsonParseHelper.getParseJsonError();
        }
        return obj;
    }
    
}
