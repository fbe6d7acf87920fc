/*
 * Sends the game id, app id, version, operator and channel to the pay server on a background
 * thread and stores the reply's chinaMobile value in a static field. The constructor registers
 * itself as the shared instance and queries at once; later callers add parameters through query.
 * chinaMobile keeps its previous value when the request fails, the reply is not JSON or the key is
 * absent.
 */
package com.jallatro.pay.util.update;

import android.app.Activity;

import com.jallatro.pay.util.GetChannel;
import com.jallatro.pay.util.HttpConnect;
import com.jallatro.pay.util.PayLog;
import com.jallatro.pay.util.PubUtils;

import org.json.JSONObject;

/**
 * 向计费服务器查询本游戏的计费方式。
 * chinaMobile > 0 时移动卡使用 cmcc 计费（见 Payment.pay）
 */
public class UpdateGame {
	private static final String TAG = "XOPayment:UpdateGame";
	private static final String URL = "http://pay.vendor.example/PayServer/updateGame/updateGame.do";

	public static UpdateGame instance = null;
	/** 服务器给出的移动计费方式，0 为未指定 */
	public static int chinaMobile = 0;
	/** 保存计费记录的 SharedPreferences 文件名 */
	public static String paysdf = "xopaysdf";

	private Activity activity;

	public UpdateGame(Activity activity) {
		this.activity = activity;
		// Assigned before the query so other code finds the shared instance while the first
		// request is still in flight.
		instance = this;
		query("");
	}

	/**
	 * 在新线程中查询，extra 为附加的请求参数（以 & 开头）
	 */
	public void query(String extra) {
		// extra is appended without encoding, so the caller passes it already escaped and starting
		// with &, as RechargeTypePay does.
		final String url = URL + "?gameid=" + PubUtils.urlEncodeUTF(PubUtils.getGameID(activity))
				+ "&appid=" + PubUtils.urlEncodeUTF(PubUtils.getAppID(activity))
				+ "&versionCode=" + PubUtils.getVserionCode(activity)
				+ "&ope=" + PubUtils.getIMSI(activity)
				+ "&channel=" + PubUtils.urlEncodeUTF(GetChannel.GetChannelCode(activity))
				+ extra;
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = PubUtils.parseJson(new HttpConnect(url).Connect());
				if (json != null) {
					// optInt falls back to the current value, so a missing or non-numeric field
					// leaves it unchanged.
					chinaMobile = json.optInt("chinaMobile", chinaMobile);
					PayLog.Log(TAG, "chinaMobile=" + chinaMobile);
				}
			}
		}).start();
	}
}
