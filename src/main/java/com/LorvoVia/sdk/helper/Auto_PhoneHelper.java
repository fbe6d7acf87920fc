package com.LorvoVia.sdk.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;

import java.util.UUID;

/**
 * 设备信息工具类
 */
public class Auto_PhoneHelper {

	/** 检查网络，不可用时提示用户 */
	public static boolean checkNetworkAndPrompts(Context context) {
		boolean ok = isNetworkOk(context);
		if (!ok) {
			Auto_WindowHelper.showTips(context, "网络不可用，请检查网络设置");
		}
		return ok;
	}

	public static boolean isNetworkOk(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** 输入法是否处于打开状态 */
	public static boolean getInputState(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm != null && imm.isActive();
	}

	public static void inputMethodHide(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 应用清单中application的meta-data开关，例如ENABLE_ACCOUNTLOGIN */
	public static boolean isEnabled(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			return meta != null && meta.getBoolean(key, false);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 设备标识，作为"MAC"参数发给服务器 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			// 没有ANDROID_ID的设备使用一个保存下来的随机标识
			id = Auto_PreferencesUtils.getStringValue(context, "device_uuid", "");
			if (id.length() == 0) {
				id = uuidCreate();
				Auto_PreferencesUtils.setString(context, "device_uuid", id);
			}
		}
		return id;
	}

	/** phone 或 pad */
	public static String getDeiveType(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
	}

	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int getScreenWidth(Context context) {
		return metrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return metrics(context).heightPixels;
	}

	public static int getDensityDpi(Context context) {
		return metrics(context).densityDpi;
	}

	public static int screenDpToPx(Context context, float dp) {
		return (int) (dp * metrics(context).density + 0.5f);
	}

	public static String uuidCreate() {
		return UUID.randomUUID().toString();
	}
}
