/*
 * Untitled, transparent-framed dialog that shows the waiting-progress layout, created only through
 * the factory.
 */
package com.LorvoVia.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

/**
 * 请求服务器时显示的等待对话框
 */
public class Auto_c_my_dialog extends Dialog {

	private Auto_c_my_dialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// The layout is found by name through Auto_ResourceUtils, so it must exist under that
		// name.
		setContentView(Auto_ResourceUtils.getLayoutResId(context, "auto_dialog_waiting_progress_layout"));
	}

	/** 转圈的等待框：点外面不消失，返回键可以关掉 */
	public static Auto_c_my_dialog getWeakSpinnerDialog(Context context) {
		// The caller still has to show and dismiss it.
		Auto_c_my_dialog dialog = new Auto_c_my_dialog(context);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		return dialog;
	}
}
