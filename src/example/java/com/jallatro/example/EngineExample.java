package com.jallatro.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jallatro.tinytroopers2.qihu.R;
import com.jallatro.tinytroopers2.qihu.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;
import com.velteno.libterms.ui.TermsActivity;
import com.velteno.termsunityplugin.TermsUnity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

	@Test
	public void termsPlugin() throws InterruptedException {
		Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		StartApp.printEngineMessages();
		standin.LocalServer.start();

		System.out.println("== terms plug-in: session (level 1, age gate), terms screen, accept at 20, urls, close");
		TermsUnity terms = new TermsUnity(UnityPlayer.currentActivity);
		terms.registerForTermsNotification(0, "TermsManager", "OnCriteriaMet");
		terms.registerForTermsNotification(1, "TermsManager", "OnCriteriaNotMet");
		terms.registerForTermsNotification(2, "TermsManager", "OnPendingDialogDisplay");
		terms.initialiseTermsSessionOnUIThread(false, false, 1, null);
		// the config is fetched off the UI thread; the answer comes back on it
		for (int i = 0; i < 500 && UnityPlayer.messages.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		StartApp.printEngineMessages();

		terms.showTermsUIOnUIThread();
		Intent screenIntent = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
		TermsActivity screen = Robolectric.buildActivity(TermsActivity.class, screenIntent).setup().get();
		System.out.println("== screen " + TermsActivity.class.getName());
		StartApp.print(screen.getWindow().getDecorView(), "  ");
		((EditText) screen.findViewById(R.id.velteno_ageEditText)).setText("20");
		screen.findViewById(R.id.velteno_acceptButton).performClick();
		StartApp.printEngineMessages();

		System.out.println("EULA: " + terms.urlForEULA());
		System.out.println("Terms of Service: " + terms.urlForTOS());
		System.out.println("Privacy Policy: " + terms.urlForPrivacyPolicy());
		terms.closeTermsSessionOnUIThread();
		System.out.println("after close, Terms of Service: " + terms.urlForTOS());
	}
}
