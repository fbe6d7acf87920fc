/*
 * Change-password screen. The user id comes from the "userid" intent extra, read in
 * inflateMenuView. The OK button checks the old, new and repeated passwords, then posts them with
 * the user id to the server URL behind a spinner. On success the new password is written to the
 * local login table and the screen closes. On error the old-password field is cleared and the
 * parsed error description is shown.
 */
package com.LorvoVia.sdk.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.LorvoVia.sdk.activity.Auto_ActionbarBaseActivity;
import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.callback.Auto_IHttpClientPost;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_login;
import com.LorvoVia.sdk.dialog.Auto_c_my_dialog;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.utils.Auto_StringUtil;

import java.util.HashMap;

public class Auto_ModifyPwdActivity extends Auto_ActionbarBaseActivity {
	private static final String TAG = Auto_ModifyPwdActivity.class
			.getSimpleName();
	private Context mContext;
	/**
	 * Set in inflateMenuView; it is sent as "userid" in the request and used as the key for the
	 * local password update.
	 */
	private String userid;
	private EditText oldpwd, newpwd, newpwdagain;
	private Button OKbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mContext = this;
		setContentView(Auto_ResourceUtils.getLayoutResId(mContext,
				"auto_modifypwd_activity"));
		oldpwd = (EditText) findViewById(Auto_ResourceUtils.getIdsResId(
				mContext, "auto_id_modifypwd_old"));
		newpwd = (EditText) findViewById(Auto_ResourceUtils.getIdsResId(
				mContext, "auto_id_modifypwd_new"));
		newpwdagain = (EditText) findViewById(Auto_ResourceUtils.getIdsResId(
				mContext, "auto_id_modifypwd_new_again"));
		OKbtn = (Button) findViewById(Auto_ResourceUtils.getIdsResId(mContext,
				"auto_id_modifypwd_btn"));
		OKbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final String old = oldpwd.getText().toString().trim();
				final String news = newpwd.getText().toString().trim();
				final String newsagain = newpwdagain.getText().toString()
						.trim();

				if (old == null || old.length() == 0) {
					Auto_WindowHelper.showTips(mContext, "旧密码不能为空");
					return;
				}
				// Rejects only lengths 1 to 5: "abc" (length 3) shows the minimum-length tip and
				// clears both new fields. An empty new password passes here and is left to
				// isPassword.
				if (news != null && (news.length() < 6 && news.length() > 0)) {
					Auto_WindowHelper.showTips(mContext, "密码最少6位");
					newpwd.setText("");
					newpwdagain.setText("");
					return;
				}
				if (!Auto_StringUtil.isPassword(news)) {
					Auto_WindowHelper.showTips(mContext, "密码不合法");
					newpwd.setText("");
					newpwdagain.setText("");
					return;
				}
				// Compared after trimming, so leading or trailing spaces in either field do not
				// cause a mismatch.
				if (!news.equals(newsagain)) {
					Auto_WindowHelper.showTips(mContext, "两次输入的密码不一致");
					newpwd.setText("");
					newpwdagain.setText("");
					return;
				}
				final Auto_c_my_dialog dialog = Auto_c_my_dialog
						.getWeakSpinnerDialog(mContext);
				dialog.show();
				OKbtn.setEnabled(false);
				// Request body: the fixed "mid" value 1025 plus the user id, the old password and
				// the new one.
				HashMap<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("mid", 1025);
				parameters.put("userid", userid);
				parameters.put("old_password", old);
				parameters.put("password", news);
				Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(),
						parameters, new Auto_IHttpClientPost() {

							@Override
							public void hcpoOk(String paramString) {
								AUTODEBUG.d(TAG, "hcpoOk para=" + paramString);
								// The local table is changed only after the server accepts, so the
								// stored password follows the server's state.
								Auto_c_db_help_login.updateLoginpwd(mContext,
										userid, news);
								Auto_WindowHelper.showTips(mContext, "修改密码成功");
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								OKbtn.setEnabled(true);
								finish();
							}

							@Override
							public void hcpoError(String paramString) {
								AUTODEBUG.d(TAG,
										"hcpoError para=" + paramString);
								// Only the old password is cleared on error; the new ones stay
								// filled so the user can retry.
								oldpwd.setText("");
								// The error string is parsed, and its first element is cast to
								// Auto_BeanHttpError for the message.
								Object[] obj = Auto_JsonParseHelper
										.parse(paramString);
								Auto_WindowHelper
										.showTips(
												mContext,
												((Auto_BeanHttpError) obj[0]).description);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								OKbtn.setEnabled(true);
								return;
							}
						});
			}
		});

	}

	@Override
	protected void onTitlebarBackIconClick(View paramView) {
		finish();
	}

	@Override
	protected View inflateMenuView() {
		// The user id is read here, not in onCreate, so it is set only once the base class calls
		// this method.
		userid = getIntent().getStringExtra("userid");
		setTitlebarTitle("修改密码");
		hideTitlebarTitle(false);
		return null;
	}

}
