// Stand-in for China Mobile's game billing SDK (not shipped here). Nothing is ever charged: billing
// answers cancel (3) unless a test set nextResult (1 paid, 2 failed) for the next billing; exit
// confirms at once where the real SDK shows a dialog.
package cn.cmgame.billing.api;

import android.app.Activity;

public class GameInterface {
	public static final int RESULT_CANCEL = 3;

	/** Result of the next doBilling; reset to cancel after each billing. */
	public static int nextResult = RESULT_CANCEL;

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object extra);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public static void initializeApp(Activity activity) {
	}

	/**
	 * Ignores useSms and repeated and calls back before returning, where the real SDK first shows
	 * its payment dialog.
	 */
	public static void doBilling(Activity activity, boolean useSms, boolean repeated,
			String billingIndex, String cpParam, IPayCallback callback) {
		int result = nextResult;
		nextResult = RESULT_CANCEL;
		System.out.println("GameInterface.doBilling " + billingIndex + " cp=" + cpParam + " -> " + result);
		callback.onResult(result, billingIndex, null);
	}

	public static void exit(Activity activity, GameExitCallback callback) {
		callback.onConfirmExit();
	}
}
