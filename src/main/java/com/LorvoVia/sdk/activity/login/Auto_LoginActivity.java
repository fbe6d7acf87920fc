/*
 * Phone-number login screen for the SDK. The login button checks the number and password, shows a
 * spinner and calls loginByPhoneNumber. On success it starts Auto_DiscussionService, hands the
 * user as JSON to the LORVOVIA_INTERFACE singleton, saves both fields to preferences and closes.
 * On failure it clears the fields, reports the failure and shows the server's error text. onResume
 * puts the saved values back, and the title-bar menu runs the separate loginLORVOVIA flow.
 */
package com.LorvoVia.sdk.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_ActionbarBaseActivity;
import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.callback.Auto_IAsyncCallback;
import com.LorvoVia.sdk.dialog.Auto_c_my_dialog;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.account.Auto_AccountHttphelper;
import com.LorvoVia.sdk.sdk_interface.AUTOTHINKLOGIN_CB;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA_INTERFACE;
import com.LorvoVia.sdk.service.Auto_DiscussionService;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.utils.Auto_StringUtil;

public class Auto_LoginActivity extends Auto_ActionbarBaseActivity {
	private static final String TAG = Auto_LoginActivity.class.getSimpleName();
	private Context mContext;
	private Button login;
	private EditText phonenum, passward;
	private TextView regist, find;
	private String gameid;

	/**
	 * Taken from the launching intent's boolean extra; stays false when there is no intent or the
	 * extra is missing.
	 */
	private boolean login_in_sdk = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden on open, even though both fields ask for focus below.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mContext = this;
		if (getIntent() != null) {
			login_in_sdk = getIntent().getBooleanExtra("login_in_sdk", false);
		}
		setContentView(Auto_ResourceUtils.getLayoutResId(mContext,
				"auto_login_activity"));
		gameid = Auto_UserHelper.getGameId(mContext);
		phonenum = (EditText) this.findViewById(Auto_ResourceUtils
				.getIdsResId(mContext, "auto_id_login_num"));
		passward = (EditText) this.findViewById(Auto_ResourceUtils
				.getIdsResId(mContext, "auto_id_login_pwd"));
		phonenum.setFocusableInTouchMode(true);
		phonenum.setFocusable(true);
		phonenum.requestFocus();

		passward.setFocusableInTouchMode(true);
		passward.setFocusable(true);
		// Both fields ask for focus in turn, so the password field, asked last, holds focus when
		// the screen appears.
		passward.requestFocus();

		phonenum.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Checks the number only when the field loses focus and is not empty after
				// trimming, so an untouched field raises no tip; the login button checks again
				// anyway.
				if (!hasFocus) {
					String input = phonenum.getText().toString().trim();
					if (!(input == null || input.length() <= 0)) {
						if (!Auto_StringUtil.isMobileNO(input)) {
							Auto_WindowHelper.showTips(mContext, "请输入正确的11位手机号码");
						}
					}
				}
			}
		});

		find = (TextView) this.findViewById(Auto_ResourceUtils.getIdsResId(
				mContext, "auto_id_login_find_pwd"));
		regist = (TextView) this.findViewById(Auto_ResourceUtils.getIdsResId(
				mContext, "auto_id_login_regist"));
		login = (Button) this.findViewById(Auto_ResourceUtils.getIdsResId(
				mContext, "auto_id_login_btn"));

		regist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, Auto_RegistActivity.class);
				// Register and find-password open the same activity; only the "operation" extra
				// ("regist" or "find") differs, and the game id goes with it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("operation", "regist");
				intent.putExtra("gameid", gameid);
				mContext.startActivity(intent);
			}
		});
		find.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, Auto_RegistActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("operation", "find");
				intent.putExtra("gameid", gameid);
				mContext.startActivity(intent);
			}
		});
		login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String mac = Auto_PhoneHelper.getDeviceId(mContext);
				final String num = phonenum.getText().toString().trim();
				final String pwd = passward.getText().toString().trim();
				// The checks run in order (empty number, empty password, bad number format), and
				// the first one that fails shows a tip and returns before any network call.
				if (num == null || num.length() == 0) {
					Auto_WindowHelper.showTips(mContext, "手机号不能为空");
					return;
				}
				if (pwd == null || pwd.length() == 0) {
					Auto_WindowHelper.showTips(mContext, "密码不能为空");
					return;
				}
				if (!Auto_StringUtil.isMobileNO(num)) {
					Auto_WindowHelper.showTips(mContext, "请输入正确的11位手机号码");
					return;
				}

				final Auto_c_my_dialog dialog = Auto_c_my_dialog
						.getWeakSpinnerDialog(mContext);
				dialog.show();
				// The button stays disabled while the request is in flight so repeated taps cannot
				// send duplicate logins; both callbacks enable it again.
				login.setEnabled(false);
				Auto_AccountHttphelper.loginByPhoneNumber(mContext, gameid,
						mac, num, pwd, LORVOVIA_INTERFACE.loginBean,
						new Auto_IAsyncCallback() {

							@Override
							public void onSuccess(Object[] paramArrayOfObject) {
								Intent service = new Intent(mContext,
										Auto_DiscussionService.class);
								mContext.startService(service);

								// The first element of the success array is taken as the user item
								// and serialized to a JSON string for the interface callback.
								Auto_BeanUserInfoOneItem one = (Auto_BeanUserInfoOneItem) paramArrayOfObject[0];
								LORVOVIA_INTERFACE.getInstance()
										.onLoginLORVOVIASucceed(
												one.userOneBeanToJsonStr());

								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								login.setEnabled(true);
								// These saved values are what onResume writes back into the fields
								// on every later resume.
								Auto_PreferencesUtils.setString(mContext,
										"phonenum", num);
								Auto_PreferencesUtils.setString(mContext,
										"passward", pwd);
								finish();
							}

							@Override
							public void onFailure(Object[] paramArrayOfObject) {
								// Clearing here lasts only until the next resume, when onResume
								// puts back the values from the last successful login.
								phonenum.setText("");
								passward.setText("");

								login.setEnabled(true);
								LORVOVIA_INTERFACE.getInstance()
										.onLoginLORVOVIAFail();

								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}

								// The first element of the failure array is expected to be an
								// Auto_BeanHttpError; only its description is shown.
								Auto_BeanHttpError error = (Auto_BeanHttpError) paramArrayOfObject[0];
								Auto_WindowHelper.showTips(mContext,
										error.description);
							}
						});
			}
		});
	}

	@Override
	protected void onResume() {
		// Both keys default to an empty string, so before any successful login the fields are
		// simply blanked.
		String num = Auto_PreferencesUtils.getStringValue(mContext, "phonenum",
				"");
		phonenum.setText(num);
		String pawd = Auto_PreferencesUtils.getStringValue(mContext,
				"passward", "");
		passward.setText(pawd);
		super.onResume();
	}

	@Override
	protected void onTitlebarBackIconClick(View paramView) {
		finish();
	}

	@Override
	protected void onTitlebarMenuClick(View paramView) {
		// The menu login uses the same game id and shared loginBean but passes its result string
		// straight through; success closes the screen, while failure leaves it open with no tip.
		Auto_AccountHttphelper.loginLORVOVIA(mContext, gameid,
				LORVOVIA_INTERFACE.loginBean, new AUTOTHINKLOGIN_CB() {

					@Override
					public void onLoginSucceed(String paramString) {
						LORVOVIA_INTERFACE.getInstance()
								.onLoginLORVOVIASucceed(paramString);
						finish();
					}

					@Override
					public void onLoginFailed() {
						LORVOVIA_INTERFACE.getInstance()
								.onLoginLORVOVIAFail();
					}
				});
	}

	@Override
	protected View inflateMenuView() {
		// Inflates the custom title layout without a parent, shows the title text and passes true
		// to hideBackIcon before handing the view to the base class.
		View v = getLayoutInflater().inflate(
				Auto_ResourceUtils.getLayoutResId(mContext,
						"auto_login_title"), null);
		setTitlebarTitle("登陆");
		hideTitlebarTitle(false);
		hideBackIcon(true);
		return v;
	}

}
