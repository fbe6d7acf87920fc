/*
 * Drives a three-step phone flow that registers an account, resets a password or changes the bound
 * phone number, picked by the "operation" intent extra read in inflateMenuView. The step field
 * moves from 1 to 3 only inside server success callbacks. Step 1 posts the phone number to request
 * a code, step 2 posts the code for verification, and step 3 posts the password or old number and
 * then finishes the activity. Every step reuses the single numtext field and swaps in a fresh
 * myTextWatcher, whose length limits decide when the regist button is enabled. myCountDown
 * throttles the resend button while a code is pending.
 */
package com.LorvoVia.sdk.activity.login;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_ActionbarBaseActivity;
import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.callback.Auto_IHttpClientPost;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_login;
import com.LorvoVia.sdk.dialog.Auto_c_my_dialog;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_WindowHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.utils.Auto_StringUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Auto_RegistActivity extends Auto_ActionbarBaseActivity {

	private static final String TAG = Auto_RegistActivity.class.getSimpleName();
	
	private Context mContext;
	private Button regist,send;
	private CheckBox checkBox;
	private EditText numtext, pwd;
	private TextView agreementtext, link,steptext1,steptext2,steptext3;
	private String phonenum, userid, operation, gameid;
	private myCountDown myCount;
	private myTextWatcher myWatcher;
	private LinearLayout agreement;
	/**
	 * Current stage: 1 is the phone number, 2 the verification code, 3 the password or old phone.
	 * It is advanced only in hcpoOk callbacks, so a failed request leaves the user on the same
	 * step.
	 */
	private int step = 1;
	/**
	 * Resend lockout in milliseconds. At one tick per second, 180000 makes the send label count
	 * down from about 180 to 1.
	 */
	private int COUNTTIME = 180000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The value 3 is WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN.
		getWindow().setSoftInputMode(3);	// 始终隐藏软键盘
		mContext = this;
		
		setContentView(Auto_ResourceUtils.getLayoutResId(mContext, "auto_regist_activity"));
		
		numtext = (EditText) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_regist_num_edit"));
		pwd = (EditText) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_regist_pwd_edit"));
		steptext1  = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_regist_step1"));
		steptext2  = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_regist_step2"));
		steptext3  = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_regist_step3"));
		
		numtext.setFocusableInTouchMode(true);
		numtext.setFocusable(true);
		numtext.requestFocus();
		pwd.setFocusableInTouchMode(true);
		pwd.setFocusable(true);
		// This request comes last, so pwd rather than numtext ends up holding focus.
		pwd.requestFocus();
		regist = (Button) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_regist_btn"));
		regist.setOnClickListener(myOnClickListener);
		// Stays disabled until the active myTextWatcher, or the agreement checkbox, accepts the
		// current input.
		regist.setEnabled(false);
		send = (Button) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_regist_send_btn"));
		// Hidden until step 1 succeeds, because there is no code to resend before then.
		send.setVisibility(View.GONE);
		agreement = (LinearLayout) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_regist_agreement"));
		
		checkBox = (CheckBox) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_regist_check"));
		agreementtext = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_regist_agrement_text"));
		
		link = (TextView) findViewById(Auto_ResourceUtils.getIdsResId(mContext, "auto_id_regist_link"));
		
		// The link points at the agreement page on the configured server. LinkMovementMethod below
		// makes the anchor clickable inside the TextView.
		String htmlLinkText = "<a href="+Auto_UrlHelper.GetServerIpAddr()+"/GameServer/android_post/agreement.jsp>星辰平台用户协议 </a>";
		
		link.setText(Html.fromHtml(htmlLinkText));
		link.setMovementMethod(LinkMovementMethod.getInstance());
		
		// On API 11 and above the checkbox gets a right margin and both agreement texts get a
		// shared size. getDimension returns pixels, so unit 0 (TypedValue.COMPLEX_UNIT_PX) applies
		// them unscaled.
		if (Build.VERSION.SDK_INT >= 11) {
			LinearLayout.LayoutParams layoutParams =
			        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			        		LinearLayout.LayoutParams.WRAP_CONTENT);
			float margin = mContext.getResources().getDimension(Auto_ResourceUtils.getDimensResId(mContext, "autoresitagreementleft"));
			layoutParams.setMargins(0, 0, (int) margin, 0);
			checkBox.setLayoutParams(layoutParams);
			
			link.setTextSize(0, getResources().getDimension(Auto_ResourceUtils.getDimensResId(mContext, "autoFontSizeSecond")));
			agreementtext.setTextSize(0, getResources().getDimension(Auto_ResourceUtils.getDimensResId(mContext, "autoFontSizeSecond")));
		}
		
		// A min of 0 selects exact-length mode: regist enables only at exactly 11 characters, and
		// only with the checkbox ticked while the agreement row is visible.
		myWatcher = new myTextWatcher(11, 0, numtext);
		numtext.addTextChangedListener(myWatcher);
		
		// Re-requests a code for the stored phonenum rather than numtext, which by now holds the
		// code. On success a new countdown is started.
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Auto_c_my_dialog cDialog = Auto_c_my_dialog.getWeakSpinnerDialog(mContext);
				cDialog.show();
				send.setEnabled(false);
				HashMap<String, Object> para = new HashMap<String, Object>();
				String macid = Auto_PhoneHelper.getDeviceId(mContext);
				para.put("mid", 1022);
				para.put("MAC", macid);
				para.put("phone", phonenum);
				// operation has already been defaulted to "regist" in inflateMenuView. "find" maps
				// to getchecknum and every other mode to getverifynum, the same mapping step 1
				// uses.
				para.put("type", operation.equals("find") ? "getchecknum" : "getverifynum");
				Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), para, new Auto_IHttpClientPost() {
					
					@Override
					public void hcpoOk(String para) {
						try {
							AUTODEBUG.d(TAG, "hcpoOk para="+para);
							Object[] objs = Auto_JsonParseHelper.parse(para);
							JSONObject json = (JSONObject) objs[0];
							if (json.has("verify_num") && !json.isNull("verify_num")) {
								json.getString("verify_num");
							}
							myCount = new myCountDown(COUNTTIME, 1000);
							myCount.start();
						} catch (JSONException e) {
							e.printStackTrace();
							Object[] objs = Auto_JsonParseHelper.parse(para);
							// On a JSONException the same payload is parsed again and element 0 is
							// read as an error bean for its description.
							Auto_WindowHelper.showTips(mContext, ((Auto_BeanHttpError) objs[0]).description);
						}
					}
					
					@Override
					public void hcpoError(String para) {
						AUTODEBUG.d(TAG, "hcpoError para="+para);
						numtext.setText("");
						Object[] objs = Auto_JsonParseHelper.parse(para);
						Auto_WindowHelper.showTips(mContext, ((Auto_BeanHttpError) objs[0]).description);
					}
				});
				if (cDialog != null && cDialog.isShowing()) {
					cDialog.dismiss();
				}
				send.setEnabled(true);
			}
		});
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The checkbox only counts while the agreement row is visible, which is register
				// mode at step 1. Unticking always disables regist. Ticking enables it only if the
				// current text passes isMobileNO.
				if (agreement.getVisibility() == View.VISIBLE) {
					if (isChecked) {
						String numphone = numtext.getText().toString().trim();
						if (Auto_StringUtil.isMobileNO(numphone)) {
							regist.setEnabled(true);
						}
					}else {
						regist.setEnabled(false);
					}
				}
				
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onTitlebarBackIconClick(View v) {
		// Cancels the countdown so its callbacks stop touching the send button after the activity
		// closes.
		if (myCount != null) {
			myCount.cancel();
		}
		finish();
	}

	@Override
	protected View inflateMenuView() {
		operation = getIntent().getStringExtra("operation");
		// A missing extra means registration. An unrecognised value matches no branch, so no title
		// is set and the agreement row keeps its layout visibility.
		if (operation == null) {
			operation = "regist";
		}
		if (operation.equals("regist")) {	//注册
			setTitlebarTitle("注册");
			agreement.setVisibility(View.VISIBLE);
		}else if (operation.equals("find")) { //找回密码
			setTitlebarTitle("找回密码");
			agreement.setVisibility(View.GONE);
		} else if (operation.equals("alterPhone")) {
			setTitlebarTitle("更改手机号");
			agreement.setVisibility(View.GONE);
			// In phone-change mode the step labels read as: new number first, old number third.
			steptext1.setText("1输入新手机号");
			steptext3.setText("3输入旧手机号");
		}
		// gameid is only sent with the step 3 request.
		gameid = getIntent().getStringExtra("gameid");
		
		hideTitlebarTitle(false);
		return null;
	}

	/**
	 * Handles regist clicks and branches on step. Each branch disables regist and shows a spinner
	 * until its callback runs.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			HashMap<String, Object> para = new HashMap<String, Object>();
			String macid = Auto_PhoneHelper.getDeviceId(mContext);
			String content = numtext.getText().toString().trim();
			//输入手机号
			final Auto_c_my_dialog cDialog;
			if (step == 1) {
				// For example, "12345" fails this check, so a tip is shown and no request is sent.
				if (!Auto_StringUtil.isMobileNO(content)) {
					Auto_WindowHelper.showTips(mContext, "请输入正确的11位手机号码");
					return;
				}
				cDialog = Auto_c_my_dialog.getWeakSpinnerDialog(mContext);
				cDialog.show();
				regist.setEnabled(false);
				// The number is fixed here. The resend button and steps 2 and 3 all use phonenum,
				// because numtext is reused for other input.
				phonenum = content;
				para.put("mid", 1022);
				para.put("MAC", macid);
				para.put("phone", content);
				if (operation.equals("regist")) {
					para.put("type", "getverifynum");
				} else if (operation.equals("find")) {
					para.put("type", "getchecknum");
				} else if (operation.equals("alterPhone")) {
					para.put("type", "getverifynum");
				}
				
				Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), para, new Auto_IHttpClientPost() {
					
					@Override
					public void hcpoOk(String para) {
						try {
							AUTODEBUG.d(TAG, "hcpoOk para="+para);
							Object[] objs = Auto_JsonParseHelper.parse(para);
							JSONObject json = (JSONObject) objs[0];
							if (json.has("verify_num") && !json.isNull("verify_num")) {
								json.getString("verify_num");
							}
							
							// Advancing to step 2 happens only after a parsable reply.
							step = 2;
							
							regist.setText("输入验证码");
							numtext.setHint("请输入验证码");
							// This clear still runs under the 11-length watcher. A length of 0
							// does not equal 11, so regist is disabled before the watcher is
							// swapped.
							numtext.setText("");
							// The old watcher must be removed first; otherwise both would run and
							// the exact-11 rule would fight the new exact-6 code rule.
							numtext.removeTextChangedListener(myWatcher);
							myWatcher = new myTextWatcher(6, 0, numtext);
							numtext.addTextChangedListener(myWatcher);
							pwd.setVisibility(View.GONE);
							// Hiding the agreement makes later watchers ignore the checkbox.
							agreement.setVisibility(View.GONE);
							setTitlebarTitle("输入验证码");
							send.setVisibility(View.VISIBLE);
							myCount = new myCountDown(COUNTTIME, 1000);
							myCount.start();
							//1
							steptext1.setTextColor(mContext.getResources().getColor(
									Auto_ResourceUtils.getColorResId(mContext, "auto_default_text_color")));
							//2
							steptext2.setTextColor(mContext.getResources().getColor(
									Auto_ResourceUtils.getColorResId(mContext, "auto_color_orange")));
							//3
							steptext3.setTextColor(mContext.getResources().getColor(
									Auto_ResourceUtils.getColorResId(mContext, "auto_default_text_color")));
						} catch (JSONException e) {
							e.printStackTrace();
							Object[] objs = Auto_JsonParseHelper.parse(para);
							Auto_WindowHelper.showTips(mContext, ((Auto_BeanHttpError) objs[0]).description);
						}
						if (cDialog != null && cDialog.isShowing()) {
							cDialog.dismiss();
						}
					}
					
					@Override
					public void hcpoError(String para) {
						AUTODEBUG.d(TAG, "hcpoError para="+para);
						numtext.setText("");
						Object[] objs = Auto_JsonParseHelper.parse(para);
						Auto_WindowHelper.showTips(mContext, ((Auto_BeanHttpError) objs[0]).description);
						
						if (cDialog != null && cDialog.isShowing()) {
							cDialog.dismiss();
						}
						// On error the step is unchanged. numtext has been cleared, and the
						// watcher re-enables regist once valid input is typed again.
						regist.setEnabled(false);
					}
				});
			}
			//验证码
			else if (step == 2) {
				// Verifies the typed code against the stored phonenum with type "verify". No MAC
				// is sent at this step.
				cDialog = Auto_c_my_dialog.getWeakSpinnerDialog(mContext);
				cDialog.show();
				regist.setEnabled(false);
				para.put("mid", 1022);
				para.put("verify_num", content);
				para.put("phone", phonenum);
				para.put("type", "verify");
				Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), para, new Auto_IHttpClientPost() {
					
					@Override
					public void hcpoOk(String para) {
						AUTODEBUG.d(TAG, "hcpoOk para="+para);
						// This success path does not parse the reply body before moving to step 3.
						step = 3;
						
						// In phone-change mode numtext now collects the old number under an
						// exact-11 watcher. Its input type ends as plain text because the later
						// setInputType call overrides the earlier one.
						if (operation.equals("alterPhone")) {
							regist.setText("确定");
							regist.setEnabled(false);
							numtext.setText("");
							numtext.setHint("请输入11手机号");
							numtext.removeTextChangedListener(myWatcher);
							myWatcher = new myTextWatcher(11, 0, numtext);
							numtext.addTextChangedListener(myWatcher);
							numtext.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);
							pwd.setVisibility(View.GONE);
							send.setVisibility(View.GONE);
							agreement.setVisibility(View.GONE);
							setTitlebarTitle("输入旧手机号");
							
							numtext.setInputType(InputType.TYPE_CLASS_TEXT);
							
						} else {
							regist.setText("设置密码");
							regist.setEnabled(false);
							numtext.setText("");
							numtext.setHint("请输入6-16位的密码");
							numtext.removeTextChangedListener(myWatcher);
							// Range mode: a length of 5 disables regist, 6 to 16 enables it, and
							// 17 is cut back to 16.
							myWatcher = new myTextWatcher(16, 6, numtext);
							numtext.addTextChangedListener(myWatcher);
							numtext.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);
							// pwd is shown as the confirmation field. Step 3 compares its contents
							// with numtext.
							pwd.setVisibility(View.VISIBLE);
							send.setVisibility(View.GONE);
							agreement.setVisibility(View.GONE);
							setTitlebarTitle("设置密码");
						}
						//1
						steptext1.setTextColor(mContext.getResources().getColor(
								Auto_ResourceUtils.getColorResId(mContext, "auto_default_text_color")));
						//2
						steptext2.setTextColor(mContext.getResources().getColor(
								Auto_ResourceUtils.getColorResId(mContext, "auto_default_text_color")));
						//3
						steptext3.setTextColor(mContext.getResources().getColor(
								Auto_ResourceUtils.getColorResId(mContext, "auto_color_orange")));
						
						// The resend countdown is no longer needed once the code has been
						// accepted.
						if (myCount != null) {
							myCount.cancel();
						}
						
						if (cDialog != null && cDialog.isShowing()) {
							cDialog.dismiss();
						}
					}
					
					@Override
					public void hcpoError(String para) {
						AUTODEBUG.d(TAG, "hcpoError para="+para);
						numtext.setText("");
						Object[] objs = Auto_JsonParseHelper.parse(para);
						Auto_WindowHelper.showTips(mContext, ((Auto_BeanHttpError) objs[0]).description);
						
						if (cDialog != null && cDialog.isShowing()) {
							cDialog.dismiss();
						}
						regist.setEnabled(false);
					}
				});
			} else if (step == 3) {	//设置密码或输入旧手机号
				
				// Client-side checks apply only to the password modes. In phone-change mode
				// content is sent as old_phone as it is.
				if (!operation.equals("alterPhone")) {
					String pwdString = pwd.getText().toString().trim();
					// A password of 1 to 5 characters gets its own tip. An empty one falls through
					// to isPassword. Each rejection clears both fields so the user retypes both.
					if (content != null && content.length() < 6 && content.length() >0) {
						Auto_WindowHelper.showTips(mContext, "密码最少6位");
						numtext.setText("");
						pwd.setText("");
						return;
					}
					if (!Auto_StringUtil.isPassword(content)) {
						Auto_WindowHelper.showTips(mContext, "密码不合法");
						numtext.setText("");
						pwd.setText("");
						return;
					}
					// numtext holds the first entry and pwd the confirmation; they must match
					// exactly after trimming.
					if (!content.equals(pwdString)) {
						Auto_WindowHelper.showTips(mContext, "两次输入的密码不一致");
						numtext.setText("");
						pwd.setText("");
						return;
					}
				}
				
				cDialog = Auto_c_my_dialog.getWeakSpinnerDialog(mContext);
				cDialog.show();
				regist.setEnabled(false);
				// This final request uses mid 1023, while the code requests use 1022.
				para.put("mid", 1023);
				para.put("MAC", macid);
				para.put("gameid", gameid);
				para.put("phone", phonenum);
				if (operation.equals("regist")) {	//注册
					para.put("type", "register");
					para.put("password", content);
					// Built as MODEL(SDK_INT), for example a model name followed by "(29)" on API
					// 29.
					String phoneType = Build.MODEL+"("+Build.VERSION.SDK_INT+")";
					para.put("phoneType", phoneType);
				} else if (operation.equals("find")) {	//找回密码
					para.put("type", "lookforPWD");
					para.put("password", content);
				} else if (operation.equals("alterPhone")) {
					para.put("type", "alterPhone");
					para.put("old_phone", content);
				}
				
				Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), para, new Auto_IHttpClientPost() {
					
					@Override
					public void hcpoOk(String para) {
						try {
							AUTODEBUG.d(TAG, "hcpoOk para="+para);
							Object[] objs = Auto_JsonParseHelper.parse(para);
							JSONObject json = (JSONObject) objs[0];
							if (json.has("user_register_result") && !json.isNull("user_register_result")) {
								// userid is used only by the phone-change branch to update the
								// local login record.
								userid = json.getString("user_register_result");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Object[] objs = Auto_JsonParseHelper.parse(para);
							Auto_WindowHelper.showTips(mContext, ((Auto_BeanHttpError) objs[0]).description);
						}
						// The tip text depends on the mode.
						if (operation.equals("regist")) {	//注册
							Auto_WindowHelper.showTips(mContext, "恭喜您，注册成功，请登陆");
						} else if (operation.equals("find")) {	//找回密码
							Auto_WindowHelper.showTips(mContext, "密码设置成功，请登陆");
						} else if (operation.equals("alterPhone")) {
							Auto_c_db_help_login.updateLoginnum(mContext, userid, phonenum);
							Auto_WindowHelper.showTips(mContext, "手机号更改成功");
						}
						
						if (cDialog != null && cDialog.isShowing()) {
							cDialog.dismiss();
						}
						regist.setEnabled(true);
						
						// In phone-change mode phonenum is the new number entered at step 1.
						Auto_PreferencesUtils.setString(mContext, "phonenum", phonenum);
						if (!operation.equals("alterPhone")) {	// 更改手机号时content是旧手机号
							Auto_PreferencesUtils.setString(mContext, "passward", content);
						}
						
						// Closing the activity returns the user to the login screen that launched
						// it.
						finish();
					}
					
					@Override
					public void hcpoError(String para) {
						AUTODEBUG.d(TAG, "hcpoError para="+para);
						numtext.setText("");
						Object[] objs = Auto_JsonParseHelper.parse(para);
						Auto_WindowHelper.showTips(mContext, ((Auto_BeanHttpError) objs[0]).description);
						
						if (cDialog != null && cDialog.isShowing()) {
							cDialog.dismiss();
						}
						regist.setEnabled(false);
					}
				});
			}
		}
	};

	/**
	 * Counts down once per second while a code is pending. It keeps send disabled and shows the
	 * seconds left.
	 */
	private class myCountDown extends CountDownTimer {

		public myCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			send.setEnabled(false);
			// Integer division drops the remainder, so 179500 ms shows as 179.
			send.setText("重新获取(" + millisUntilFinished / 1000 + ")");
		}

		@Override
		public void onFinish() {
			// When the lockout ends, a new code can be requested.
			send.setEnabled(true);
			send.setText("发送验证码");
		}
	}
	
	/**
	 * Enables regist from the length of one EditText and cuts off input beyond maxLen.
	 */
	private class myTextWatcher implements TextWatcher{

		/**
		 * A minLen of 0 means exact-length mode; a positive minLen means an inclusive range mode.
		 */
		private int maxLen = 0,minLen=0;
		private EditText editText = null;

		public myTextWatcher(int max, int min, EditText et)
		{
			maxLen = max;
			minLen = min;
			editText = et;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Editable editable = editText.getText();
			int len = editable.length();
			
			if (minLen > 0) {
				if (len >= minLen && len <= maxLen) {
					regist.setEnabled(true);
				}
				else
				{
					regist.setEnabled(false);
				}
			}else {
				// In exact mode, if the agreement row is visible and the box is unticked, regist
				// is left as it is. The checkbox listener enables it later when the box is ticked.
				if (len == maxLen) {
					if (agreement.getVisibility() == View.VISIBLE) {
						if (checkBox.isChecked()) {
							regist.setEnabled(true);
						}
					}else {
						regist.setEnabled(true);
					}
					
				}else {
					regist.setEnabled(false);
				}
			}
			
	        // For example, pasting 13 digits with maxLen 11 keeps the first 11 and clamps the
	        // cursor to 11. The setText call re-enters this method with length 11, which runs the
	        // enable logic again.
	        if(len > maxLen)
	        {
	            int selEndIndex = Selection.getSelectionEnd(editable);
	            String str = editable.toString();
	            //截取新字符串
	            String newStr = str.substring(0,maxLen);
	            editText.setText(newStr);
	            editable = editText.getText();

	            //新字符串的长度
	            int newLen = editable.length();
	            if(selEndIndex > newLen)
	            {
	                selEndIndex = editable.length();
	            }
	            //设置新光标所在的位置
	            Selection.setSelection(editable, selEndIndex);
	            Auto_WindowHelper.showTips(mContext, getResources().getString(Auto_ResourceUtils.getStringResId(mContext, "auto_text_max_length")));
	        }
		}
	}
}
