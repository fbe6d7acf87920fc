/*
 * Static helpers for the billing code, grouped around telephony and package lookups, hashing and
 * encoding, and a background payment-log report. The lookups catch their exceptions and return 0,
 * "" or null, so callers always get a value even without a SIM, telephony service or permission.
 * Send joins its own fields with game id, app id, version, operator and user id into one GET
 * query, then runs HttpConnect and parseJson on a new thread and discards the result.
 */
package com.jallatro.pay.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.jallatro.pay.Payment;

import java.net.URLEncoder;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * 计费公用方法
 */
public class PubUtils {
	private static final String TAG = "XOPayment:PubUtils";
	private static final String PAY_LOG_URL = "http://pay.vendor.example/PayServer/payLog/payLog.do";

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 运营商
	 * 
	 * @return 0 无卡或未知，1 移动，2 联通，3 电信
	 */
	public static int getIMSI(Context context) {
		String operator = null;
		try {
			operator = telephony(context).getSimOperator();
		} catch (Exception e) {
			// 没有电话服务：按无卡处理
		}
		if (operator == null) {
			return 0;
		}
		// The operator string is compared whole against fixed lists; an empty string or any
		// unlisted code falls through to 0, the same as no SIM.
		if (operator.equals("46000") || operator.equals("46002")
				|| operator.equals("46004") || operator.equals("46007")
				|| operator.equals("46008")) {
			return 1;
		}
		if (operator.equals("46001") || operator.equals("46006")
				|| operator.equals("46009")) {
			return 2;
		}
		if (operator.equals("46003") || operator.equals("46005")
				|| operator.equals("46011")) {
			return 3;
		}
		return 0;
	}

	/**
	 * SIM 卡是否可用
	 */
	public static boolean simCardReady(Context context) {
		try {
			// Only SIM_STATE_READY counts; absent, locked or unknown states and a missing
			// telephony service all give false.
			return telephony(context).getSimState() == TelephonyManager.SIM_STATE_READY;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * application 的 meta-data，没有时为 null（数字值转成字符串）
	 */
	static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta == null) {
				return null;
			}
			Object value = meta.get(key);
			// Bundle.get returns the stored type, so an integer meta-data value of 100 comes back
			// as the string "100".
			return value == null ? null : String.valueOf(value);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getAppID(Context context) {
		return getMetaData(context, "XO_APPID");
	}

	public static String getBDID(Context context) {
		return getMetaData(context, "BDID");
	}

	/**
	 * 配置文件中的游戏id，配置未读取时为 null
	 */
	public static String getGameID(Context context) {
		// The context argument is unused; the value comes from the static Payment.config.
		return Payment.config == null ? null : Payment.config.GameId;
	}

	public static String getVserionCode(Context context) {
		try {
			// Returns versionCode as a decimal string, or "" when the package lookup fails.
			return String.valueOf(context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getImei(Context context) {
		try {
			String imei = telephony(context).getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			// 没有权限时抛 SecurityException，没有电话服务时为空指针
			return "";
		}
	}

	public static String getIMSINUM(Context context) {
		try {
			String imsi = telephony(context).getSubscriberId();
			// Falls back to "" on any failure, like getImei, so the value can go straight into
			// request strings.
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 累计该卡的计费金额（分）
	 */
	public static void setSaveBuyRecording(Context context, String prefsName,
			int rmb, String imsiNum) {
		// Mode 0 is MODE_PRIVATE; the running total is keyed by the subscriber id passed in, so
		// each SIM keeps its own sum.
		SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
		// Example: a stored 400 plus rmb 600 saves 1000; commit writes synchronously before
		// returning.
		int total = prefs.getInt(imsiNum, 0) + rmb;
		prefs.edit().putInt(imsiNum, total).commit();
		PayLog.Log(TAG, "buy recording " + imsiNum + ":" + total);
	}

	/**
	 * 上报计费日志
	 */
	public static void Send(Context context, String code, int status, int rmb,
			String imei, String msg, String name, String orderId, String channel) {
		// Every string parameter goes through urlEncodeUTF, which turns null into an empty value;
		// status, rmb, versionCode and ope are appended raw because they are numbers or digit
		// strings.
		final String url = PAY_LOG_URL + "?code=" + urlEncodeUTF(code)
				+ "&status=" + status
				+ "&rmb=" + rmb
				+ "&imei=" + urlEncodeUTF(imei)
				+ "&msg=" + urlEncodeUTF(msg)
				+ "&name=" + urlEncodeUTF(name)
				+ "&orderid=" + urlEncodeUTF(orderId)
				+ "&channel=" + urlEncodeUTF(channel)
				+ "&gameid=" + urlEncodeUTF(getGameID(context))
				+ "&appid=" + urlEncodeUTF(getAppID(context))
				+ "&versionCode=" + getVserionCode(context)
				+ "&ope=" + getIMSI(context)
				+ "&uid=" + urlEncodeUTF(Payment.getUserid());
		PayLog.Log(TAG, "Send:" + url);
		// The request runs on its own thread so the caller is not blocked on the network; the
		// parsed reply is dropped and failures reach only the debug log.
		new Thread(new Runnable() {
			@Override
			public void run() {
				parseJson(new HttpConnect(url).Connect());
			}
		}).start();
	}

	/**
	 * 解析服务器返回的 JSON
	 * 
	 * @return 解析失败时为 null
	 */
	public static JSONObject parseJson(String response) {
		PayLog.Log(TAG, "response:" + response);
		// HttpConnect returns null on failure, so every network error ends here as well as an
		// empty body.
		if (isEmpty(response)) {
			return null;
		}
		try {
			// A body that is not a JSON object, such as a JSON array or plain text, throws here
			// and yields null.
			return new JSONObject(response);
		} catch (Exception e) {
			PayLog.Log(TAG, "parseJson failed:" + e);
			return null;
		}
	}

	/**
	 * 保留前 n 个字符
	 */
	public static String strLen(String s, int n) {
		// Example: strLen("abcdef", 4) gives "abcd"; null or a string of 4 or fewer characters
		// comes back unchanged.
		if (s == null || s.length() <= n) {
			return s;
		}
		return s.substring(0, n);
	}

	/**
	 * 保留后 n 个字符
	 */
	public static String strLen2(String s, int n) {
		// Example: strLen2("abcdef", 4) gives "cdef"; null or a string no longer than n comes back
		// unchanged.
		if (s == null || s.length() <= n) {
			return s;
		}
		return s.substring(s.length() - n);
	}

	public static String toHexString(int value) {
		return Integer.toHexString(value);
	}

	/**
	 * @return 不是数字时为 0
	 */
	public static int parseInt(String s) {
		try {
			// trim lets " 42 " parse as 42; null, blank, non-numeric or out-of-int-range input all
			// become 0, so a real 0 looks the same as a failure.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static String MD5(String s) {
		try {
			// Hashes the UTF-8 bytes of the string; a null argument throws inside the try and
			// yields "".
			return md5Hex(s.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 小写十六进制的 MD5
	 */
	static String md5Hex(byte[] data) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(data);
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff stops negative bytes from sign-extending and %02x pads, so byte
			// 0x0a becomes "0a" and the digest is always 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static String urlEncodeUTF(String s) {
		// Null becomes an empty string instead of "null", so missing fields are sent empty in the
		// query strings built by Send and UpdateGame.
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static int getIdentifier(Context context, String name, String type) {
		// Resolves a resource id by name and type in the app's own package; the platform returns 0
		// when no such resource exists.
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	/**
	 * 是否横屏
	 */
	public static boolean isScreenChange(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
