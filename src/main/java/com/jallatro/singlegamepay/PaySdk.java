/*
 * Static facade over a Payment instance that the game calls to start purchases. initPay must run
 * first: it stores the activity, creates a Handler on the calling thread and obtains the Payment.
 * Each pay request is then posted through that Handler, so Payment.pay runs on that thread with
 * the next value of a running counter as its sequence number. The onEvent variants forward their
 * arguments to MessageManager, and getAppid and statistics read identifiers through PubUtils with
 * fallbacks.
 */
package com.jallatro.singlegamepay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.jallatro.client.MessageManager;
import com.jallatro.pay.PayCallback;
import com.jallatro.pay.Payment;
import com.jallatro.pay.util.PubUtils;

public class PaySdk {
	static Activity mContext = null;
	static Payment payment;
	static Handler mHandler;
	/**
	 * Incremented after each use in showPaySDK, so the first request gets 0, the next 1, and so
	 * on; it is only changed inside tasks run by mHandler.
	 */
	static int payNumber = 0;
	public static String apikey = "YOUR_API_KEY";
	public static String vsersion = "1.1.9";

	/**
	 * Must run before showPaySDK or setEvent, which do nothing while payment or mContext is null.
	 * new Handler() binds to the calling thread's Looper, so this has to be called on a thread
	 * that has one.
	 */
	public static void initPay(Activity activity, int payType) {
		mContext = activity;
		mHandler = new Handler();
		payment = Payment.getInstance(mContext, payType);
		statistics();
	}

	public static void showPaySDK(final String xo, final int rmb,
			final String productType, final PayCallback payCallback) {
		System.out.println("pay.showpaysdk" + vsersion);
		System.out.println("rmb=" + rmb + "productType=" + productType);
		// When initPay has not run, nothing is posted and payCallback is never invoked.
		if (payment != null)
			mHandler.post(new Runnable() {
				public void run() {
					// payNumber++ is evaluated inside run(), so the number is fixed when the
					// Handler executes the task, not when showPaySDK was called.
					payment.pay(payNumber++, rmb, productType, xo, payCallback);
				}
			});
	}

	public static void showPaySDK4Alipay(final String xo, final int rmb,
			final String productType, final PayCallback payCallback) {
		System.out.println("pay.showPaySDK4Alipay" + vsersion);
		if (payment != null)
			mHandler.post(new Runnable() {
				public void run() {
				}
			});
	}

	public static void showPaySDKWeixin(final String xo, final int rmb,
			final String productType, final PayCallback payCallback) {
		if (payment != null)
			mHandler.post(new Runnable() {
				public void run() {
				}
			});
	}

	public static void statistics() {
		// The current apikey is kept when PubUtils returns null and replaced otherwise.
		if (PubUtils.getBDID(mContext) != null) {
			apikey = PubUtils.getBDID(mContext);
		}
	}

	public static int setEvent(final String event_id, final String label,
			final int acc) {
		try {
			if (mContext != null)
				mHandler.post(new Runnable() {
					public void run() {
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int setEvent(final String UnityCallBackGameObjectName,
			final String UnityCallBackGameObjectMethodName,
			final String event_id, final String label, final int acc) {
		try {
			if (mContext != null)
				mHandler.post(new Runnable() {
					public void run() {
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int sign(String UnityCallBackGameObjectName,
			String UnityCallBackGameObjectMethodName) {

		return 0;
	}

	public int addSign(String UnityCallBackGameObjectName,
			String UnityCallBackGameObjectMethodName) {

		return 0;
	}

	public int signInfo(String UnityCallBackGameObjectName,
			String UnityCallBackGameObjectMethodName) {

		return 0;
	}

	public int onEvent(String event, String subevent, String param,
			String sucflag) {
		MessageManager.getInstance().postMsg(event, subevent, param, sucflag);
		return 0;
	}

	public int onEvent(String event, String subevent, String param,
			String sucflag, String params) {
		MessageManager.getInstance().postMsg(event, subevent, param, sucflag,
				params);
		return 0;
	}

	public int onExitEvent() {
		MessageManager.getInstance().postMsg("tuichu", "");
		return 0;
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

	/**
	 * Falls back to "1000" when PubUtils.getAppID returns null; otherwise the value of the second
	 * getAppID call is returned.
	 */
	public static String getAppid(Context con) {
		String appId = "1000";
		if (PubUtils.getAppID(con) != null) {
			appId = PubUtils.getAppID(con);
		}

		return appId;
	}

}
