package com.jallatro.tinytroopers2.qihu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jallatro.tinytroopers2.qihu.n3.app.StartActivity;
import com.jallatro.tinytroopers2.qihu.n3.app.WelcomeActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startReachesGameActivityWithEngineView() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent welcome = shadowOf(start).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		assertTrue(start.isFinishing());

		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		Intent game = shadowOf(w).getNextStartedActivity();
		assertEquals(UnityPlayerActivity.class.getName(), game.getComponent().getClassName());

		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class, game).setup().get();
		assertTrue(activity.findViewById(android.R.id.content) != null);
		assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
		assertSame(activity, UnityPlayerNativeActivity.s_Activity);
		assertSame(activity, UnityPlayerNativeActivity.mContext);
	}
}
