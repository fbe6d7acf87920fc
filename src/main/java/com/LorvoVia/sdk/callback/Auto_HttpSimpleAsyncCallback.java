/*
 * Base callback that can show a blocking wait dialog while a request runs and closes it on either
 * outcome. The dialog is created only when requested and the context is a live Activity.
 * Subclasses that override onSuccess or onFailure must call super, or the dialog stays up.
 */
package com.LorvoVia.sdk.callback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;

/**
 * Auto_IAsyncCallback的默认实现：showWait为true时在请求期间显示等待框，子类调用super结束等待
 */
public class Auto_HttpSimpleAsyncCallback implements Auto_IAsyncCallback {

	private ProgressDialog waitDialog;

	public Auto_HttpSimpleAsyncCallback(Context context, boolean showWait) {
		// A ProgressDialog needs an Activity window that is not finishing; any other context
		// silently skips the dialog.
		if (showWait && context instanceof Activity && !((Activity) context).isFinishing()) {
			waitDialog = new ProgressDialog(context);
			waitDialog.setMessage("请稍候...");
			// Not cancelable, so the user cannot dismiss it with back; only dismissWait closes it.
			waitDialog.setCancelable(false);
			waitDialog.show();
		}
	}

	private void dismissWait() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
		// Cleared so a second dismiss call, for example success after failure, does nothing.
		waitDialog = null;
	}

	@Override
	public void onSuccess(Object[] obj) {
		dismissWait();
	}

	@Override
	public void onFailure(Object[] obj) {
		dismissWait();
	}

	/** 以"请求失败"结束回调 */
	public static void callbackRequestHttpError(Auto_IAsyncCallback callback) {
		// A null callback is ignored; otherwise the failure carries the generic request-failed
		// error in obj[0].
		if (callback != null) {
			callback.onFailure(new Object[] { Auto_JsonParseHelper.getRequstFailError() });
		}
	}
}
