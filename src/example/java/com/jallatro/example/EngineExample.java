package com.jallatro.example;

import android.app.Application;
import android.os.Looper;

import com.LorvoVia.sdk.helper.http.account.Auto_AccountHttphelper;
import com.LorvoVia.sdk.init.Auto_InitialSdk;
import com.LorvoVia.sdk.sdk_interface.AUTOTHINKLOGIN_CB;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA_LOGINBEAN;
import com.jallatro.tinytroopers2.qihu.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Does the engine's part: opens the game activity, calls its engine-facing methods and prints the
 * messages that come back to the engine.
 * Run: mvn -q test -Dtest=EngineExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {

	@Test
	public void run() {
		UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		StartApp.printEngineMessages();

		System.out.println("== game server: points, name, ranks, exchange code, MD5 key");
		game.sendMessageToSvr(27, "120");
		game.sendMessageToSvr(28, "Player1");
		game.sendMessageToSvr(21, "");
		game.sendMessageToSvr(23, "");
		game.sendMessageToSvr(13, "600");
		game.sendMessageToSvr(8, "");
		game.exchangeCode("TT2GIFT");
		game.sendMessageToSvr(35, "");
		StartApp.printEngineMessages();
	}

	/**
	 * The account SDK as the engine starts it: init, then the login LORVOVIA.loginLORVOVIA makes
	 * without ENABLE_ACCOUNTLOGIN (a device account; the game's own user parameters go along).
	 */
	@Test
	public void accountSdk() throws InterruptedException {
		standin.LocalServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Auto_InitialSdk.getinstance(app);
		LORVOVIA_LOGINBEAN params = new LORVOVIA_LOGINBEAN();
		params.nickName = "Player1";
		params.gamelevel = "3";
		final String[] answer = new String[1];
		System.out.println("== account SDK: device login");
		Auto_AccountHttphelper.loginLORVOVIA(app, "1033", params, new AUTOTHINKLOGIN_CB() {
			public void onLoginSucceed(String json) {
				answer[0] = "onLoginSucceed " + json;
			}

			public void onLoginFailed() {
				answer[0] = "onLoginFailed";
			}
		});
		for (int i = 0; i < 500 && answer[0] == null; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println(answer[0]);
	}
}
