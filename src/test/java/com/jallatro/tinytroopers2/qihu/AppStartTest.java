/*
 * Robolectric tests of app launch, following the intents from StartActivity to WelcomeActivity to
 * UnityPlayerActivity. Each screen is built from the intent the one before it started. The game
 * screen is then checked for its engine view, its static activity references, a layout with
 * nothing above the content, and the permissions the package requests. A second test uses the Game
 * helpers to finish one game screen and start another in the same process.
 */
package com.jallatro.tinytroopers2.qihu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.jallatro.tinytroopers2.qihu.n3.app.StartActivity;
import com.jallatro.tinytroopers2.qihu.n3.app.WelcomeActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startReachesGameActivityWithEngineView() throws Exception {
		// setup() runs create, start and resume. The start screen must have launched the welcome
		// screen and finished itself by then.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent welcome = shadowOf(start).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		assertTrue(start.isFinishing());

		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		Intent game = shadowOf(w).getNextStartedActivity();
		assertEquals(UnityPlayerActivity.class.getName(), game.getComponent().getClassName());

		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class, game).setup().get();
		assertTrue(activity.findViewById(android.R.id.content) != null);
		// The engine view must be the first child of the content frame.
		assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
		assertSame(activity, UnityPlayerNativeActivity.s_Activity);
		assertSame(activity, UnityPlayerNativeActivity.mContext);
		// full screen: no title bar above the engine view
		View content = activity.findViewById(android.R.id.content);
		int[] at = new int[2];
		// The content's top must sit at y 0 and its height must equal the decor view's height, so
		// nothing takes space above it.
		content.getLocationInWindow(at);
		assertEquals(0, at[1]);
		assertEquals(activity.getWindow().getDecorView().getHeight(), content.getHeight());
		// the phone's identity (pay reports, device login) and external storage (extraction, logs, downloads)
		String[] asked = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
	}

	@Test
	public void secondStartInTheSameProcessReachesTheEngine() throws Exception {
		// Resets statics first, so the first screen starts from clean singletons and an empty
		// engine message list.
		Game.reset();
		ActivityController<UnityPlayerActivity> first = Game.build("46000").setup();
		first.get().onBackPressed();
		assertTrue(first.get().isFinishing());
		// The first screen is taken through the rest of its lifecycle before the second is opened.
		first.pause().stop().destroy();

		UnityPlayerActivity second = Game.open("46000");
		assertTrue(((android.view.ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
		assertSame(second, UnityPlayerNativeActivity.s_Activity);
		// No reset happens between the two starts, so a single empty onLoginSuc means login
		// reached the engine once across both starts.
		assertEquals(Arrays.asList(""), Game.messages("MMSDK", "onLoginSuc"));
	}
}
