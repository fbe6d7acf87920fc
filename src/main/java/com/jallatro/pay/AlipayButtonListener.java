/*
 * Click handler for the payment-choice dialog's alipay_button. It only dismisses the dialog; it
 * starts no payment and sends no callback.
 */
package com.jallatro.pay;

import android.view.View;

/**
 * 支付宝按钮
 */
final class AlipayButtonListener implements View.OnClickListener {
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}

	private PayChooseDialog dialog;

	AlipayButtonListener(PayChooseDialog dialog1) {
		this.dialog = dialog1;
	}
}
