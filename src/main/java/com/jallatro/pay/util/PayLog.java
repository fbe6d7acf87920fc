/*
 * Writes a debug-level platform log line only when Payment.isDebug() is true; String.valueOf turns
 * a null message into the text "null".
 */
package com.jallatro.pay.util;

import com.jallatro.pay.Payment;

/**
 * 计费日志，只在调试模式下输出
 */
public class PayLog {
	public static void Log(String tag, String msg) {
		if (Payment.isDebug()) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}
}
