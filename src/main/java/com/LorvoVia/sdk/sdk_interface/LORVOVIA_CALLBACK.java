package com.LorvoVia.sdk.sdk_interface;

/**
 * 讨论组setCallback回调监听器
 */
public interface LORVOVIA_CALLBACK {

    /**
     * 更新用户信息回调
     *
     * @param jsonstr
     */
    @Deprecated
    void onUpdateLORVOVIAUserInfo(String jsonstr);

    /**
     * 更新用户信息失败回调
     */
    @Deprecated
    void onUpdateLORVOVIAUserInfoFail();

    /**
     * 领取朋友币回调
     *
     * @param jsonstr
     */
    @Deprecated
    void onRedBGReceive(String jsonstr);


    /**
     * 用户没有登录讨论组，要跳转讨论组，回调到主程序
     */
    @Deprecated
    void onOpenLORVOVIAWithNoLogin();


    /**
     * 登录讨论组成功
     *
     * @param userInfoJsonStr
     */
    @Deprecated
    void onLoginLORVOVIASucceed(String userInfoJsonStr);

    /**
     * 登录讨论组失败
     */
    @Deprecated
    void onLoginLORVOVIAFail();
}
