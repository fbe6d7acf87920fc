/*
 * Handles the exit prompt's continue button. The onClick parameter shadows the field, so only the
 * prompt is dismissed and the payment-choice dialog underneath stays open.
 */
package com.jallatro.pay;

import android.content.DialogInterface;

final class ContinuePayListener implements android.content.DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	private PayChooseDialog dialog;

	ContinuePayListener(PayChooseDialog dialog2) {
	}
}
