/*
 * Holds the host's single LORVOVIA_CALLBACK and forwards SDK events to it. getInstance returns one
 * shared instance, and addListener replaces any earlier callback. Each event method forwards only
 * when a callback has been set, so events raised before addCallback are dropped.
 */
package com.LorvoVia.sdk.sdk_interface;

import android.content.Context;

import com.LorvoVia.sdk.utils.AUTODEBUG;

/**
 * SDK的回调入口
 */
public class LORVOVIA_INTERFACE {
    private LORVOVIA_CALLBACK callback;

    /**
     * Shared login parameters, set by the login entry points in LORVOVIA.
     */
    public static LORVOVIA_LOGINBEAN loginBean = null;
    private static LORVOVIA_INTERFACE instance;

    private static final String tag = "LORVOVIA_INTERFACE";

    /**
     * Created lazily on the first call; synchronized so that concurrent first calls build only one
     * instance.
     */
    public static synchronized LORVOVIA_INTERFACE getInstance() {
        if (instance == null) {
            instance = new LORVOVIA_INTERFACE();
        }
        return instance;
    }

    /**
     * The context is not used; a second call overwrites the first listener rather than adding to
     * it.
     */
    public synchronized void addListener(Context context, LORVOVIA_CALLBACK tcallback) {
        callback = tcallback;
    }

    /**
     * 领取朋友币接收
     *
     * @param context
     * @param jonsStr
     */
    public synchronized void onRedBGReceive(Context context, String jonsStr) {
        // The payload is logged even when no callback is set.
        AUTODEBUG.d(tag, jonsStr);
        if (callback != null) {
            callback.onRedBGReceive(jonsStr);
        }

    }

    /**
     * 更新用户信息
     *
     * @param jonsStr
     */
    public synchronized void onUpdateLORVOVIAUserInfo(Context context, String jonsStr) {
        if (callback != null) {
            callback.onUpdateLORVOVIAUserInfo(jonsStr);
        }
    }

    /**
     * 用户没有登录讨论组，要跳转讨论组，回调到主程序
     */
    public void onOpenLORVOVIAWithNoLogin() {
        if (callback != null) {
            callback.onOpenLORVOVIAWithNoLogin();
        }
    }

    /**
     * 更新用户信息失败
     */
    public void onUpdateLORVOVIAUserInfoFail() {
        if (callback != null) {
            callback.onUpdateLORVOVIAUserInfoFail();
        }
    }

    /**
     * 登录讨论组成功
     */
    public void onLoginLORVOVIASucceed(String jonsStr) {
        if (callback != null) {
            callback.onLoginLORVOVIASucceed(jonsStr);
        }
    }

    /**
     * 登录讨论组失败
     */
    public void onLoginLORVOVIAFail() {
        if (callback != null) {
            callback.onLoginLORVOVIAFail();
        }
    }
}
