// Stand-in for the 360 game centre SDK's entry (not shipped here). invokeActivity answers at once
// instead of opening the SDK's screens: pay (function_code 1036) answers {"error_code":-1}, unpaid,
// unless a test set nextPayErrorCode (0 paid, -2 cancel, 1 failed) for the next pay; quit (2050)
// answers {"which":2,"label":"exit"}; other codes get no answer. The rest does nothing.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.Map;

public class Matrix {
	public static final int FUNCTION_PAY = 1036;
	public static final int FUNCTION_QUIT = 2050;
	public static final int PAY_UNPAID = -1;

	/** error_code of the next pay answer; reset to unpaid after each pay. */
	public static int nextPayErrorCode = PAY_UNPAID;

	public static void init(Activity activity, CPCallBackMgr.MatrixCallBack callBack) {
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		int functionCode = intent.getIntExtra("function_code", 0);
		System.out.println("Matrix.invokeActivity function_code=" + functionCode);
		if (callback == null) {
			return;
		}
		if (functionCode == FUNCTION_PAY) {
			int errorCode = nextPayErrorCode;
			nextPayErrorCode = PAY_UNPAID;
			callback.onFinished("{\"error_code\":" + errorCode + "}");
		} else if (functionCode == FUNCTION_QUIT) {
			callback.onFinished("{\"which\":2,\"label\":\"exit\"}");
		}
	}

	public static void destroy(Context context) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onRestart(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onNewIntent(Activity activity, Intent intent) {
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public static void statEventInfo(Context context, Map<String, Object> eventParams) {
	}
}
