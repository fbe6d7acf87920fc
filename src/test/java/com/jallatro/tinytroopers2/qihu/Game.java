/*
 * Helpers shared by the game tests. reset clears the app's static singletons, assigning directly
 * or through the reflective get and set for fields the tests cannot reach, and first waits out a
 * PayConfig thread left running. build, open and openOffline create UnityPlayerActivity with a
 * shadowed SIM operator. waitFor and messages advance the main looper so posted work and engine
 * messages are delivered before checks. reset must come before opening a game, so each test begins
 * from cleared statics.
 */
package com.jallatro.tinytroopers2.qihu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jallatro.pay.Payment;
import com.jallatro.pay.cmcc.CmccPay;
import com.jallatro.pay.util.update.UpdateGame;
import com.jallatro.singlegamepay.CsManager;
import com.pxiaoao.GameClient;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the game activity as the app does, afresh for each test (the app's singletons live per process). */
final class Game {
	private Game() {
	}

	/** Forgets the singletons an earlier test's game left behind and starts the local stand-in server. */
	static void reset() throws Exception {
		standin.LocalServer.start();
		// A PayConfig thread from an earlier game gets up to 15 s to end before the instance is
		// cleared, so it cannot change state after the reset.
		PayConfig config = (PayConfig) get(PayConfig.class, "instance");
		if (config != null && config.thread.isAlive())
			config.thread.join(15000);
		set(PayConfig.class, "instance", null);
		// Reads the system property; if it is not set, the URL becomes null.
		PayConfig.PayConfigUrl = System.getProperty("payconfig.url");
		savedata.s_savedata = null;
		Payment.instance = null;
		// A chained assignment sets all three support flags to -1.
		Payment.ydMGSupport = Payment.ltSupport = Payment.dxSupport = -1;
		set(CmccPay.class, "instance", null);
		UpdateGame.instance = null;
		UpdateGame.chinaMobile = 0;
		set(CsManager.class, "instance", null);
		set(GameClient.class, "instance", null);
		// Emptied so that messages() returns only what this test's game sent.
		UnityPlayer.messages.clear();
	}

	/** The game activity, not created yet, with the SIM of the operator given (null: no SIM). */
	static ActivityController<UnityPlayerActivity> build(String simOperator) {
		ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class);
		// The SIM is set on the activity's TelephonyManager before setup, so creation already sees
		// it; null leaves the shadow's default.
		if (simOperator != null)
			shadowOf((TelephonyManager) game.get().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
		return game;
	}

	static UnityPlayerActivity open(String simOperator) {
		return build(simOperator).setup().get();
	}

	/** The game started offline, on a phone with the SIM given, where an earlier run saved the pay config given. */
	static UnityPlayerActivity openOffline(String simOperator, int savedPayConfig) throws Exception {
		ActivityController<UnityPlayerActivity> controller = build(simOperator);
		// The saved config and the missing network are in place before setup. The wait then lasts
		// until the PayConfig thread has ended, so getPayConfig reads a settled value.
		UnityPlayerNativeActivity.mContext = controller.get();
		savedata.getInstance().setValue(savedata.pay_config, savedPayConfig);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		UnityPlayerActivity game = controller.setup().get();
		waitFor(() -> !((PayConfig) get(PayConfig.class, "instance")).thread.isAlive());
		return game;
	}

	/** Runs the main looper's work until the condition holds (at most 10 s). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds of 50 ms, about 10 s. The condition is checked right after idling, so one
		// that already holds returns without sleeping.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	/** What the engine's obj.method received so far, oldest first. */
	static List<String> messages(String obj, String method) {
		// Idles first so engine messages still posted on the main looper are recorded. The list is
		// read under its own lock, and each entry holds the object, the method and the payload at
		// indexes 0, 1 and 2.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> list = new ArrayList<String>();
		synchronized (UnityPlayer.messages) {
			for (String[] m : UnityPlayer.messages)
				if (m[0].equals(obj) && m[1].equals(method))
					list.add(m[2]);
		}
		return list;
	}

	private static Field field(Class<?> type, String name) throws Exception {
		// getDeclaredField sees only fields declared on that class, not inherited ones.
		// setAccessible opens private fields.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object get(Class<?> type, String name) throws Exception {
		// A null target means only static fields work with get and set.
		return field(type, name).get(null);
	}

	static void set(Class<?> type, String name, Object value) throws Exception {
		field(type, name).set(null, value);
	}
}
