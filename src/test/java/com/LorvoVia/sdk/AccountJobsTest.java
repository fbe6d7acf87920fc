/*
 * Robolectric tests of the account requests. Each test starts from reset singletons and a fresh
 * SDK init. It runs a login or profile update against the server that SdkTestSupport provides and
 * waits for the callback. It then checks what the helpers stored locally and, for the profile,
 * what the server returns.
 */
package com.LorvoVia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.LorvoVia.sdk.SdkTestSupport.Recorder;
import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.bean.userinfo.Auto_BeanUserInfoOneItem;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_login;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_user_info;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.http.account.Auto_AccountHttphelper;
import com.LorvoVia.sdk.init.Auto_InitialSdk;
import com.LorvoVia.sdk.sdk_interface.AUTOTHINKLOGIN_CB;
import com.LorvoVia.sdk.service.Auto_DiscussionService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The account jobs: device login, phone login, profile update, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Reset first, so state stored by an earlier test can't leak into this one.
		SdkTestSupport.resetSingletons();
		app = RuntimeEnvironment.getApplication();
		// The SDK is initialised in every test, before any request is made.
		Auto_InitialSdk.getinstance(app);
	}

	/** The engine's login without an own account: a device account, then the discussion service. */
	static String deviceLogin(Application app) throws Exception {
		// A one-element array lets the anonymous callback write the result; null means neither
		// callback has run yet.
		final String[] result = new String[1];
		Auto_AccountHttphelper.loginLORVOVIA(app, "1033", null, new AUTOTHINKLOGIN_CB() {
			@Override
			public void onLoginSucceed(String json) {
				result[0] = json;
			}

			@Override
			public void onLoginFailed() {
				// "failed" is not JSON, so the JSONObject below throws and the calling test fails
				// with it.
				result[0] = "failed";
			}
		});
		// The outcome only arrives through the callback, so this waits until either callback has
		// written.
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});
		// The success JSON must carry a userid, which the tests then compare with the stored user.
		return new JSONObject(result[0]).getString("userid");
	}

	@Test
	public void deviceLoginStoresUserAndStartsDiscussionService() throws Exception {
		String userId = deviceLogin(app);
		assertTrue(Auto_UserHelper.is_login_ok(app));
		assertEquals(userId, Auto_UserHelper.getUserid(app));
		assertNotNull(Auto_c_db_help_user_info.user_get_info(app, userId));
		// Robolectric records started services, and the next one must be the discussion service,
		// so the login itself starts it.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(Auto_DiscussionService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void phoneLoginStoresUserAndLoginRow() throws Exception {
		// The phone is registered with the server first, so the login has an account to find.
		SdkTestSupport.registerPhone("13800000001", "secret1");
		Recorder login = new Recorder();
		Auto_AccountHttphelper.loginByPhoneNumber(app, "1033", "mac1", "13800000001", "secret1", null, login);
		// The recorder's value is the user bean when the login succeeds.
		Auto_BeanUserInfoOneItem user = (Auto_BeanUserInfoOneItem) login.await().value;
		assertEquals(user.getUserid(), Auto_UserHelper.getUserid(app));
		// The login row must keep both the phone number used and the new user's id.
		assertEquals("13800000001", Auto_c_db_help_login.getLoginInfo(app).getLogin_num());
		assertEquals(user.getUserid(), Auto_c_db_help_login.getLoginInfo(app).getUser_id());
		assertNotNull(Auto_c_db_help_user_info.user_get_info(app, user.getUserid()));
	}

	@Test
	public void phoneLoginWithWrongPasswordOrUnknownPhoneFails() throws Exception {
		SdkTestSupport.registerPhone("13800000002", "secret2");
		Recorder wrong = new Recorder();
		// The registered phone with a wrong password.
		Auto_AccountHttphelper.loginByPhoneNumber(app, "1033", "mac2", "13800000002", "secret9", null, wrong);
		assertFalse(wrong.await().succeeded);
		// The test expects error id 202 here and 201 for an unknown phone, so the two failures
		// stay distinct.
		assertEquals(202, ((Auto_BeanHttpError) wrong.value).id);
		Recorder unknown = new Recorder();
		Auto_AccountHttphelper.loginByPhoneNumber(app, "1033", "mac2", "13900000000", "secret2", null, unknown);
		assertEquals(201, ((Auto_BeanHttpError) unknown.await().value).id);
		// Neither failure may leave a login row or a logged-in user behind.
		assertFalse(Auto_c_db_help_login.isLogin(app));
		assertFalse(Auto_UserHelper.is_login_ok(app));
	}

	@Test
	public void profileUpdateReachesServerAndStoredUser() throws Exception {
		String userId = deviceLogin(app);
		Recorder update = new Recorder();
		// Only some profile fields are passed, and the test checks the nickname, gender and
		// signature it sets.
		Auto_AccountHttphelper.updateUserInfo(app, null, "Nick", null, "1", "5", "happy", null, update);
		assertTrue(update.await().succeeded);
		assertEquals("Nick", Auto_UserHelper.getNickname(app));
		assertEquals("1", Auto_UserHelper.getGender(app));
		// Reads the user back straight from the server, which shows the update went beyond local
		// storage.
		JSONObject detail = (JSONObject) SdkTestSupport.post("mid", 1006, "friendcode", userId, "usercode", userId);
		assertEquals("Nick", detail.getJSONObject("user_detail").getString("nickname"));
		assertEquals("happy", detail.getJSONObject("user_detail").getString("signature"));
	}
}
