/*
 * Sends the dialog's amount, code, param and callback to the Payment singleton with tag 0, then
 * closes the dialog. Payment.getInstance must already have run.
 */
package com.jallatro.pay;

import android.view.View;

/**
 * 话费支付按钮
 */
final class SmsButtonListener implements View.OnClickListener {
	@Override
	public final void onClick(View v) {
		Payment
 instance = Payment.instance;
		instance.pay(0, dialog.amountFen, dialog.payCode,
				dialog.payParam, dialog.callback);
		dialog.dismiss();
	}

	private PayChooseDialog dialog;

	SmsButtonListener(PayChooseDialog dialog1) {
		this.dialog = dialog1;
	}
}
