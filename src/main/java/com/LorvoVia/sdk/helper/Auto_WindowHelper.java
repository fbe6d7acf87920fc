package com.LorvoVia.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 界面提示与跳转
 */
public class Auto_WindowHelper {

	/** 在主线程弹出提示，可在任意线程调用 */
	public static void showTips(final Context context, final String tips) {
		if (context == null || TextUtils.isEmpty(tips)) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context.getApplicationContext(), tips, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context.getApplicationContext(), tips, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void enterNextActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
