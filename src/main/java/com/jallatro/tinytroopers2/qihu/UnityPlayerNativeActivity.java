/*
 * Hosts the Unity player view and bridges the game scripts to billing and server features.
 * onCreate fills the static s_Activity, mContext and MD5key, then initialises PaySdk before
 * PayConfig, PayByOther and CsManager; lifecycle callbacks are forwarded to PayByOther and, for
 * pause and resume, to PaySdk. Pay builds one callback that turns each billing result into a
 * string for the Unity object and method named by the caller, then picks the billing route on the
 * UI thread from the value PayConfig holds at that moment.
 */
package com.jallatro.tinytroopers2.qihu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.jallatro.pay.PayCallback;
import com.jallatro.pay.util.CheckMd5;
import com.jallatro.pay.util.GetChannel;
import com.jallatro.pay.util.PubUtils;
import com.jallatro.singlegamepay.CsManager;
import com.jallatro.singlegamepay.PaySdk;

import java.util.List;

/**
 * 游戏主界面：承载 Unity 引擎的视图，并把计费、服务器功能提供给引擎
 */
public class UnityPlayerNativeActivity extends Activity {
	public static UnityPlayerNativeActivity s_Activity = null;
	public static Activity mContext = null;
	/** 应用签名的 MD5 */
	public static String MD5key = "";

	/** 服务器日期（活动 42），毫秒 */
	public long DateTime = 0;

	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();

		s_Activity = this;
		mContext = this;
		MD5key = CheckMd5.getSignature(this);

		PaySdk.initPay(this, 1);
		// 在 initPay 之后：PayConfig 的线程要读 Payment 的支持标志
		PayConfig.getInstance(this).init(PubUtils.getIMSI(this), GetChannel.GetChannelCode(this));
		PayByOther.getInstance(this);
		CsManager.getInstance(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		PayByOther.onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PayByOther.onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PayByOther.onResume(this);
		PaySdk.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PayByOther.onPause(this);
		PaySdk.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PayByOther.onStop(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent rather than the one that first
		// started the activity.
		setIntent(intent);
		PayByOther.onNewIntent(this, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PayByOther.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// PayByOther is torn down before super.onDestroy, the reverse of the other callbacks,
		// which call super first.
		PayByOther.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so back never finishes the activity directly; exiting
		// is left to PayByOther.onExit.
		PayByOther.getInstance(this).onExit();
	}

	public void sendMessageToU3d(String obj, String method, String msg) {
		UnityPlayer.UnitySendMessage(obj, method, msg);
	}

	static void onPayCancel() {
		// Always sent to the object MMSDK, whichever object started the payment.
		UnityPlayer.UnitySendMessage("MMSDK", "onPayCancel", "");
	}

	/**
	 * 360 支付显示的商品名称
	 */
	static String getPayProductName(String productId) {
		// Example: productId 12 gives the fixed prefix followed by 12; null or empty gets the
		// generic name.
		if (PubUtils.isEmpty(productId)) {
			return "游戏道具";
		}
		return "道具" + productId;
	}

	public int getPayConfig() {
		return PayConfig.getInstance(this).getPayConfig();
	}

	/**
	 * 兑换码结果发给引擎："1|奖励1#奖励2…" 成功，"0|错误信息" 失败
	 */
	public void getChangeCodeResult(List<String> rewardList, boolean ok, String err) {
		String msg;
		if (ok) {
			// Example: rewards a and b give "1|a#b"; success with a null or empty list gives "1|",
			// and failure with a null err gives "0|".
			StringBuilder sb = new StringBuilder("1|");
			if (rewardList != null) {
				for (int i = 0; i < rewardList.size(); i++) {
					if (i > 0)
						sb.append('#');
					sb.append(rewardList.get(i));
				}
			}
			msg = sb.toString();
		} else {
			msg = "0|" + (err == null ? "" : err);
		}
		sendMessageToU3d("AndroidToU3DMsg", "onGetChangeCodeResult", msg);
	}

	/**
	 * 引擎调用的计费入口，按 PayConfig 的配置选择计费方式。
	 * 结果发给 objName.methodName："0|SUCCESS|订单号" 成功，"-2|Failed|" 其他
	 */
	public void Pay(final String productId, final int rmb, final String productType,
			final String objName, final String methodName) {
		final PayCallback callback = new PayCallback() {
			@Override
			public void payResult(int tag, int code, String msg, String orderIdOrTime, String channel) {
				System.out.println("Pay result " + productId + " code=" + code + " " + msg + " channel=" + channel);
				// Only code 0 counts as success; cancel, failure, too-frequent and abandon all
				// send the same failure string, and a cancel also notifies MMSDK.
				if (code == 0) {
					sendMessageToU3d(objName, methodName, "0|SUCCESS|" + orderIdOrTime);
				} else {
					sendMessageToU3d(objName, methodName, "-2|Failed|");
					if (code == 1) {
						onPayCancel();
					}
				}
			}
		};
		// Pay may be called from any thread; the route choice and any dialog it shows run on the
		// UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The config is read when this task runs, not when Pay was called, so a change
				// made in between applies.
				switch (getPayConfig()) {
				case PayConfig.config_choose:
					new JallatroPay_select(UnityPlayerNativeActivity.this) {
						@Override
						protected void onBuy_SMS() {
							PaySdk.showPaySDK(productId, rmb, productType, callback);
						}

						@Override
						protected void onBuy_Alipay() {
							PaySdk.showPaySDK4Alipay(productId, rmb, productType, callback);
						}

						@Override
						protected void onBuy_WeiChat() {
							PaySdk.showPaySDKWeixin(productId, rmb, productType, callback);
						}
					}.show();
					break;
				case PayConfig.config_other:
					// This route does not use callback; objName and methodName go to PayByOther
					// directly.
					PayByOther.pay(UnityPlayerNativeActivity.this, productId, rmb, objName, methodName);
					break;
				default:
					// config_message 及服务器给出的未知配置：短信计费
					PaySdk.showPaySDK(productId, rmb, productType, callback);
					break;
				}
			}
		});
	}

	public String sendMessageToSvr(int id, String msg) {
		return CsManager.getInstance(this).sendMessageToSvr(id, msg);
	}

	public void exchangeCode(String code) {
		CsManager.getInstance(this).exchangeCode(code);
	}

	public void changeNickName(String nickName) {
		CsManager.getInstance(this).changeNickName(nickName);
	}
}
