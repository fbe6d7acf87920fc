package com.jallatro.pay;

import android.app.Activity;

/**
 * 所有的支付渠道的基类
 * 
 */
public class PayChannel {
/**
 * Default of "2" until pay stores the caller's value.
 */
public String payParam="2";
	private String channelCode;
	private String channelName;

	public int rmb = 0;
	public   Activity activity;

	public   Payment payment;

	public PayChannel(Activity activity, Payment payment) {
		this.activity = activity;
		this.payment = payment;
	}

	/**
	 * 支付
	 * 
	 * @param tag
	 *            自定义标签
	 * @param rmb
	 *            金额，单位分
	 * @param payCode
	 *            计费代码
	 * @param payParam
	 *            计费参数
	 * @param xoappid
	 *            appid
	 * @param callback
	 *            支付回调
	 */
	public void pay(final int tag, int rmb, String payCode, String payParam,
			String xoappid, final PayCallback callback) {
			this.rmb=rmb;
			this.payParam=payParam;
	}

	public static void init() {
		
	}

	private static void reset() {

	}

	/**
	 * 记录计费时间
	 */
	public final void recordPayTime() {
		payment.updatePayTimes(System.currentTimeMillis());
	}
}
