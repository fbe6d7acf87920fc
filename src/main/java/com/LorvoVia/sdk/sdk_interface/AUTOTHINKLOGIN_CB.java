/*
 * Receives a login outcome: the user info JSON on success, no data on failure.
 */
package com.LorvoVia.sdk.sdk_interface;

/**
 * 登录结果回调
 */
public interface AUTOTHINKLOGIN_CB {
	/**
	 * @param userInfoJsonStr 用户信息json
	 */
	void onLoginSucceed(String userInfoJsonStr);

	void onLoginFailed();
}
