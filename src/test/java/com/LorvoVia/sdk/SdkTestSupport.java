package com.LorvoVia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.LorvoVia.sdk.db.helper.Auto_DbHelper;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.http.Auto_ConnectionHelper;
import com.LorvoVia.sdk.init.Auto_InitialSdk;

import java.lang.reflect.Field;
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
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		standin.LocalServer.start();
	}

	/** Runs posted main-thread work until the condition holds (at most 15 s). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
