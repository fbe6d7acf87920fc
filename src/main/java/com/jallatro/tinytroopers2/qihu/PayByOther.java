/*
 * Bridges Unity purchase requests to the Matrix payment SDK. getInstance stores the activity, and
 * on the first call the constructor initialises Matrix, sends a login stat event and reports role
 * info. Every later static call uses that stored activity, so getInstance must run before pay,
 * onExit or onDestroy. pay records the Unity game object and method names, builds a QihooPayInfo
 * and an intent for ContainerActivity, and mPayCallback later turns the SDK's JSON result into a
 * message sent back to those names. onExit opens the SDK's quit screen, and the lifecycle methods
 * forward to Matrix.
 */
package com.jallatro.tinytroopers2.qihu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.stat.QHStatDo;
import com.unity3d.player.UnityPlayer;
import com.jallatro.pay.util.PubUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayByOther {

	private static PayByOther instance;
	private static Activity maActivity;
	public static String NotifyUri = "http://pay.example/PayServer/qihuNotifyPay/qihuNotifyPayv1.do";
	public static String AppName = "小小部队2";// 游戏名称
	/**
	 * Set by each pay call and read by mPayCallback, so only the target of the most recent pay
	 * receives a result; both stay null until pay has run.
	 */
	static String QihuUnityCallBackGameObjectName = null;
	static String QihuUnityCallBackGameObjectMethodName = null;

	/**
	 * Shared by every pay call. A null or empty result is ignored without telling Unity.
	 * error_code 0, which optInt also returns when the key is missing, sends "0|SUCCESS|". Every
	 * other value sends "-2|Failed|" and calls UnityPlayerNativeActivity.onPayCancel, and these
	 * branches differ only in the log text. Malformed JSON is printed and Unity gets no message.
	 */
	protected static IDispatcherCallback mPayCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String s) {
			if (!TextUtils.isEmpty(s)) {
				try {
					JSONObject resultJson = new JSONObject(s);
					int ret = resultJson.optInt("error_code");
					if (ret == 0) {
						UnityPlayer.UnitySendMessage(
								QihuUnityCallBackGameObjectName,
								QihuUnityCallBackGameObjectMethodName,
								"0|SUCCESS|");
						Log.v("hc", "支付成功");
					} else if (ret == -2) {
						UnityPlayer.UnitySendMessage(
								QihuUnityCallBackGameObjectName,
								QihuUnityCallBackGameObjectMethodName,
								"-2|Failed|");
						UnityPlayerNativeActivity.onPayCancel();
						Log.v("hc", "支付取消");

					} else if (ret == -1) {
						UnityPlayer.UnitySendMessage(
								QihuUnityCallBackGameObjectName,
								QihuUnityCallBackGameObjectMethodName,
								"-2|Failed|");
						UnityPlayerNativeActivity.onPayCancel();
						Log.v("hc", "支付取消");

					} else if (ret == 1) {
						UnityPlayer.UnitySendMessage(
								QihuUnityCallBackGameObjectName,
								QihuUnityCallBackGameObjectMethodName,
								"-2|Failed|");
						UnityPlayerNativeActivity.onPayCancel();
						Log.v("hc", "支付失败");
					} else {
						UnityPlayer.UnitySendMessage(
								QihuUnityCallBackGameObjectName,
								QihuUnityCallBackGameObjectMethodName,
								"-2|Failed|");
						UnityPlayerNativeActivity.onPayCancel();
						Log.v("hc", "支付失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};

	/**
	 * Passed to Matrix.init; its execute ignores every call.
	 */
	protected CPCallBackMgr.MatrixCallBack mSDKCallback = new CPCallBackMgr.MatrixCallBack() {
		// SDK回调不做处理
		@Override
		public void execute(Context context, int functionCode,
				String functionParams) {
		}
	};

	/**
	 * The stored activity is replaced on every call, even when the instance already exists. The
	 * constructor reads maActivity, so the field is set before the first new PayByOther(). No
	 * locking is done.
	 */
	public static PayByOther getInstance(Activity activity) {
		maActivity = activity;
		if (instance == null) {
			instance = new PayByOther();
		}
		return PayByOther.instance;
	}

	/**
	 * Uses whatever activity is currently in maActivity, so creating an instance directly before
	 * getInstance has run passes null to Matrix.init.
	 */
	public PayByOther() {
		Matrix.init(maActivity, mSDKCallback);
		Log.v("hc", "初始化 360SDK");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("login", "login");
		QHStatDo.event("login", map);
		doSdkGetUserInfoByCP();

	}

	/**
	 * Copies the QihooPayInfo fields into a Bundle and targets ContainerActivity; functionCode
	 * selects the SDK screen, and pay passes 1036. The exchange rate set in pay is not copied into
	 * the bundle.
	 */
	protected static Intent getPayIntent(QihooPayInfo pay, int functionCode) {
		Intent intent = null;
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", true); // 是否横屏显示
		bundle.putString("amount", pay.getMoneyAmount()); // 支付总金额
		bundle.putString("product_name", pay.getProductName()); // 商品名称
		bundle.putString("product_id", pay.getProductId()); // 商品id
		bundle.putString("notify_uri", pay.getNotifyUri()); // 服务器回调地址
		bundle.putString("app_name", pay.getAppName()); // 应用名
		bundle.putString("app_user_name", pay.getAppUserName()); // 用户名
		bundle.putString("app_user_id", pay.getAppUserId()); // 应用侧用户id
		bundle.putString("app_ext_1", pay.getAppExt1()); // 应用扩展信息1
		bundle.putString("app_ext_2", pay.getAppExt2()); // 应用扩展信息2
		bundle.putString("app_order_id", pay.getAppOrderId()); // 应用订单号
		bundle.putInt("function_code", functionCode);
		intent = new Intent(maActivity, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	protected static void pay(Activity activity, String productID,
			int priceIndex, String UnityCallBackGameObjectName,
			String UnityCallBackGameObjectMethodName) {
		QihuUnityCallBackGameObjectName = UnityCallBackGameObjectName;
		QihuUnityCallBackGameObjectMethodName = UnityCallBackGameObjectMethodName;

		// Joins game ID, app ID, version code, IMEI and the current time in milliseconds with
		// underscores, for example gid_appid_12_imei_millis; the time suffix keeps repeat
		// purchases apart unless two start in the same millisecond.
		String orderID = PubUtils.getGameID(activity) + "_"
				+ PubUtils.getAppID(activity) + "_"
				+ PubUtils.getVserionCode(activity) + "_"
				+ PubUtils.getImei(activity) + "_"
				+ System.currentTimeMillis();

		QihooPayInfo payInfo = new QihooPayInfo();
		// priceIndex is sent unchanged as the amount string, so 600 becomes "600"; no unit
		// conversion happens here.
		payInfo.setMoneyAmount(String.valueOf(priceIndex));
		payInfo.setExchangeRate("1");
		payInfo.setProductName(UnityPlayerNativeActivity
				.getPayProductName(productID));
		payInfo.setProductId(productID);
		payInfo.setNotifyUri(PayByOther.NotifyUri);
		payInfo.setAppName(PayByOther.AppName);
		// User name and ID are null, so app_user_name and app_user_id go into the bundle as null.
		payInfo.setAppUserName(null);
		payInfo.setAppUserId(null);
		payInfo.setAppOrderId(orderID);

		Intent intent = PayByOther.getPayIntent(payInfo, 1036);
		// The outcome arrives later in mPayCallback rather than as a return value.
		Matrix.invokeActivity(activity, intent, PayByOther.mPayCallback);
	}

	/**
	 * Opens the SDK screen for function code 2092 with no result callback.
	 */
	protected void doSdkSwitchPayType() {
		Intent intent = getSwitchPayTypeIntent(2092);
		Matrix.invokeActivity(maActivity, intent, null);
	}

	private Intent getSwitchPayTypeIntent(int functionCode) {
		Bundle bundle = new Bundle();
		bundle.putInt("function_code", functionCode);
		bundle.putBoolean("screen_orientation", true);
		Intent intent = new Intent(maActivity, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	public static void onDestroy() {
		Matrix.destroy(maActivity);
	}

	/**
	 * which == 0 does nothing. Any other value, including -1 when the key is missing, starts
	 * GameInterface's exit dialog, after calling GameInterface.initializeApp unless
	 * PubUtils.getIMSI returns 1. Confirming finishes the stored activity, and cancelling does
	 * nothing. Parse errors are printed and ignored.
	 */
	private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
		public void onFinished(String data) {
			try {
				JSONObject json = new JSONObject(data);
				int which = json.optInt("which", -1);
				json.optString("label");

				switch (which) {
				case 0:
					break;
				default:
					if (PubUtils.getIMSI(maActivity) != 1) {
						GameInterface.initializeApp(maActivity);
					}
					GameInterface.exit(maActivity, new GameInterface.GameExitCallback() {
						@Override
						public void onConfirmExit() {
							maActivity.finish();
						}

						@Override
						public void onCancelExit() {
						}
					});
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Requests the SDK screen for function code 2050 with an empty background picture entry and
	 * passes the outcome to mQuitCallback. The role-info report is sent again right after the
	 * request is made, before the user answers.
	 */
	public void onExit() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", true);
		bundle.putInt("function_code", 2050);
		bundle.putString("ui_background_pictrue", ""); // 背景图
		Intent intent = new Intent(maActivity, ContainerActivity.class);
		intent.putExtras(bundle);

		Matrix.invokeActivity(maActivity, intent, mQuitCallback);
		doSdkGetUserInfoByCP();
	}

	public static void onStart(Activity activity) {
		Matrix.onStart(activity);

	}

	public static void onRestart(Activity activity) {
		Matrix.onRestart(activity);

	}

	public static void onResume(Activity activity) {
		Matrix.onRestart(activity);

	}

	public static void onNewIntent(Activity activity, Intent intent) {
		Matrix.onNewIntent(activity, intent);

	}

	public static void onPause(Activity activity) {
		Matrix.onPause(activity);

	}

	public static void onStop(Activity activity) {
		Matrix.onStop(activity);

	}

	public static void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		Matrix.onActivityResult(activity, requestCode, resultCode, data);

	}

	// 360 SDK 角色信息统计
	public static void doSdkGetUserInfoByCP() {
		// Role info comes from a hard-coded sample string of "|"-separated key,value cells, parsed
		// as real data would be.
		String strInfo = "|zonename,龙号角岛|power,4651|roleid,16086|rolename,玩家甲|type,enterServer|vip,1|zoneid,3|rolelevel,6";

		System.out
				.println("PayByOther.doSdkGetUserInfoByCP---strInfo:" + strInfo);
		Map<String, String> infoMap = new HashMap<String, String>();
		// The leading "|" produces an empty first cell, which the loop skips. Any cell without
		// exactly one comma, such as "a,b,c" or "a", is dropped.
		String[] sourceStrArray = strInfo.split("\\|");
		for (int i = 0; i < sourceStrArray.length; i++) {
			String strCell = sourceStrArray[i];
			if (strCell.equals("")) {
				continue;
			}
			String[] cellArray = strCell.split(",");
			if (cellArray.length == 2) {
				infoMap.put(cellArray[0], cellArray[1]);
			}
		}

		// Each expected key falls back to a default when it is missing. With the sample string,
		// zoneid becomes the integer 3, rolelevel 6, power 4651 and vip 1. professionid, partyid
		// and partyroleid are absent from the string, so they become 0.
		Map<String, Object> eventParams = new HashMap<String, Object>();

		String e_type = infoMap.get("type");
		if (e_type == null) {
			e_type = "enterServer";
		}
		eventParams.put("type", e_type);

		String e_zoneid = infoMap.get("zoneid");
		if (e_zoneid == null) {
			e_zoneid = "1";
		}
		// Integer.parseInt throws NumberFormatException for a non-numeric value. Nothing in this
		// method catches it, so the exception reaches the caller, which includes the constructor.
		eventParams.put("zoneid", Integer.parseInt(e_zoneid));

		String e_zonename = infoMap.get("zonename");
		if (e_zonename == null) {
			e_zonename = "圣龙学院";
		}
		eventParams.put("zonename", e_zonename);

		String e_roleid = infoMap.get("roleid");
		if (e_roleid == null) {
			e_roleid = "0";
		}
		// roleid stays a string, unlike the numeric ids parsed with Integer.parseInt.
		eventParams.put("roleid", e_roleid);

		// For the name-like fields, an empty string is replaced just as a missing key is; the
		// numeric fields and friendlist only handle a missing key.
		String e_rolename = infoMap.get("rolename");
		if (e_rolename == null) {
			e_rolename = "无";
		} else if (e_rolename.equals("")) {
			e_rolename = "无";
		}
		eventParams.put("rolename", e_rolename);

		String e_professionid = infoMap.get("professionid");
		if (e_professionid == null) {
			e_professionid = "0";
		}
		eventParams.put("professionid", Integer.parseInt(e_professionid));

		String e_profession = infoMap.get("profession");
		if (e_profession == null) {
			e_profession = "无";
		} else if (e_profession.equals("")) {
			e_profession = "无";
		}
		eventParams.put("profession", e_profession);

		String e_gender = infoMap.get("gender");
		if (e_gender == null) {
			e_gender = "无";
		} else if (e_gender.equals("")) {
			e_gender = "无";
		}
		eventParams.put("gender", e_gender);

		String e_rolelevel = infoMap.get("rolelevel");
		if (e_rolelevel == null) {
			e_rolelevel = "1";
		}
		eventParams.put("rolelevel", Integer.parseInt(e_rolelevel));

		String e_power = infoMap.get("power");
		if (e_power == null) {
			e_power = "0";
		}
		eventParams.put("power", Integer.parseInt(e_power));

		String e_vip = infoMap.get("vip");
		if (e_vip == null) {
			e_vip = "0";
		}
		eventParams.put("vip", Integer.parseInt(e_vip));

		// 帮派相关字段
		String e_partyid = infoMap.get("partyid");
		if (e_partyid == null) {
			e_partyid = "0";
		}
		eventParams.put("partyid", Integer.parseInt(e_partyid));

		String e_partyname = infoMap.get("partyname");
		if (e_partyname == null) {
			e_partyname = "无";
		} else if (e_partyname.equals("")) {
			e_partyname = "无";
		}
		eventParams.put("partyname", e_partyname);

		String e_partyroleid = infoMap.get("partyroleid");
		if (e_partyroleid == null) {
			e_partyroleid = "0";
		}
		eventParams.put("partyroleid", Integer.parseInt(e_partyroleid));

		String e_partyrolename = infoMap.get("partyrolename");
		if (e_partyrolename == null) {
			e_partyrolename = "无";
		} else if (e_partyrolename.equals("")) {
			e_partyrolename = "无";
		}
		eventParams.put("partyrolename", e_partyrolename);

		String e_friendlist = infoMap.get("friendlist");
		if (e_friendlist == null) {
			e_friendlist = "无";
		}
		eventParams.put("friendlist", e_friendlist);

		System.out.println("PayByOther.doSdkGetUserInfoByCP---eventParams:"
				+ eventParams);
		// Sends the map to Matrix with the activity stored by getInstance.
		Matrix.statEventInfo(maActivity, eventParams);
	}

}
