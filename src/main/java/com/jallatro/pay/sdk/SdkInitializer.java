/*
 * Initialises SdkManager from an activity; a repeat call has no effect because SdkManager.init
 * keeps only its first context.
 */
package com.jallatro.pay.sdk;

import android.app.Activity;

import com.jallatro.pay.SdkManager;

/**
 * 读取配置之前的初始化：清单中的 Application 不一定初始化 SdkManager，这里补上
 */
public class SdkInitializer {
	public static void init(Activity activity) {
		SdkManager.getInstance().init(activity);
	}
}
