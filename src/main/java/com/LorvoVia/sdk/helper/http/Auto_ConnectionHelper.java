package com.LorvoVia.sdk.helper.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.utils.AUTODEBUG;

/**
 * 网络状态监控：讨论服务运行期间记录网络的变化
 */
public class Auto_ConnectionHelper {
	private static final String TAG = Auto_ConnectionHelper.class.getSimpleName();
	private static Auto_ConnectionHelper instance;
	private Context mContext;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AUTODEBUG.d(TAG, "network " + (Auto_PhoneHelper.isNetworkOk(context) ? "available" : "lost"));
		}
	};

	public static synchronized Auto_ConnectionHelper getInstance() {
		if (instance == null) {
			instance = new Auto_ConnectionHelper();
		}
		return instance;
	}

	public synchronized void register(Context context) {
		if (mContext != null) {
			return;
		}
		mContext = context.getApplicationContext();
		mContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public synchronized void unRegister() {
		if (mContext != null) {
			mContext.unregisterReceiver(receiver);
			mContext = null;
		}
	}
}
