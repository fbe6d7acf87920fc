/*
 * Click handler for the dialog's weixin_button. It only dismisses the dialog; it starts no payment
 * and sends no callback.
 */
package com.jallatro.pay;

import android.view.View;

final class WeixinButtonListener implements View.OnClickListener {
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}

	private PayChooseDialog dialog;

	WeixinButtonListener(PayChooseDialog dialog1) {
		this.dialog = dialog1;
	}
}
