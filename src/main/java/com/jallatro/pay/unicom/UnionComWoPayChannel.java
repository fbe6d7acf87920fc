/*
 * A PayChannel whose pay runs the base pay, closes Payment's progress dialog and immediately
 * reports code 2 on channel "unicom", passing the current time in milliseconds where an order id
 * would go.
 */
package com.jallatro.pay.unicom;

import android.app.Activity;

import com.jallatro.pay.PayCallback;
import com.jallatro.pay.PayChannel;
import com.jallatro.pay.Payment;
import com.jallatro.pay.util.PayLog;

/**
 * 联通沃商店计费渠道。应用中没有联通计费 SDK，所以不扣费，直接回调失败
 */
public class UnionComWoPayChannel extends PayChannel {
	private static final String CHANNEL_ID = "unicom";
	private static final String TAG = "XOPayment:UnicomWo";

	public UnionComWoPayChannel(Activity activity, Payment payment) {
		super(activity, payment);
		PayLog.Log(TAG, "init...");
	}

	@Override
	public void pay(int tag, int rmb, String payCode, String payParam,
			String xoappid, PayCallback callback) {
		super.pay(tag, rmb, payCode, payParam, xoappid, callback);
		PayLog.Log(TAG, "pay：rmb=" + rmb + ",payCode=" + payCode + "，无联通计费SDK");
		// Closed before the callback so the dialog is already gone when the caller reacts to the
		// failure.
		payment.closeProgressDialog();
		callback.payResult(tag, 2, "联通计费不可用", System.currentTimeMillis() + "", CHANNEL_ID);
	}
}
