/*
 * Checks the input rules of the login, register and change-password screens, driven through
 * ScreenSupport as a user would drive them. Checks a screen makes by itself are read back at once
 * from the latest toast. Rules that need the server's answer are awaited with waitForToast or
 * waitForStep, which keep running main-looper work until the expected text appears. Accounts a
 * test needs are created beforehand with SdkTestSupport.registerPhone, so the server already knows
 * them.
 */
package com.LorvoVia.sdk;

import static com.LorvoVia.sdk.ScreenSupport.buttonText;
import static com.LorvoVia.sdk.ScreenSupport.logins;
import static com.LorvoVia.sdk.ScreenSupport.openLogin;
import static com.LorvoVia.sdk.ScreenSupport.openSettings;
import static com.LorvoVia.sdk.ScreenSupport.startNext;
import static com.LorvoVia.sdk.ScreenSupport.tap;
import static com.LorvoVia.sdk.ScreenSupport.toast;
import static com.LorvoVia.sdk.ScreenSupport.type;
import static com.LorvoVia.sdk.ScreenSupport.view;
import static com.LorvoVia.sdk.ScreenSupport.waitForStep;
import static com.LorvoVia.sdk.ScreenSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.LorvoVia.sdk.activity.Auto_UserSettingsActivity;
import com.LorvoVia.sdk.activity.login.Auto_LoginActivity;
import com.LorvoVia.sdk.activity.login.Auto_ModifyPwdActivity;
import com.LorvoVia.sdk.activity.login.Auto_RegistActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checks the account screens make before and between their requests. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		// start resets the singletons, initialises the SDK and empties logins, so logins holds
		// only this test's callbacks.
		app = ScreenSupport.start();
	}

	/** An empty field or a malformed phone number is refused on the screen, and nothing is asked. */
	@Test
	public void loginRefusesEmptyFieldsAndBadPhoneNumbers() throws Exception {
		Auto_LoginActivity login = openLogin(app);
		// tap asserts that the button is enabled, so each refusal also proves the screen left the
		// button usable.
		tap(login, "auto_id_login_btn");
		assertEquals("手机号不能为空", toast());
		type(login, "auto_id_login_num", "13700000101");
		tap(login, "auto_id_login_btn");
		assertEquals("密码不能为空", toast());
		// Eleven digits that do not start with 1 pass the empty-field checks but fail the
		// phone-number format check.
		type(login, "auto_id_login_num", "23700000101");
		type(login, "auto_id_login_pwd", "secret1");
		tap(login, "auto_id_login_btn");
		assertEquals("请输入正确的11位手机号码", toast());
		// Gives any request a refusal might have started time to answer and to run on the main
		// looper. An empty logins then shows that no login was attempted.
		Thread.sleep(300);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(logins.isEmpty());
		assertTrue(ScreenSupport.<Button> view(login, "auto_id_login_btn").isEnabled());
	}

	/**
	 * Step 1 opens only with 11 digits and the agreement ticked, and a number that is no phone number
	 * or is taken stays there; a wrong code keeps step 2; the password must be valid and typed twice alike.
	 */
	@Test
	public void registerStepsGoInOrder() throws Exception {
		SdkTestSupport.registerPhone("13700000111", "secret1");
		tap(openLogin(app), "auto_id_login_regist");
		Auto_RegistActivity regist = startNext(app, Auto_RegistActivity.class);
		Button next = view(regist, "auto_id_regist_btn");
		// Ten digits keep the button disabled; with eleven digits it stays disabled until the
		// agreement box is ticked.
		type(regist, "auto_id_regist_num_edit", "1370000011");
		assertFalse(next.isEnabled());
		type(regist, "auto_id_regist_num_edit", "13700000112");
		assertFalse(next.isEnabled());
		ScreenSupport.<CheckBox> view(regist, "auto_id_regist_check").setChecked(true);
		assertTrue(next.isEnabled());

		type(regist, "auto_id_regist_num_edit", "23700000112");
		tap(regist, "auto_id_regist_btn");
		assertEquals("请输入正确的11位手机号码", toast());
		// This number was registered above, so the server refuses it and the send-code button
		// stays hidden, meaning the screen is still on step 1.
		type(regist, "auto_id_regist_num_edit", "13700000111");
		tap(regist, "auto_id_regist_btn");
		waitForToast("该手机号已注册");
		assertEquals(View.GONE, ScreenSupport.<View> view(regist, "auto_id_regist_send_btn").getVisibility());

		type(regist, "auto_id_regist_num_edit", "13700000112");
		tap(regist, "auto_id_regist_btn");
		waitForStep(regist, "输入验证码");
		// In step 2 the same field takes the code; a wrong code leaves the button on step 2's
		// word.
		type(regist, "auto_id_regist_num_edit", "000000");
		tap(regist, "auto_id_regist_btn");
		waitForToast("验证码错误");
		assertEquals("输入验证码", buttonText(regist, "auto_id_regist_btn"));
		// The code the local server generated for this phone, so the step passes.
		type(regist, "auto_id_regist_num_edit", standin.LorvoviaServer.smsCode("13700000112"));
		tap(regist, "auto_id_regist_btn");
		waitForStep(regist, "设置密码");

		// In step 3 the number field takes the first password entry. This value is refused even
		// though it has eight characters.
		type(regist, "auto_id_regist_num_edit", "bad pass");
		type(regist, "auto_id_regist_pwd_edit", "bad pass");
		tap(regist, "auto_id_regist_btn");
		assertEquals("密码不合法", toast());
		// Two valid entries that differ; the refusal leaves the screen open rather than finishing
		// it.
		type(regist, "auto_id_regist_num_edit", "goodpass");
		type(regist, "auto_id_regist_pwd_edit", "goodpas5");
		tap(regist, "auto_id_regist_btn");
		assertEquals("两次输入的密码不一致", toast());
		assertFalse(regist.isFinishing());
	}

	/** The old password must be given and right, the new one at least 6 characters and typed twice alike. */
	@Test
	public void changePasswordRules() throws Exception {
		SdkTestSupport.registerPhone("13700000121", "secret1");
		// The login goes through the HTTP helper, so the stored login info holds secret1 before
		// the screen opens.
		Auto_UserSettingsActivity settings = openSettings(app, "13700000121", "secret1").get();
		ScreenSupport.<View> view(settings, "auto_id_settings_pwd").performClick();
		Auto_ModifyPwdActivity modify = startNext(app, Auto_ModifyPwdActivity.class);
		// With every field empty, the old-password check is the one reported first.
		tap(modify, "auto_id_modifypwd_btn");
		assertEquals("旧密码不能为空", toast());
		// The length check and then the match check both refuse on the screen, before any request
		// is made.
		ScreenSupport.changePassword(modify, "secret1", "short", "short");
		assertEquals("密码最少6位", toast());
		ScreenSupport.changePassword(modify, "secret1", "better11", "better12");
		assertEquals("两次输入的密码不一致", toast());
		// Only a wrong old password reaches the server; its refusal arrives in the background, and
		// the stored password must stay secret1.
		ScreenSupport.changePassword(modify, "secret9", "better11", "better11");
		waitForToast("原密码错误");
		assertEquals("secret1", com.LorvoVia.sdk.db.dao.Auto_c_db_help_login.getLoginInfo(app).getLogin_pwd());
	}
}
