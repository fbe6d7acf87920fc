/*
 * Shared test plumbing used by every test class here. Before each test it clears the SDK's
 * singleton fields and starts the local server. It also posts raw commands through the SDK's HTTP
 * client and waits for asynchronous answers. Every wait idles the main looper between checks, so
 * work posted to the main thread can run while the test thread polls.
 */
package com.LorvoVia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.LorvoVia.sdk.db.helper.Auto_DbHelper;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.http.Auto_ConnectionHelper;
import com.LorvoVia.sdk.init.Auto_InitialSdk;

import com.LorvoVia.sdk.callback.Auto_IAsyncCallback;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;

/** Shared by the SDK's tests: fresh singletons per test, and waiting for background work. */
final class SdkTestSupport {
	private SdkTestSupport() {
	}

	/** The SDK's singletons keep the context of the test that made them; each test starts without them. */
	static void resetSingletons() throws Exception {
		for (Class<?> c : new Class<?>[] { Auto_DbHelper.class, Auto_InitialSdk.class, Auto_CacheUserInfoListHelper.class,
				Auto_ConnectionHelper.class }) {
			for (Field f : c.getDeclaredFields()) {
				// Only a static field of the class's own type, its singleton instance, is cleared;
				// other static state is kept.
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// CrashHandler chains to the handler it finds; a stale one from an earlier test would be itself
		Thread.setDefaultUncaughtExceptionHandler(null);
		standin.LocalServer.start();
	}

	/** Runs posted main-thread work until the condition holds (at most 15 s). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 15 s of wall time; with the 20 ms sleep that allows roughly 750 checks
		// before the AssertionError.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Posts one command through the SDK's client and returns its result ({content} or {Auto_BeanHttpError}). */
	static Object post(Object... keysAndValues) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException on
		// the last key, and a repeated key keeps its later value.
		for (int i = 0; i < keysAndValues.length; i += 2)
			params.put((String) keysAndValues[i], keysAndValues[i + 1]);
		Recorder recorder = new Recorder();
		// The answer arrives through the recorder, so the caller blocks in await until one of the
		// two callbacks has run.
		Auto_HttpClientEx.hcWaitPost(Auto_UrlHelper.GetServerUrl(), params, recorder);
		return recorder.await().value;
	}

	/** Registers a phone account the way the register screen does: code, verify, finish. */
	static void registerPhone(String phone, String password) throws Exception {
		// The verify code comes back in the first answer and is sent back with the verify step, so
		// no phone is involved.
		org.json.JSONObject code = (org.json.JSONObject) post("mid", 1022, "MAC", "test", "phone", phone, "type", "getverifynum");
		post("mid", 1022, "phone", phone, "type", "verify", "verify_num", code.getString("verify_num"));
		post("mid", 1023, "MAC", "test", "gameid", "1033", "phone", phone, "type", "register", "password", password);
	}

	/** Records an Auto_IAsyncCallback's answer. */
	static class Recorder implements Auto_IAsyncCallback {
		Boolean succeeded;
		Object value;

		public void onSuccess(Object[] obj) {
			// Only the first element of the callback's array is kept, matching the parsers'
			// one-result arrays.
			value = obj[0];
			succeeded = true;
		}

		public void onFailure(Object[] obj) {
			value = obj[0];
			succeeded = false;
		}

		Recorder await() throws Exception {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// A Boolean rather than a boolean, so that null means no answer yet while
					// false means a failure answer.
					return succeeded != null;
				}
			});
			return this;
		}
	}
}
