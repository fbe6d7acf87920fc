/*
 * A lazily created process-wide singleton that keeps one Context for the billing code. Only the
 * first init call stores anything and logs; later calls return at once, so whichever caller runs
 * first decides the context.
 */
package com.jallatro.pay;

import android.content.Context;

import com.jallatro.pay.util.GetChannel;
import com.jallatro.pay.util.PayLog;
import com.jallatro.pay.util.PubUtils;

/**
 * 进程级的计费 SDK 管理：保存应用上下文
 */
public class SdkManager {
	private static final String TAG = "XOPayment:SdkManager";
	private static SdkManager instance = null;
	private Context context;

	private SdkManager() {
	}

	public static synchronized SdkManager getInstance() {
		if (instance == null) {
			instance = new SdkManager();
		}
		return instance;
	}

	public void init(Context context) {
		if (this.context != null) {
			return;
		}
		// Prefers the application context so the stored reference does not keep an activity alive,
		// falling back to the given context if that is null.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		PayLog.Log(TAG, "init appid=" + PubUtils.getAppID(this.context) + ",channel="
				+ GetChannel.GetChannelCode(this.context) + ",ope=" + PubUtils.getIMSI(this.context));
	}
}
