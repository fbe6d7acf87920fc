/*
 * Drives each account screen under Robolectric the way a user would, typing into fields and
 * tapping controls that ScreenSupport looks up by resource name. Each test then checks what landed
 * in the login database, the preferences, the started intents and on the server. Every test
 * registers its own phone number first, so no two tests share an account. serverLogin checks the
 * server independently of anything the app stored. After a login attempt, the first entry of the
 * static ScreenSupport.logins holds its outcome, as an "ok:" string or "fail".
 */
package com.LorvoVia.sdk;

import static com.LorvoVia.sdk.ScreenSupport.logins;
import static com.LorvoVia.sdk.ScreenSupport.openLogin;
import static com.LorvoVia.sdk.ScreenSupport.openSettings;
import static com.LorvoVia.sdk.ScreenSupport.phoneAndCode;
import static com.LorvoVia.sdk.ScreenSupport.startNext;
import static com.LorvoVia.sdk.ScreenSupport.tap;
import static com.LorvoVia.sdk.ScreenSupport.toast;
import static com.LorvoVia.sdk.ScreenSupport.type;
import static com.LorvoVia.sdk.ScreenSupport.view;
import static com.LorvoVia.sdk.ScreenSupport.waitForFinish;
import static com.LorvoVia.sdk.ScreenSupport.waitForStep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_UserEditActivity;
import com.LorvoVia.sdk.activity.Auto_UserSettingsActivity;
import com.LorvoVia.sdk.activity.login.Auto_LoginActivity;
import com.LorvoVia.sdk.activity.login.Auto_ModifyPwdActivity;
import com.LorvoVia.sdk.activity.login.Auto_RegistActivity;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.callback.Auto_QuitEvent;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_login;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_user_info;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.service.Auto_DiscussionService;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** The account screens' jobs, each screen started as the SDK starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	/**
	 * A fresh application from ScreenSupport.start() before every test; every screen and store
	 * below is read through it.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = ScreenSupport.start();
	}

	/** The server's own answer to a phone login, or null when it refuses it. */
	private static JSONObject serverLogin(String phone, String password) throws Exception {
		// Sends request mid 1024 with phone and password for game 1033 straight to the server,
		// bypassing the screens. Only a JSONObject answer counts as accepted, so any other answer
		// maps to null.
		Object answer = SdkTestSupport.post("mid", 1024, "MAC", "m", "phone", phone, "password", password, "gameid", "1033");
		return answer instanceof JSONObject ? ((JSONObject) answer).getJSONObject("user_info") : null;
	}

	@Test
	public void phoneLoginLogsInAndCloses() throws Exception {
		// The account must exist on the server before the login screen can succeed with it.
		SdkTestSupport.registerPhone("13700000001", "secret1");
		Auto_LoginActivity login = openLogin(app);
		type(login, "auto_id_login_num", "13700000001");
		type(login, "auto_id_login_pwd", "secret1");
		tap(login, "auto_id_login_btn");
		waitForFinish(login);
		// Success is recorded with an "ok:" prefix and a varying rest, so only the prefix is
		// checked.
		assertTrue(logins.get(0).startsWith("ok:"));
		assertEquals("13700000001", Auto_c_db_help_login.getLoginInfo(app).getLogin_num());
		// The preference key is spelled "passward" and must be read under exactly that spelling.
		assertEquals("secret1", Auto_PreferencesUtils.getStringValue(app, "passward", ""));
		// A successful login also starts the discussion service, the first service started since
		// setUp.
		assertEquals(Auto_DiscussionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheServersErrorAndStays() throws Exception {
		SdkTestSupport.registerPhone("13700000002", "secret2");
		final Auto_LoginActivity login = openLogin(app);
		type(login, "auto_id_login_num", "13700000002");
		type(login, "auto_id_login_pwd", "secret9");
		tap(login, "auto_id_login_btn");
		// The toast text comes from the server's refusal, so the test waits for that toast rather
		// than a fixed delay.
		ScreenSupport.waitForToast("密码错误");
		assertEquals("fail", logins.get(0));
		// A refused login clears the password field, keeps the screen open and stores no phone
		// login.
		assertEquals("", ScreenSupport.<TextView> view(login, "auto_id_login_pwd").getText().toString());
		assertFalse(login.isFinishing());
		assertFalse(Auto_c_db_help_login.isLogin(app));
	}

	@Test
	public void titleMenuLogsInWithTheDevice() throws Exception {
		Auto_LoginActivity login = openLogin(app);
		assertEquals(View.GONE, ScreenSupport.<View> view(login, "auto_title_bar_back_icon").getVisibility());
		ScreenSupport.<View> view(login, "auto_id_login_tourist").performClick();
		waitForFinish(login);
		assertTrue(logins.get(0).startsWith("ok:"));
		// A device login counts as logged in for Auto_UserHelper but writes no phone login record,
		// so isLogin stays false.
		assertTrue(Auto_UserHelper.is_login_ok(app));
		assertFalse(Auto_c_db_help_login.isLogin(app));
	}

	@Test
	public void registerInThreeStepsThenTheAccountLogsIn() throws Exception {
		// Registration starts from the login screen's register link; startNext returns the
		// activity the app asked to start after that tap.
		tap(openLogin(app), "auto_id_login_regist");
		Auto_RegistActivity regist = startNext(app, Auto_RegistActivity.class);
		// phoneAndCode fills the number and SMS code steps; setPassword completes the third step.
		phoneAndCode(regist, "13700000011");
		ScreenSupport.setPassword(regist, "newpass1");
		assertEquals("恭喜您，注册成功，请登陆", toast());
		// Checked against the server directly, so the result does not rest on what the app stored
		// locally.
		assertTrue(serverLogin("13700000011", "newpass1") != null);
		// the login screen shows the new account when it comes back
		assertEquals("13700000011", Auto_PreferencesUtils.getStringValue(app, "phonenum", ""));
	}

	@Test
	public void findPasswordSetsANewOne() throws Exception {
		SdkTestSupport.registerPhone("13700000021", "oldpass1");
		tap(openLogin(app), "auto_id_login_find_pwd");
		Auto_RegistActivity find = startNext(app, Auto_RegistActivity.class);
		phoneAndCode(find, "13700000021");
		ScreenSupport.setPassword(find, "newpass2");
		assertEquals("密码设置成功，请登陆", toast());
		assertTrue(serverLogin("13700000021", "newpass2") != null);
		// The old password must now be refused, proving it was replaced rather than joined by a
		// second one.
		assertTrue(serverLogin("13700000021", "oldpass1") == null);
	}

	@Test
	public void findPasswordResendSendsANewCode() throws Exception {
		SdkTestSupport.registerPhone("13700000022", "oldpass1");
		tap(openLogin(app), "auto_id_login_find_pwd");
		Auto_RegistActivity find = startNext(app, Auto_RegistActivity.class);
		type(find, "auto_id_regist_num_edit", "13700000022");
		tap(find, "auto_id_regist_btn");
		// The screen must reach its "输入验证码" step before the first code is read from the server for
		// comparison.
		waitForStep(find, "输入验证码");
		final String first = standin.LorvoviaServer.smsCode("13700000022");
		// Advances the main looper's clock by 181 seconds without real waiting, so any timer the
		// screen posted for up to that span has run before the resend tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
		tap(find, "auto_id_regist_send_btn");
		// The resend request completes asynchronously, so this polls until the server holds a code
		// different from the first.
		SdkTestSupport.waitFor(() -> !first.equals(standin.LorvoviaServer.smsCode("13700000022")));
		// The code goes into the number field, which the screen reuses for the code step.
		type(find, "auto_id_regist_num_edit", standin.LorvoviaServer.smsCode("13700000022"));
		tap(find, "auto_id_regist_btn");
		ScreenSupport.setPassword(find, "newpass3");
		assertTrue(serverLogin("13700000022", "newpass3") != null);
	}

	@Test
	public void changePhoneFromSettings() throws Exception {
		SdkTestSupport.registerPhone("13700000031", "secret3");
		// openSettings takes the account's phone and password and yields an ActivityController;
		// get() gives the live settings activity.
		Auto_UserSettingsActivity settings = openSettings(app, "13700000031", "secret3").get();
		ScreenSupport.<View> view(settings, "auto_id_settings_phone").performClick();
		Auto_RegistActivity alter = startNext(app, Auto_RegistActivity.class);
		// The new number is verified first. At the step labelled "确定" the screen then asks for the
		// old number, typed into the same field.
		phoneAndCode(alter, "13700000032");
		waitForStep(alter, "确定");
		type(alter, "auto_id_regist_num_edit", "13700000031");
		tap(alter, "auto_id_regist_btn");
		waitForFinish(alter);
		assertEquals("手机号更改成功", toast());
		// The local login record and the server both carry the new number, and the unchanged
		// password still logs in with it.
		assertEquals("13700000032", Auto_c_db_help_login.getLoginInfo(app).getLogin_num());
		assertTrue(serverLogin("13700000032", "secret3") != null);
		// the old phone number is no password for the login screen to fill in
		assertFalse("13700000031".equals(Auto_PreferencesUtils.getStringValue(app, "passward", "")));
	}

	@Test
	public void changePasswordFromSettings() throws Exception {
		SdkTestSupport.registerPhone("13700000041", "secret4");
		Auto_UserSettingsActivity settings = openSettings(app, "13700000041", "secret4").get();
		ScreenSupport.<View> view(settings, "auto_id_settings_pwd").performClick();
		Auto_ModifyPwdActivity modify = startNext(app, Auto_ModifyPwdActivity.class);
		// The old password first, then the new one twice for the screen's confirmation field.
		ScreenSupport.changePassword(modify, "secret4", "better44", "better44");
		waitForFinish(modify);
		assertEquals("修改密码成功", toast());
		// The new password is kept in the local login record as well as on the server.
		assertEquals("better44", Auto_c_db_help_login.getLoginInfo(app).getLogin_pwd());
		assertTrue(serverLogin("13700000041", "better44") != null);
	}

	@Test
	public void settingsShowTheProfile() throws Exception {
		SdkTestSupport.registerPhone("13700000051", "secret5");
		Auto_UserSettingsActivity settings = openSettings(app, "13700000051", "secret5").get();
		// The name field shows whatever nickname Auto_UserHelper holds, so the test compares
		// against that rather than a literal.
		assertEquals(Auto_UserHelper.getNickname(app), ScreenSupport.<TextView> view(settings, "auto_id_settings_name_edit").getText().toString());
		assertEquals("13700000051", ScreenSupport.<TextView> view(settings, "auto_id_settings_phone_edit").getText().toString());
		assertEquals("设置", ScreenSupport.<TextView> view(settings, "auto_title_bar_title").getText().toString());
		// the title bar's back control says so, and closes the screen
		assertEquals("返回", ScreenSupport.<TextView> view(settings, "auto_title_bar_back_icon").getText().toString());
		tap(settings, "auto_title_bar_back_icon");
		// isFinishing is already true straight after the tap, so the back control closes the
		// screen synchronously.
		assertTrue(settings.isFinishing());
	}

	/** Name, signature and avatar, each through its settings row; settings show the new values on return. */
	@Test
	public void editNameSignatureAndAvatar() throws Exception {
		SdkTestSupport.registerPhone("13700000061", "secret6");
		// The usercode from the server's login answer keys both the server update below and the
		// local user-info lookup.
		String userId = serverLogin("13700000061", "secret6").getString("usercode");
		// Request mid 1007 sets the signature ("mood") on the server before settings open, so the
		// edit screen must show "old words" as its starting text.
		SdkTestSupport.post("mid", 1007, "usercode", userId, "mood", "old words");
		// The controller is kept, not just the activity, so the settings screen can later be
		// paused and resumed.
		ActivityController<Auto_UserSettingsActivity> controller = openSettings(app, "13700000061", "secret6");
		Auto_UserSettingsActivity settings = controller.get();

		Auto_UserEditActivity edit = openEdit(settings, "auto_id_settings_name");
		type(edit, "auto_id_user_edit_name", "Rider");
		save(edit);
		edit = openEdit(settings, "auto_id_settings_sign");
		assertEquals("old words", ScreenSupport.<TextView> view(edit, "auto_id_user_edit_sign").getText().toString());
		type(edit, "auto_id_user_edit_sign", "new words");
		save(edit);
		edit = openEdit(settings, "auto_id_settings_img");
		GridView avatars = view(edit, "auto_id_user_edit_img");
		// Position 2, the third cell of the grid, is expected below to be saved as head_3.png.
		avatars.performItemClick(null, 2, 2);
		save(edit);

		// Pausing and resuming makes the settings screen refresh its rows, as it does on return
		// from the edit screen.
		controller.pause().resume();
		assertEquals("Rider", ScreenSupport.<TextView> view(settings, "auto_id_settings_name_edit").getText().toString());
		assertEquals("new words", ScreenSupport.<TextView> view(settings, "auto_id_settings_sign_edit").getText().toString());
		// The avatar is checked in the local user-info table; all three values are then checked on
		// the server through a fresh login.
		Auto_BeanUserInfoOneItem stored = Auto_c_db_help_user_info.user_get_info(app, userId);
		assertEquals("head_3.png", stored.getPicforuseravatar());
		JSONObject onServer = serverLogin("13700000061", "secret6");
		assertEquals("Rider", onServer.getString("nickname"));
		assertEquals("new words", onServer.getString("signature"));
		assertEquals("head_3.png", onServer.getString("avatarImg"));
	}

	/**
	 * Taps a settings row and returns the edit screen that tap started; one activity class serves
	 * the name, signature and avatar rows.
	 */
	private Auto_UserEditActivity openEdit(Auto_UserSettingsActivity settings, String row) {
		ScreenSupport.<View> view(settings, row).performClick();
		return startNext(app, Auto_UserEditActivity.class);
	}

	/**
	 * Every save must close the edit screen and show "修改成功"; a failed save fails the calling test
	 * here.
	 */
	private static void save(Auto_UserEditActivity edit) throws Exception {
		tap(edit, "auto_id_user_edit_ok_btn");
		waitForFinish(edit);
		assertEquals("修改成功", toast());
	}

	/**
	 * EventBus finds a subscriber's handlers by the onEvent method name, so both the class and
	 * that method are public.
	 */
	public static class QuitListener {
		/**
		 * Message of each quit event delivered while registered, in arrival order.
		 */
		final List<String> heard = new ArrayList<String>();

		public void onEvent(Auto_QuitEvent event) {
			heard.add(event.getMsg());
		}
	}

	@Test
	public void quitRemovesTheLoginAndOpensTheLoginScreen() throws Exception {
		SdkTestSupport.registerPhone("13700000071", "secret7");
		final Auto_UserSettingsActivity settings = openSettings(app, "13700000071", "secret7").get();
		QuitListener listener = new QuitListener();
		EventBus.getDefault().register(listener);
		// Unregistering in finally keeps a failed tap from leaving the listener on the default bus
		// for later tests.
		try {
			tap(settings, "auto_id_settings_quit_btn");
			// The quit button opens a confirmation dialog; its button with id auto_button1
			// confirms the quit.
			ShadowDialog.getLatestDialog().findViewById(
					com.LorvoVia.sdk.utils.Auto_ResourceUtils.getIdsResId(app, "auto_button1")).performClick();
		} finally {
			EventBus.getDefault().unregister(listener);
		}
		assertFalse(Auto_c_db_help_login.isLogin(app));
		// After quitting, the next activity started is the login screen.
		assertEquals(Auto_LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Exactly one quit event was posted, with message "quit".
		assertEquals("[quit]", listener.heard.toString());
		assertTrue(settings.isFinishing());
	}
}
