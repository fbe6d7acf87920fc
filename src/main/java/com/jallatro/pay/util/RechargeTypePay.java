/*
 * Singleton whose queryRechargeTypeStatus reuses the shared UpdateGame, creating one if none
 * exists yet, and sends the status and URL-encoded order id as extra query parameters; the tag is
 * only logged.
 */
package com.jallatro.pay.util;

import android.app.Activity;

import com.jallatro.pay.PayCallback;
import com.jallatro.pay.util.update.UpdateGame;

/**
 * 计费结束后把结果上报给服务器，并按服务器的回答更新计费方式（UpdateGame.chinaMobile）。
 * 支付结果已经由计费渠道回调过，这里不再回调 callback。
 */
public class RechargeTypePay {
	private static RechargeTypePay instance = null;

	private RechargeTypePay() {
	}

	public static synchronized RechargeTypePay getInstance() {
		if (instance == null) {
			instance = new RechargeTypePay();
		}
		return instance;
	}

	public void queryRechargeTypeStatus(Activity activity, int tag, Object ref,
			int status, String orderId, PayCallback callback) {
		PayLog.Log("XOPayment:RechargeType", "tag=" + tag + ",status=" + status + ",orderId=" + orderId);
		UpdateGame update = UpdateGame.instance;
		if (update == null) {
			// Constructing UpdateGame fires its own parameterless query, so the first call here
			// sends two requests.
			update = new UpdateGame(activity);
		}
		update.query("&status=" + status + "&orderid=" + PubUtils.urlEncodeUTF(orderId));
	}
}
