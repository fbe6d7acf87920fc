// Stand-in for China Telecom's Egame pay SDK (not shipped here). Nothing is ever charged: pay
// answers payCancel with the request's params unless a test set nextResult (RESULT_FAILED or
// RESULT_SUCCESS) for the next pay.
package cn.egame.terminal.paysdk;

import android.app.Activity;

import java.util.HashMap;

public class EgamePay {
	public static final int RESULT_CANCEL = 0;
	public static final int RESULT_FAILED = 1;
	public static final int RESULT_SUCCESS = 2;
	/** Error code payFailed reports. */
	public static final int FAILED_CODE = -1;

	/** Result of the next pay; reset to cancel after each pay. */
	public static int nextResult = RESULT_CANCEL;

	public static void init(Activity activity) {
	}

	/**
	 * Calls the listener before returning, where the real Egame SDK first shows its own payment
	 * screen.
	 */
	public static void pay(Activity activity, HashMap<String, String> params, EgamePayListener listener) {
		int result = nextResult;
		nextResult = RESULT_CANCEL;
		System.out.println("EgamePay.pay " + params + " -> " + result);
		if (result == RESULT_SUCCESS) {
			listener.paySuccess(params);
		} else if (result == RESULT_FAILED) {
			listener.payFailed(params, FAILED_CODE);
		} else {
			listener.payCancel(params);
		}
	}
}
