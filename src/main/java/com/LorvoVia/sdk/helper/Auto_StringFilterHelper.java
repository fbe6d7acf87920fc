package com.LorvoVia.sdk.helper;

import android.content.Context;

/**
 * 用户输入的文字过滤；登录成功后初始化
 */
public class Auto_StringFilterHelper {
	private static Auto_StringFilterHelper instance;
	private Context mContext;

	public static synchronized Auto_StringFilterHelper getInstance() {
		if (instance == null) {
			instance = new Auto_StringFilterHelper();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
	}
}
