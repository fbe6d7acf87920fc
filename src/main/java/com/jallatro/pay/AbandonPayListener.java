/*
 * Handles the exit prompt's quit button. It reports a cancelled payment (tag 0, code -2) to the
 * dialog's callback, then closes the prompt and the payment-choice dialog.
 */
package com.jallatro.pay;

import android.content.DialogInterface;

final class AbandonPayListener implements android.content.DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface di, int which) {
		dialog.callback.payResult(0, -2, "取消支付", "",
				"xo");
		di.dismiss();
		dialog.dismiss();
	}
	private PayChooseDialog dialog;

	AbandonPayListener(PayChooseDialog dialog2) {
		this.dialog = dialog2;
	}
}
