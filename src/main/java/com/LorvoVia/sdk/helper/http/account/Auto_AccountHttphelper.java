/*
 * Builds account, profile and friend requests as parameter maps keyed by an mid value. It posts
 * them to the server URL through Auto_HttpClientEx and hands the parsed results to an
 * Auto_IAsyncCallback. loginLORVOVIA records the login bean, chooses inner or external account,
 * stores the game id and that flag in Auto_UserHelper, then calls loginOrRegister. On success
 * loginOrRegister saves the user through Auto_UserHelper, the user-info database and the cache,
 * then replaces obj[0] with an Auto_BeanUserInfoOneItem. The profile and friend requests read the
 * user id, game id and account flag stored by login.
 */
package com.LorvoVia.sdk.helper.http.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.bean.login.Auto_LoginBean;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanSimpleUser;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.callback.Auto_HttpSimpleAsyncCallback;
import com.LorvoVia.sdk.callback.Auto_IAsyncCallback;
import com.LorvoVia.sdk.callback.Auto_IHttpClientPost;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_login;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_user_info;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_StringFilterHelper;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;
import com.LorvoVia.sdk.sdk_interface.AUTOTHINKLOGIN_CB;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA_INTERFACE;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA_LOGINBEAN;
import com.LorvoVia.sdk.service.Auto_DiscussionService;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;

import java.util.HashMap;

public class Auto_AccountHttphelper {
	private static final String Tag = Auto_AccountHttphelper.class.getSimpleName();
	
	/**
	 * A null loginBean selects the inner account and sends no userinfo JSON; otherwise the bean's
	 * JSON is sent. The bean is stored on LORVOVIA_INTERFACE even when null, replacing any earlier
	 * one.
	 */
	public final static void loginLORVOVIA(final Context  context, final String game_id, final LORVOVIA_LOGINBEAN loginBean, final AUTOTHINKLOGIN_CB callback) {
		LORVOVIA_INTERFACE.loginBean=loginBean;
		boolean use_inner_account = (null == loginBean) ? true : false;
		String login_param_str = null;
		if (use_inner_account == false) {
			login_param_str = loginBean.toJsonString();
		}
		login(context, game_id, use_inner_account, login_param_str, callback);
	}
	
	/**
	 * Every branch reports success or failure to callback when it is non-null, otherwise to the
	 * LORVOVIA_INTERFACE singleton.
	 */
	private final static void login(final Context  context, final String game_id, final boolean use_inner_account, final String login_param_str, final AUTOTHINKLOGIN_CB callback) {
        if (null == context) {
            AUTODEBUG.e(Tag, "login LORVOVIA fail, param context is null");
            System.out.println("login LORVOVIA fail, param context is null");
            if (null != callback) {
				callback.onLoginFailed();
			}else{
				LORVOVIA_INTERFACE.getInstance().onLoginLORVOVIAFail();
			}
            return;
        }
        
        AUTODEBUG.d("dp", "w x h = " + Auto_PhoneHelper.getScreenWidth(context) + "x" + Auto_PhoneHelper.getScreenHeight(context)+ "pix");
        AUTODEBUG.d("dp", "1dp = " + Auto_PhoneHelper.screenDpToPx(context, 1.0F)+ "pix");
		AUTODEBUG.d("density","density = "+Auto_PhoneHelper.getDensityDpi(context));
		
		// A failed network check returns before any state is written, so the stored game id and
		// account flag keep their previous values.
		if (!Auto_PhoneHelper.checkNetworkAndPrompts(context)) {
			if (null != callback) {
                AUTODEBUG.e(Tag, "login LORVOVIA fail, NETWORK is not ok");
                System.out.println("login LORVOVIA fail, NETWORK is not ok");
                callback.onLoginFailed();
			}else{
				LORVOVIA_INTERFACE.getInstance().onLoginLORVOVIAFail();
			}
			return;
		}
		
		// The device id is what loginOrRegister posts under the MAC key.
		String IMEI = Auto_PhoneHelper.getDeviceId(context);
		AUTODEBUG.e(Tag, "login LORVOVIA,IMEI = "+IMEI);
		
		// The game id is stored first and read back for the request, so the value posted is
		// whatever Auto_UserHelper returns after saving.
		Auto_UserHelper.setGameId(context, game_id);
		Auto_UserHelper.setUse_inner_account(context, use_inner_account);
        // The overrides call super first, then route the result to the SDK-level callback.
        loginOrRegister(context, Auto_UserHelper.getGameId(context), IMEI, use_inner_account, login_param_str, new Auto_HttpSimpleAsyncCallback(context,false){
			@Override
			public void onSuccess(Object[] obj) {
				super.onSuccess(obj);
				// Set whenever onSuccess runs, even if obj[0] then turns out not to be a user
				// item.
				Auto_PreferencesUtils.setBoolean(context, "socket_reconnectable", true);
				// In the flow shown, loginOrRegister passes onSuccess only an
				// Auto_BeanUserInfoOneItem; any other value is still reported as a failed login.
				if (obj[0] instanceof Auto_BeanUserInfoOneItem) {
					Auto_BeanUserInfoOneItem mUserInfo = (Auto_BeanUserInfoOneItem) obj[0];
					// A successful login starts Auto_DiscussionService before the result is
					// reported.
					Intent discussion_intent = new Intent(context, Auto_DiscussionService.class);
					context.startService(discussion_intent);
					if (null != callback) {
						callback.onLoginSucceed(mUserInfo.userOneBeanToJsonStr());
					}else{
						LORVOVIA_INTERFACE.getInstance().onLoginLORVOVIASucceed(mUserInfo.userOneBeanToJsonStr());
					}
				} else {
					if (null != callback) {
						callback.onLoginFailed();
					}else{
						LORVOVIA_INTERFACE.getInstance().onLoginLORVOVIAFail();
					}
				}
			}
			
			@Override
			public void onFailure(Object[] obj) {
				super.onFailure(obj);
				// obj[0] is cast to Auto_BeanHttpError, which the parser failure paths put there.
				// Its description is shown as a tip and the logged-in flag is cleared before
				// failure is reported.
				if(null!=obj&&obj.length>0){
					Auto_BeanHttpError mBeanHttpError = (Auto_BeanHttpError)obj[0];
					Auto_UserHelper.setIsLogin(context, false);
					Auto_WindowHelper.showTips(context, mBeanHttpError.description);
				}
				
				if (null != callback) {
					callback.onLoginFailed();
				}else{
					LORVOVIA_INTERFACE.getInstance().onLoginLORVOVIAFail();
				}
			}});
	
	}
	
	
	/**
	 * Posts the phone number and password with mid 1024. On success it replaces the stored login
	 * data with a bean holding the raw response, game id, phone, password and mac, then runs the
	 * same user save steps as loginOrRegister.
	 */
	public static void loginByPhoneNumber(final Context context, final String GameId, final String mac, final String num, final String pwd, final LORVOVIA_LOGINBEAN loginBean, final Auto_IAsyncCallback callback){
		Auto_UserHelper.setGameId(context, GameId);
		String ex_param = null;
		if (null != loginBean) {
			ex_param = loginBean.toJsonString();
		}
		HashMap<String, Object> params = new HashMap<String, Object>();		
		params.put("mid",1024);
		params.put("MAC",mac);
		params.put("phone",num);
		params.put("password",pwd);
		params.put("gameid", GameId);
		// Unlike loginOrRegister, userinfo is put even when ex_param is null.
		params.put("userinfo", ex_param);
		Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(),
				params, new Auto_IHttpClientPost() {
					@Override
					public void hcpoOk(String response) {
						Object[] obj = Auto_AccountJsonParse.loginParse(response);
						if(obj[0] instanceof Auto_BeanSimpleUser) {
							Auto_LoginBean loginBean = new Auto_LoginBean(response);
							loginBean.setGame_id(GameId);
							loginBean.setLogin_num(num);
							loginBean.setLogin_pwd(pwd);
							loginBean.setLogin_mac(mac);
							
							// Existing login data is removed before the new bean is added, so the
							// new bean is added after the delete.
							Auto_c_db_help_login.deleteLogin(context);
							Auto_c_db_help_login.addLogin(context, loginBean);
							
							Auto_BeanSimpleUser userinfo = (Auto_BeanSimpleUser)obj[0];
							Auto_UserHelper.setGameId(context, GameId);
							userinfo.setGameid(GameId);
							Auto_UserHelper.saveLoginSuccess(context, userinfo);
							Auto_BeanUserInfoOneItem userinfoOne =userinfo.toUserInfoOneItem();
							// The user row is deleted by user id and inserted again, then the
							// cache gets the same item, so database and cache hold the fresh
							// profile.
							Auto_c_db_help_user_info.user_delete(context, userinfoOne.getUserid());
							Auto_c_db_help_user_info.user_inser_info_2_db(context, userinfoOne);
							Auto_CacheUserInfoListHelper.getInstance().updateUserInfo(context, userinfoOne);
							Auto_StringFilterHelper.getInstance().init(context);
							// Callers receive the one-item form, not the Auto_BeanSimpleUser the
							// parser produced.
							obj[0] = userinfoOne;
							if(null != callback){
								callback.onSuccess(obj);
							}
						}else{
							if(null != callback){
								callback.onFailure(obj);
							}
						}
					}
					
					@Override
					public void hcpoError(String response) {
						if(null != callback){
							// An empty body gets the generic HTTP error. A non-empty one is
							// parsed, giving the server's code and description, or id -1 when the
							// body is not valid JSON.
							if (TextUtils.isEmpty(response)) {
								Auto_HttpSimpleAsyncCallback.callbackRequestHttpError(callback);
							} else {
								callback.onFailure(Auto_JsonParseHelper.parse(response));
							}
						}
					}
		});
	}
    /**
     * 登录或者注册接口
     * @param GameId  	 CP的游戏ID
     * @param Imei    	 设备标识
     * @param exJson     其他信息
     */
    public static void loginOrRegister(final Context context, final String GameId, final String Imei, final boolean use_inner_account, final String exJson, final Auto_IAsyncCallback callback){

        // Sent with mid 1000. userinfo is left out when exJson is null or empty, which is the
        // inner-account case from loginLORVOVIA.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mid",1000);
        params.put("gameid", GameId);        
        params.put("MAC",Imei);
        
        params.put("use_inner_account", use_inner_account);
        
        if(!TextUtils.isEmpty(exJson)){
            params.put("userinfo", exJson);
        }

        Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(),  params, new Auto_IHttpClientPost() {
            @Override
            public void hcpoOk(String strOk) {
            	// loginParse leaves an error bean in obj[0] on a non-zero status or a JSON error,
            	// so any value other than Auto_BeanSimpleUser goes to onFailure.
            	Object[] obj = Auto_AccountJsonParse.loginParse(strOk);
            	if(obj[0] instanceof Auto_BeanSimpleUser) {
            		Auto_BeanSimpleUser userinfo = (Auto_BeanSimpleUser)obj[0];
					// The game id from the request replaces whatever gameId the response carried.
					userinfo.setGameid(GameId);
					Auto_UserHelper.saveLoginSuccess(context, userinfo);
					Auto_BeanUserInfoOneItem userinfoOne =userinfo.toUserInfoOneItem();
					Auto_c_db_help_user_info.user_delete(context, userinfoOne.getUserid());
					Auto_c_db_help_user_info.user_inser_info_2_db(context, userinfoOne);
					Auto_CacheUserInfoListHelper.getInstance().updateUserInfo(context, userinfoOne);
					Auto_StringFilterHelper.getInstance().init(context);
					obj[0] = userinfoOne;
					if(null != callback){
						callback.onSuccess(obj);
					}
            	}else{
            		if(null != callback){
						callback.onFailure(obj);
					}
            	}
            }
            
            @Override
            public void hcpoError(String errorStr) {
            	
				// Same split as loginByPhoneNumber: an empty body gets the generic error, and
				// anything else goes through Auto_JsonParseHelper.parse.
				if (TextUtils.isEmpty(errorStr)) {
					Auto_HttpSimpleAsyncCallback.callbackRequestHttpError(callback);
				} else {
					callback.onFailure(Auto_JsonParseHelper.parse(errorStr));
				}
            }
        });
    }


    /**
     * 修改个人信息接口
     * @param nickname    昵称
     * @param headurl     头像URL
     * @param exJson      扩展信息
     */
    public static void updateUserInfo(final Context context, String gameid, String nickname, String headurl, String gender, String level, String tmood, String exJson, final Auto_IAsyncCallback callback) {
        // Optional fields follow two rules. nickname and level are skipped when null or empty,
        // while avatarImg, expandInfo and mood are skipped only when null, so an empty string for
        // those is still sent. The nickname is trimmed before sending.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mid",1007);
        params.put("usercode", Auto_UserHelper.getUserid(context));
        if(!TextUtils.isEmpty(nickname)){
            params.put("nickName",nickname.trim());
        }
        if(null != headurl){
        	params.put("avatarImg", headurl);
        }
        if(null != exJson){
        	params.put("expandInfo", exJson);
        }

        if(null != tmood){
            params.put("mood", tmood);
        }
        
        if(!TextUtils.isEmpty(level)){
        	params.put("gameLevel", level);
        }
        // An empty gameid falls back to the stored one.
        if(TextUtils.isEmpty(gameid)){
        	gameid = Auto_UserHelper.getGameId(context);
        }
        
        // Only "1" or "0" is sent as given. Any other value, such as "2" or null, is replaced by
        // the stored gender, so sex is always present.
        if(!"1".equals(gender) && !"0".equals(gender)) {
        	gender = Auto_UserHelper.getGender(context);
        }
        
        params.put("sex", gender);
        
        params.put("gameid", gameid);
        params.put("use_inner_account", Auto_UserHelper.getUse_inner_account(context));
        Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(),  params, new Auto_IHttpClientPost() {
            @Override
            public void hcpoOk(String strOk) {
            	// updateUserInfoParse also writes the item to the cache. When user_update is
            	// missing or null, obj[0] keeps the content object, which is not an
            	// Auto_BeanUserInfoOneItem, so the request reports failure.
            	Object[] obj = Auto_AccountJsonParse.updateUserInfoParse(context, strOk);
            	if(obj[0] instanceof Auto_BeanUserInfoOneItem) {
            		Auto_BeanUserInfoOneItem temp = (Auto_BeanUserInfoOneItem)obj[0];
        			Auto_BeanSimpleUser userinfo = Auto_UserHelper.getUser(context);
        			// Only a response for the logged-in user changes the stored profile. Non-empty
        			// fields overwrite, and an expandInfo equal to the text "null" is ignored. The
        			// user is saved and cached again in either case.
        			if(userinfo.getUserId().equals(temp.getUserid())) {
        				if(!TextUtils.isEmpty(temp.getNickname()))
        					userinfo.setNickname(temp.getNickname());
        				if(!TextUtils.isEmpty(temp.getPicforuseravatar()))
        					userinfo.setHeadUrl(temp.getPicforuseravatar());
        				if(!TextUtils.isEmpty(temp.getGender()))
        					userinfo.setGender(temp.getGender());
        				if(!TextUtils.isEmpty(temp.getSignature()))
        					userinfo.setSignature(temp.getSignature());
        				if(!TextUtils.isEmpty(temp.getExpandInfo()) && !temp.getExpandInfo().equals("null"))
        					userinfo.setExpandInfo(temp.getExpandInfo());
        			}
        			Auto_UserHelper.saveLoginSuccess(context, userinfo);
					Auto_BeanUserInfoOneItem userinfoOne =userinfo.toUserInfoOneItem();
					Auto_CacheUserInfoListHelper.getInstance().updateUserInfo(context, userinfoOne);
					if(null != callback){
						callback.onSuccess(obj);
					}
            	}else{
            		if(null != callback){
						callback.onFailure(obj);
					}
            	}
            }

            @Override
            public void hcpoError(String errorStr) {
            	// Any transport error, with or without a body, becomes the generic HTTP error
            	// here.
            	Auto_HttpSimpleAsyncCallback.callbackRequestHttpError(callback);
            }
        });
    }

	/**
	 * Friend list request with mid 1012. It sends the user id, game id and account flag read from
	 * Auto_UserHelper.
	 */
	public static void requestFriends(final Context context, String userId , final Auto_IAsyncCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mid", 1012);
		params.put("usercode", Auto_UserHelper.getUserid(context));
		params.put("gameId", Auto_UserHelper.getGameId(context));
		params.put("use_inner_account",Auto_UserHelper.getUse_inner_account(context));
		Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), params, new Auto_IHttpClientPost() {
			
			@Override
			public void hcpoOk(String strOk) {
				AUTODEBUG.d("requestFriends", strOk);
				// On success friendsParse gives a List of Auto_BeanFriend, possibly empty. Any
				// result that is not an error bean goes to onSuccess.
				Object[] obj= Auto_AccountJsonParse.friendsParse(strOk,205);
				if(obj[0] instanceof Auto_BeanHttpError){
					callback.onFailure(obj);
				}else{
					callback.onSuccess(obj);
				}
			}
			
			@Override
			public void hcpoError(String errorStr) {
				Auto_HttpSimpleAsyncCallback.callbackRequestHttpError(callback);
			}
		});
	}
	
	
	/**
	 * Add-friend request with mid 1013, sending both ids as given. On success obj[0] holds the
	 * attention_flag integer from the response.
	 */
	public static void addFriends(final Context context, String userId , String friendId , final Auto_IAsyncCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mid", 1013);
		params.put("gameId", Auto_UserHelper.getGameId(context));
		params.put("userid_myself", userId);
		params.put("userid_other", friendId);
		Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), params, new Auto_IHttpClientPost() {
			
			@Override
			public void hcpoOk(String strOk) {
				
				Object[] obj= Auto_AccountJsonParse.operationFriendsParse(strOk);
				
				if(obj[0] instanceof Auto_BeanHttpError){
					
					callback.onFailure(obj);
				}else{
					
					callback.onSuccess(obj);
				}
			}
			
			@Override
			public void hcpoError(String errorStr) {
				// Auto_JsonParseHelper.parse puts the content object in obj[0] only when the body
				// has status 0. That is the only case that falls through to the generic error, and
				// every other body passes its error bean on.
				Object[] obj = Auto_JsonParseHelper.parse(errorStr);	
				if(obj[0] instanceof Auto_BeanHttpError){
					callback.onFailure(obj);
				}else{   
					Auto_HttpSimpleAsyncCallback.callbackRequestHttpError(callback);
				}
			}
		});
	}
	
	
	/**
	 * Delete-friend request with mid 1014, handled the same way as addFriends.
	 */
	public static void DelFriend(final Context context, String userId , String friendId , final Auto_IAsyncCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mid", 1014);
		params.put("userid_myself", userId);
		params.put("userid_other", friendId);
		params.put("gameId", Auto_UserHelper.getGameId(context));
		Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), params, new Auto_IHttpClientPost() {
			
			@Override
			public void hcpoOk(String strOk) {
				
				Object[] obj= Auto_AccountJsonParse.operationFriendsParse(strOk);
				
				if(obj[0] instanceof Auto_BeanHttpError){
					
					callback.onFailure(obj);
				}else{
					
					callback.onSuccess(obj);
				}
			}
			
			@Override
			public void hcpoError(String errorStr) {
				Object[] obj = Auto_JsonParseHelper.parse(errorStr);	
				if(obj[0] instanceof Auto_BeanHttpError){
					callback.onFailure(obj);
				}else{   
					Auto_HttpSimpleAsyncCallback.callbackRequestHttpError(callback);
				}
			}
		});
	}
	
}
