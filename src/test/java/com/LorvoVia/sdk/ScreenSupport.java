/*
 * Helpers that start the SDK the way the game does and then act on its screens the way a user
 * would. They build an activity from the intent the SDK started, find views by resource name, type
 * text, tap, and read toasts and button text. Anything a screen does in the background is awaited
 * through SdkTestSupport.waitFor, which keeps draining the main looper, whereas toast() read right
 * after a tap only sees checks the screen made at once. The register helpers rely on the register
 * screen's single button, whose text names the current step.
 */
package com.LorvoVia.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.LorvoVia.sdk.SdkTestSupport.Recorder;
import com.LorvoVia.sdk.activity.Auto_UserSettingsActivity;
import com.LorvoVia.sdk.activity.login.Auto_LoginActivity;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.init.Auto_InitialSdk;
import com.LorvoVia.sdk.helper.http.account.Auto_AccountHttphelper;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA_CALLBACK;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA_INTERFACE;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Drives the account screens as a user does: started as the SDK starts them, typed into, tapped. */
final class ScreenSupport {
	private ScreenSupport() {
	}

	/** What the engine's callback heard: "ok:<json>" or "fail". */
	static final List<String> logins = new ArrayList<String>();

	/** Fresh SDK singletons, the SDK set up as the game does, and the engine's callback listened to. */
	static Application start() throws Exception {
		// Runs before initialisation, so the SDK builds new singletons for this test's
		// application.
		SdkTestSupport.resetSingletons();
		Application app = RuntimeEnvironment.getApplication();
		Auto_InitialSdk.getinstance(app);
		// logins is static and shared by every test class, so it is emptied on each start.
		logins.clear();
		// Only the two login callbacks are recorded; the other callbacks are accepted and ignored.
		LORVOVIA_INTERFACE.getInstance().addListener(app, new LORVOVIA_CALLBACK() {
			public void onLoginLORVOVIASucceed(String json) {
				logins.add("ok:" + json);
			}

			public void onLoginLORVOVIAFail() {
				logins.add("fail");
			}

			public void onUpdateLORVOVIAUserInfo(String json) {
			}

			public void onUpdateLORVOVIAUserInfoFail() {
			}

			public void onRedBGReceive(String json) {
			}

			public void onOpenLORVOVIAWithNoLogin() {
			}
		});
		return app;
	}

	/** As LORVOVIA.openLORVOVIAAccountUI opens it. */
	static Auto_LoginActivity openLogin(Application app) {
		// Cleared so that a login bean from an earlier test is not carried into the screen.
		LORVOVIA_INTERFACE.loginBean = null;
		Auto_UserHelper.setGameId(app, "1033");
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
		// context rather than from an activity.
		Intent intent = new Intent(app, Auto_LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// setup drives the activity through create, start and resume, so its views exist and are
		// attached when it is returned.
		return Robolectric.buildActivity(Auto_LoginActivity.class, intent).setup().get();
	}

	/** Logs a registered phone in and opens the settings screen, which the home screen opens. */
	static ActivityController<Auto_UserSettingsActivity> openSettings(Application app, String phone, String password)
			throws Exception {
		Recorder login = new Recorder();
		// Fails the test at once if the server refuses the login, instead of letting the settings
		// screen open without a login.
		Auto_AccountHttphelper.loginByPhoneNumber(app, "1033", "mac", phone, password, null, login);
		assertTrue(login.await().succeeded);
		return Robolectric.buildActivity(Auto_UserSettingsActivity.class, new Intent(app, Auto_UserSettingsActivity.class))
				.setup();
	}

	/** Builds the screen the last click started, from the intent it was started with. */
	static <T extends Activity> T startNext(Application app, Class<T> type) {
		// Takes the next intent from the application's started-activity queue; if the wrong screen
		// was started, the assertion message names the class that was started instead.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName(), type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	static <V> V view(Activity activity, String id) {
		// The cast is unchecked, so the caller's expected type decides, and a wrong one fails with
		// ClassCastException where the result is assigned.
		return (V) activity.findViewById(Auto_ResourceUtils.getIdsResId(activity, id));
	}

	static void type(Activity activity, String id, String text) {
		// setText runs the field's text watchers, which is how the register button's enabled state
		// follows the typed text.
		ScreenSupport.<TextView> view(activity, id).setText(text);
	}

	/** A user can tap only an enabled control. */
	static void tap(Activity activity, String id) {
		android.view.View v = view(activity, id);
		assertTrue(id + " is disabled", v.isEnabled());
		v.performClick();
	}

	static String buttonText(Activity activity, String id) {
		return ScreenSupport.<Button> view(activity, id).getText().toString();
	}

	static String toast() {
		// Only the most recent toast can be read, so a check must run before the next toast
		// replaces it.
		return ShadowToast.getTextOfLatestToast();
	}

	static void waitForFinish(final Activity activity) throws Exception {
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	/** Waits until the register screen's main button says the next step's word. */
	static void waitForStep(final Activity regist, final String buttonWord) throws Exception {
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Compares the exact button text, so it keeps waiting while a request for the step
				// is still running.
				return buttonWord.equals(buttonText(regist, "auto_id_regist_btn"));
			}
		});
	}

	static void waitForToast(final String text) throws Exception {
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toast());
			}
		});
	}

	/** Register screen steps 1 and 2: the phone (agreement ticked when shown), then the code the phone received. */
	static void phoneAndCode(Activity regist, String phone) throws Exception {
		type(regist, "auto_id_regist_num_edit", phone);
		// The box is ticked only when the agreement row is visible; otherwise tap would fail on a
		// still-disabled button.
		android.widget.CheckBox agree = view(regist, "auto_id_regist_check");
		if (ScreenSupport.<android.view.View> view(regist, "auto_id_regist_agreement").getVisibility() == android.view.View.VISIBLE)
			agree.setChecked(true);
		tap(regist, "auto_id_regist_btn");
		waitForStep(regist, "输入验证码");
		// The code comes from the local server for this phone, so step 2 passes.
		type(regist, "auto_id_regist_num_edit", standin.LorvoviaServer.smsCode(phone));
		tap(regist, "auto_id_regist_btn");
	}

	/** Register screen step 3 of a new password: typed twice, then the screen closes. */
	static void setPassword(Activity regist, String password) throws Exception {
		waitForStep(regist, "设置密码");
		type(regist, "auto_id_regist_num_edit", password);
		type(regist, "auto_id_regist_pwd_edit", password);
		tap(regist, "auto_id_regist_btn");
		// Registration is complete only when the screen finishes, so waiting for that also waits
		// for the server's answer.
		waitForFinish(regist);
	}

	/** The change-password screen's three fields, then its button. */
	static void changePassword(Activity modify, String old, String password, String again) {
		type(modify, "auto_id_modifypwd_old", old);
		type(modify, "auto_id_modifypwd_new", password);
		type(modify, "auto_id_modifypwd_new_again", again);
		tap(modify, "auto_id_modifypwd_btn");
	}
}
