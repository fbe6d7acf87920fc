/*
 * Drives the game activity under Robolectric the way the engine would. It then drives the terms
 * plug-in, the offers plug-in and the account SDK in turn. Each phase prints screen view trees and
 * the engine messages collected in UnityPlayer.messages. run is the only test. It starts the local
 * server and sets up the game activity, and termsPlugin and accountSdk then take their activity
 * from UnityPlayer.currentActivity, so they are called only after that setup. Asynchronous answers
 * are awaited by bounded loops that idle the main looper and sleep, so a step that never answers
 * lets the run go on after its limit instead of hanging.
 */
package com.jallatro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.analytics.tracking.android.Tracker;
import com.LorvoVia.sdk.activity.Auto_HomeActivity;
import com.LorvoVia.sdk.init.Auto_InitialSdk;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA_CALLBACK;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA_LOGINBEAN;
import com.jallatro.tinytroopers2.qihu.R;
import com.jallatro.tinytroopers2.qihu.UnityPlayerActivity;
import com.jallatro.tinytroopers2.qihu.savedata;
import com.unity3d.player.UnityPlayer;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.session.OfferPrivateSession;
import com.velteno.liboffers.session.OfferPrivateSession_;
import com.velteno.libterms.ui.TermsActivity;
import com.velteno.offersunityplugin.OffersUnity;
import com.velteno.termsunityplugin.TermsUnity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.PayServer;

/**
 * Does the engine's part: opens the game activity, calls its engine-facing methods and prints the
 * messages that come back to the engine.
 * Run: mvn -q test -Dtest=EngineExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {

	@Test
	public void run() throws Exception {
		standin.LocalServer.start();
		// a phone with a China Mobile SIM
		ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class);
		// The SIM operator is set on the shadow TelephonyManager before setup() runs the
		// lifecycle, so anything the activity reads while it is created already sees it.
		shadowOf((TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		UnityPlayerActivity game = controller.setup().get();
		// Printing also clears the list, so the next printout holds only what the server calls
		// below produce.
		StartApp.printEngineMessages();

		System.out.println("== game server: points, name, ranks, exchange code, MD5 key");
		// Each call passes a request number and a string payload; the calls given "" carry no
		// payload text.
		game.sendMessageToSvr(27, "120");
		game.sendMessageToSvr(28, "Player1");
		game.sendMessageToSvr(21, "");
		game.sendMessageToSvr(23, "");
		game.sendMessageToSvr(13, "600");
		game.sendMessageToSvr(8, "");
		game.exchangeCode("TT2GIFT");
		game.sendMessageToSvr(35, "");
		// Runs everything queued on the main looper, so work these calls posted to the UI thread
		// is done before the messages are printed.
		shadowOf(Looper.getMainLooper()).idle();
		StartApp.printEngineMessages();

		System.out.println("== pay: the pay config server's answer, then Pay(\"7\", 600, \"\", \"AndroidToU3DMsg\", \"onPayResult\")");
		// Waits at most 100 × 50 ms = 5 s while savedata's pay_config is still 0, the value this
		// loop treats as no answer yet; after the limit it goes on and prints whatever is stored.
		for (int i = 0; i < 100 && savedata.getInstance().getValue(savedata.pay_config, 0) == 0; i++)
			Thread.sleep(50);
		System.out.println("pay config " + game.getPayConfig() + " (1 carrier SMS pay, 2 pay choice dialog, 3 360 pay)");
		game.Pay("7", 600, "", "AndroidToU3DMsg", "onPayResult");
		// Waits at most 5 s for the pay server to log a PAY_LOG request, idling the looper each
		// round so the payment's UI-thread steps can advance meanwhile.
		for (int i = 0; i < 100 && PayServer.received(PayServer.PAY_LOG).isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		StartApp.printEngineMessages();
		System.out.println("== the pay server received");
		// Prints every parameter map received on the three paths in this order; a path that
		// received nothing prints no line.
		for (String path : new String[] { PayServer.PAY_CONFIG, PayServer.CMCC_REPORT, PayServer.PAY_LOG })
			for (Map<String, String> params : PayServer.received(path))
				System.out.println("  " + path + " " + params);

		// Terms, offers and account SDK run after the game activity is set up and after its
		// messages have been printed and cleared.
		termsPlugin();
		offers(game);
		accountSdk();
	}

	private void termsPlugin() throws InterruptedException {
		System.out.println("== terms plug-in: session (level 1, age gate), terms screen, accept at 20, urls, close");
		TermsUnity terms = new TermsUnity(UnityPlayer.currentActivity);
		// Each number is paired with a method name on the "TermsManager" object; ids 0, 1 and 2
		// get the three names in this order.
		terms.registerForTermsNotification(0, "TermsManager", "OnCriteriaMet");
		terms.registerForTermsNotification(1, "TermsManager", "OnCriteriaNotMet");
		terms.registerForTermsNotification(2, "TermsManager", "OnPendingDialogDisplay");
		// The loop below waits at most 500 × 10 ms = 5 s for the first engine message, idling the
		// looper so the answer posted back to the UI thread is delivered.
		terms.initialiseTermsSessionOnUIThread(false, false, 1, null);
		// the config is fetched off the UI thread; the answer comes back on it
		for (int i = 0; i < 500 && UnityPlayer.messages.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		StartApp.printEngineMessages();

		terms.showTermsUIOnUIThread();
		// Under Robolectric the start is only recorded; getNextStartedActivity takes that intent
		// off the queue, and the screen is built from it by hand so it runs its full lifecycle.
		Intent screenIntent = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
		TermsActivity screen = Robolectric.buildActivity(TermsActivity.class, screenIntent).setup().get();
		System.out.println("== screen " + TermsActivity.class.getName());
		StartApp.print(screen.getWindow().getDecorView(), "  ");
		((EditText) screen.findViewById(R.id.velteno_ageEditText)).setText("20");
		// The age is typed into the field before the click, so the accept handler sees 20.
		screen.findViewById(R.id.velteno_acceptButton).performClick();
		StartApp.printEngineMessages();

		System.out.println("EULA: " + terms.urlForEULA());
		System.out.println("Terms of Service: " + terms.urlForTOS());
		System.out.println("Privacy Policy: " + terms.urlForPrivacyPolicy());
		terms.closeTermsSessionOnUIThread();
		// Reading the URL again after close shows what closing the session does to it.
		System.out.println("after close, Terms of Service: " + terms.urlForTOS());
	}

	/**
	 * The offers plug-in (OffersUnity), as the engine drives it: register the callbacks,
	 * initialise a session (store type 0 = Google Play), activate the bubbles in a corner, open an
	 * offer as a tap on its bubble does, then deactivate and close.
	 */
	static void offers(UnityPlayerActivity game) throws Exception {
		// offers is static and starts the local server itself, so it can also be called apart from
		// run.
		standin.LocalServer.start();
		System.out.println("== offers: initialise (theme universal, Google Play store)");
		OffersUnity offers = new OffersUnity(game);
		// package-private, as the engine reaches it through JNI
		Method register = OffersUnity.class.getDeclaredMethod("registerForOffersNotification", int.class, String.class, String.class);
		register.setAccessible(true);
		String[] callbacks = { "onPauseDrawing", "onRestartDrawing", "onOffersReleased", "onOffersClosed" };
		// The callback ids are the array indexes 0 to 3, so the order of the names fixes which
		// notification each id reports to.
		for (int i = 0; i < callbacks.length; i++)
			register.invoke(offers, i, "OffersManager", callbacks[i]);
		offers.initialiseOffersSessionOnUIThread("universal", 0);
		OfferPrivateSession session = OfferPrivateSession_.getInstance_(game);
		// Waits at most 5 s until the session reports at least two new offers still to display.
		for (int i = 0; i < 100 && session.remainingNewOffersToDisplay() < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("offer config: " + session.getOfferConfig());
		ArrayList<String> shown = new ArrayList<String>();
		// Each returned offer's id goes into shown, which is passed as the filter on the next
		// call; the loop relies on that filter skipping listed ids to reach null.
		for (Offer offer; (offer = session.nextOfferDataFromListUsingFilter(shown)) != null; shown.add(offer.getId().toString()))
			System.out.println("offer ready: " + offer.getName() + " (" + offer.getType() + ", image " + offer.getBitmapData().length + " bytes)");

		System.out.println("== offers: activate (bottom right, low frame interval)");
		offers.activateOffersUIOnUIThread(3, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		// The content view's last child is the one added most recently, so this prints whatever
		// was placed over the game last.
		System.out.println("over the game: " + content.getChildAt(content.getChildCount() - 1).getClass().getName());

		System.out.println("== offers: the store offer opened (as a tap on its bubble)");
		// A new, empty filter list excludes nothing, unlike the shown list above; index 0 is
		// passed with the offer.
		session.activateOfferWithIndex(session.nextOfferDataFromListUsingFilter(new ArrayList<String>()), 0);
		Intent opened = shadowOf(game.getApplication()).getNextStartedActivity();
		// A null intent means no activity start was recorded; the printout reads that as a dialog
		// being shown first.
		System.out.println("opened: " + (opened == null ? "(dialog first)" : opened.getDataString()));

		System.out.println("== offers: deactivate and close");
		offers.deactivateOffersUIOnUIThread();
		// Idles the looper for a fixed 40 × 50 ms = 2 s, so deactivation's delayed UI work can run
		// before the session is closed.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		offers.closeOffersSessionOnUIThread();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("analytics sent: " + Tracker.hits);
		StartApp.printEngineMessages();
	}

	/**
	 * The account SDK as the engine drives it (LORVOVIA): init, the callback, the login (without
	 * ENABLE_ACCOUNTLOGIN a device account; the game's own user parameters go along), then the SDK's
	 * home screen on its home tab (notices, games, the tab menu and the mail icon).
	 */
	private void accountSdk() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// The SDK instance is created before the callback is added and before login.
		Auto_InitialSdk.getinstance(app);
		final List<String> answers = new ArrayList<String>();
		// Every callback only appends a line to answers; the wait after login ends on the first
		// one.
		LORVOVIA.addCallback(app, new LORVOVIA_CALLBACK() {
			public void onLoginLORVOVIASucceed(String json) {
				answers.add("onLoginLORVOVIASucceed " + json);
			}

			public void onLoginLORVOVIAFail() {
				answers.add("onLoginLORVOVIAFail");
			}

			public void onUpdateLORVOVIAUserInfo(String json) {
				answers.add("onUpdateLORVOVIAUserInfo " + json);
			}

			public void onUpdateLORVOVIAUserInfoFail() {
				answers.add("onUpdateLORVOVIAUserInfoFail");
			}

			public void onRedBGReceive(String json) {
				answers.add("onRedBGReceive " + json);
			}

			public void onOpenLORVOVIAWithNoLogin() {
				answers.add("onOpenLORVOVIAWithNoLogin");
			}
		});
		LORVOVIA_LOGINBEAN params = new LORVOVIA_LOGINBEAN();
		params.nickName = "Player1";
		params.gamelevel = "3";
		Activity game = UnityPlayer.currentActivity;
		System.out.println("== account SDK: LORVOVIA.loginLORVOVIA(game, \"1033\", params)");
		LORVOVIA.loginLORVOVIA(game, "1033", params);
		// Waits at most 500 × 20 ms = 10 s for any callback to arrive.
		for (int i = 0; i < 500 && answers.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println(answers);

		System.out.println("== account SDK: LORVOVIA.openLORVOVIA(game, LORVOVIA.LORVOVIA_TAB_HOME)");
		LORVOVIA.openLORVOVIA(game, LORVOVIA.LORVOVIA_TAB_HOME);
		// openLORVOVIA only records the start; the home activity is built from the recorded
		// intent, and the looper is then idled for 2 s so its loading can finish before the tree
		// is printed.
		Intent intent = shadowOf(game).getNextStartedActivity();
		Auto_HomeActivity home = Robolectric.buildActivity(Auto_HomeActivity.class, intent).setup().get();
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("== screen " + Auto_HomeActivity.class.getName());
		StartApp.print(home.getWindow().getDecorView(), "  ");
	}
}
