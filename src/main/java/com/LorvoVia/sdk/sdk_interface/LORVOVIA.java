/*
 * Public entry points for the host app: logging in, opening the SDK screens, and pushing user
 * profile changes. Login either goes straight through Auto_AccountHttphelper or, when the
 * ENABLE_ACCOUNTLOGIN flag is on, reuses a stored account and falls back to the SDK login screen.
 * Results reach the host through the single callback held by LORVOVIA_INTERFACE, which addCallback
 * sets. The login parameters are shared through that class's static loginBean field.
 */
package com.LorvoVia.sdk.sdk_interface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.LorvoVia.sdk.activity.Auto_HomeActivity;
import com.LorvoVia.sdk.activity.login.Auto_LoginActivity;
import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.bean.login.Auto_LoginBean;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.callback.Auto_HttpSimpleAsyncCallback;
import com.LorvoVia.sdk.callback.Auto_IAsyncCallback;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_login;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.account.Auto_AccountHttphelper;
import com.LorvoVia.sdk.service.Auto_DiscussionService;

/**
 * 讨论组SDK入口
 */
public class LORVOVIA {
    /**
     * 首页
     */
    public static final int LORVOVIA_TAB_HOME = 0;

    /***
     * 讨论组
     */
    public static final int LORVOVIA_TAB_DISCUSSION = 1;

    /***
     * 好友
     */
    public static final int AUTOHTINK_TAB_FRIEND = 2;

    /***
     * 我的
     */
    public static final int LORVOVIA_TAB_USERINFO = 3;

    private static final String TAG = LORVOVIA.class.getSimpleName();

    /**
     * 使用自己公司的帐号登录AUTOTHINK SDK
     *
     * @param mContext
     * @param game_id
     * @param loginBean
     */
    private static final void loginAUTOTHINKwithAccount(final Activity mContext, final String game_id, final LORVOVIA_LOGINBEAN loginBean) {

        // Stored before either branch so the login screen or the HTTP login can read it; the
        // one-argument loginLORVOVIA passes null here.
        LORVOVIA_INTERFACE.loginBean = loginBean;

        //首先检查本地是否有账户
        if (!Auto_c_db_help_login.isLogin(mContext)) {
            //没有账户，直接打开SDK登录页面
            LORVOVIA.openLORVOVIAAccountUI(mContext, game_id, loginBean);
        } else {
            //有账户，自动登录AUTOTHINK SDK
            Auto_LoginBean login_bean = Auto_c_db_help_login.getLoginInfo(mContext);
            // Phone number, password and device id come from the locally saved login, so
            // auto-login reuses the last credentials.
            final String num = login_bean.getLogin_num();
            final String pwd = login_bean.getLogin_pwd();
            final String mac = login_bean.getLogin_mac();

            //开始登录
            Auto_AccountHttphelper.loginByPhoneNumber(mContext, game_id, mac, num, pwd, loginBean, new Auto_IAsyncCallback() {
                @Override
                public void onSuccess(Object[] paramArrayOfObject) {
                    // Slot zero of a successful result is cast to the user info item, and its JSON
                    // form is what the host receives.
                    Auto_BeanUserInfoOneItem item = (Auto_BeanUserInfoOneItem) paramArrayOfObject[0];
                    //启动讨论组service
                    Intent i = new Intent(mContext, Auto_DiscussionService.class);
                    // The discussion service is started only after a successful login.
                    mContext.startService(i);
                    //登录成功，发送通知给主程序
                    LORVOVIA_INTERFACE.getInstance().onLoginLORVOVIASucceed(item.userOneBeanToJsonStr());
                }

                @Override
                public void onFailure(Object[] paramArrayOfObject) {
                    //登录失败，提示用户
                    Auto_WindowHelper.showTips(mContext, "自动登录异常，试试手动登录");
                    //直接打开SDK登录页面
                    LORVOVIA.openLORVOVIAAccountUI(mContext, game_id, loginBean);
                }
            });
        }
    }

    /**
     * 使用AUTOTHINK SDK进行相关的登录操作
     *
     * @param mContext  画面的上下文contex
     */
    public static final void openLORVOVIAAccountUI(Activity mContext, String game_id, LORVOVIA_LOGINBEAN loginBean) {
        Intent intent = new Intent(mContext, Auto_LoginActivity.class);
        LORVOVIA_INTERFACE.loginBean = loginBean;
        // The game id and login parameters are stored before the activity starts, so they are in
        // place when the login screen runs.
        Auto_UserHelper.setGameId(mContext, game_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * <p>
     * 如果用户没有登录则回调到主程序
     * <p>
     * 如果用户已经登录则直接进入聊天页面
     * </p>
     */
    public static final void openLORVOVIA(Activity act) {
        // Logged-in users go straight to the home screen; otherwise the host is told through its
        // callback.
        if (Auto_UserHelper.isLogin(act)) {
            Intent intent = new Intent(act, Auto_HomeActivity.class);
            Auto_WindowHelper.enterNextActivity(act, intent);
        } else {
            // The no-login callback fires only when called on the thread named "main"; from any
            // other thread the call does nothing.
            if (Thread.currentThread().getName().equals("main")) {
                LORVOVIA_INTERFACE.getInstance().onOpenLORVOVIAWithNoLogin();
            }
        }
    }

    /**
     * <p>
     * 如果用户没有登录则回调到主程序
     * <p>
     * 如果用户已经登录则直接进入聊天页面
     * </p>
     */
    public static final void openLORVOVIA(Activity act, int tabIndex) {
        if (Auto_UserHelper.isLogin(act)) {
            Intent intent = new Intent(act, Auto_HomeActivity.class);
            // Tab to open; see the LORVOVIA_TAB_ constants.
            intent.putExtra("tab_index", tabIndex);
            Auto_WindowHelper.enterNextActivity(act, intent);
        } else {
            if (Thread.currentThread().getName().equals("main")) {
                LORVOVIA_INTERFACE.getInstance().onOpenLORVOVIAWithNoLogin();
            }
        }
    }

    /**
     * 登陆讨论组
     */
    public static final void loginLORVOVIA(Activity context, String game_id) {
        // No login parameters: null is passed to the account helper or stored as the shared
        // loginBean.
        loginLORVOVIA(context, game_id, null);
    }

    /**
     * 登陆讨论组
     *
     * @param context
     * @param params
     */
    public static final void loginLORVOVIA(Activity context, String game_id, LORVOVIA_LOGINBEAN params) {
        //检查SDK是否使用自己的账户体系,是否采用使用自己公司的帐号登录AUTOTHINK SDK
        if (!Auto_PhoneHelper.isEnabled(context, "ENABLE_ACCOUNTLOGIN")) {
            //SDK直接登录
            Auto_AccountHttphelper.loginLORVOVIA(context, game_id, params, null);
        } else {
            //SDK登录需要关联中方的帐号
            loginAUTOTHINKwithAccount(context, game_id, params);
        }
    }

    /**
     * 设置回调监听器
     *
     * @param callback
     */
    public static final void addCallback(Context context, LORVOVIA_CALLBACK callback) {
        LORVOVIA_INTERFACE.getInstance().addListener(context, callback);
    }

    public static final void updateUserInfo(final Context context, String gameid, final LORVOVIA_LOGINBEAN params, String ex) {
        // With a null context or null params the update is skipped silently and no callback fires.
        if (context != null && params != null) {
            Auto_AccountHttphelper.updateUserInfo(context, gameid, params.nickName, params.headUrl, params.gender, params.gamelevel, ex,
                    params.exparams, new Auto_HttpSimpleAsyncCallback(context, false) {
                        @Override
                        public void onSuccess(Object[] objects) {
                            super.onSuccess(objects);
                            // Success is announced inside the app as the local broadcast
                            // "LORVOVIA_UPDATE_USER_INFO" rather than through the host callback.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("LORVOVIA_UPDATE_USER_INFO"));
                        }

                        @Override
                        public void onFailure(Object[] objects) {
                            super.onFailure(objects);
                            // As with opening, the failure tip and the fail callback run only on
                            // the main thread; objects[0] is read as an Auto_BeanHttpError for its
                            // description.
                            if (Thread.currentThread().getName().equals("main")) {
                                Auto_WindowHelper.showTips(context, ((Auto_BeanHttpError) (objects[0])).description);
                                LORVOVIA_INTERFACE.getInstance().onUpdateLORVOVIAUserInfoFail();
                            }
                        }
                    });
        }
    }
}
