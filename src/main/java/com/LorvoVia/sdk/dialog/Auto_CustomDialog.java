/*
 * Two-button text dialog built only through its Builder, which records the message, button texts
 * and listeners and then creates the dialog. The layout and view ids are looked up by resource
 * name at runtime. A button without text is hidden, and a button without a listener just dismisses
 * the dialog.
 */
package com.LorvoVia.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

/**
 * 提示对话框：一段文字，确定、取消两个按钮
 */
public class Auto_CustomDialog extends Dialog {

	/**
	 * Private, so the Builder is the only way to create one and the layout is always set by
	 * create.
	 */
	private Auto_CustomDialog(Context context) {
		super(context);
		// Must come before setContentView in create, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the layout draw its own rounded or styled frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	public static class Builder {
		private final Context context;
		private String message;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/** 没设置文字的按钮不显示 */
		public Auto_CustomDialog create() {
			final Auto_CustomDialog dialog = new Auto_CustomDialog(context);
			// Layout and ids are resolved by name, so renaming these resources breaks the dialog
			// at runtime.
			dialog.setContentView(Auto_ResourceUtils.getLayoutResId(context, "auto_comm_dialog_layout_material"));
			((TextView) dialog.findViewById(Auto_ResourceUtils.getIdsResId(context, "auto_message"))).setText(message);
			bindButton(dialog, "auto_button1", positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, "auto_button2", negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void bindButton(final Auto_CustomDialog dialog, String id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(Auto_ResourceUtils.getIdsResId(context, id));
			// Only null hides a button; an empty string still shows an empty button.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A given listener is called with this dialog and BUTTON_POSITIVE or
					// BUTTON_NEGATIVE, and it must dismiss the dialog itself if it wants it
					// closed.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
