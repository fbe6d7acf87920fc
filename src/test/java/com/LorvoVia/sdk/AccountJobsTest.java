package com.LorvoVia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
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

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private Application app;
	private final String[] result = new String[1];

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.resetSingletons();
		app = RuntimeEnvironment.getApplication();
		Auto_InitialSdk.getinstance(app);
	}

	@Test
	public void deviceLoginStoresUserAndStartsDiscussionService() throws Exception {
		Auto_AccountHttphelper.loginLORVOVIA(app, "1033", null, new AUTOTHINKLOGIN_CB() {
			@Override
			public void onLoginSucceed(String json) {
				result[0] = json;
			}

			@Override
			public void onLoginFailed() {
				result[0] = "failed";
			}
		});
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});
		String userId = new JSONObject(result[0]).getString("userid");
		assertTrue(Auto_UserHelper.is_login_ok(app));
		assertEquals(userId, Auto_UserHelper.getUserid(app));
		assertNotNull(Auto_c_db_help_user_info.user_get_info(app, userId));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(Auto_DiscussionService.class.getName(), service.getComponent().getClassName());
	}
}
