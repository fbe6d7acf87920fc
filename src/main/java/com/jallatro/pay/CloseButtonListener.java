/*
 * Click handler for the dialog's close icon. Instead of closing the dialog, it opens the prompt
 * asking whether to abandon payment.
 */
package com.jallatro.pay;

import android.view.View;

/**
 * 关闭按钮
 */
final class CloseButtonListener implements View.OnClickListener {
	@Override
	public final void onClick(View v) {
		dialog.showExitConfirm();
	}

	private PayChooseDialog dialog;

	CloseButtonListener(PayChooseDialog dialog1) {
		this.dialog = dialog1;
	}
}
