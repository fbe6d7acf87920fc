/*
 * Drives OffersUnity, the bridge the game engine calls, against standin.LocalServer and a game
 * activity built by Robolectric. setUp starts the server, builds the activity, clears
 * UnityPlayer.messages and registers callback names for released and closed offers; tearDown
 * closes the session and drains the main looper. The helpers build on one another: initialised
 * starts a session and waits for two offers, activated also shows the bubble UI, and waitFor polls
 * a condition while idling the main looper, since much of the plug-in's work reaches the views
 * through posts to that looper. Engine callbacks are checked by scanning UnityPlayer.messages for
 * an object-name and method pair.
 */
package com.velteno.offersunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.jallatro.tinytroopers2.qihu.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;
import com.velteno.liboffers.gui.bubblegui.ui.opengl.BubbleViewControllerOpenGLImpl;
import com.velteno.liboffers.gui.bubblegui.ui.opengl.BubbleViewOpenGLImpl;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.session.OfferPrivateSession;
import com.velteno.liboffers.session.OfferPrivateSession_;
import com.velteno.liboffers.utils.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The engine's calls on the offers plug-in, over the game activity, against the stand-in offers server. */
@RunWith(RobolectricTestRunner.class)
public class OffersUnityTest {
	private Activity game;
	private OffersUnity offers;

	@Before
	public void setUp() {
		standin.LocalServer.start();
		game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// messages is static, so earlier tests' engine calls are cleared before new ones are
		// recorded.
		UnityPlayer.messages.clear();
		offers = new OffersUnity(game);
		// Callback ids are the enum ordinals, each routed to the object Offers and the named
		// method.
		offers.registerForOffersNotification(OffersCallbackIdentifier.OFFERSRELEASED.ordinal(), "Offers", "onReleased");
		offers.registerForOffersNotification(OffersCallbackIdentifier.OFFERSCLOSED.ordinal(), "Offers", "onClosed");
	}

	@After
	public void tearDown() {
		offers.closeOffersSessionOnUIThread();
		// Draining the looper runs what the close posted before the next test builds its own
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private OfferPrivateSession initialised() {
		offers.initialiseOffersSessionOnUIThread("universal", 0);
		// getInstance_ returns the session bound to this context; two offers waiting to be shown
		// is the ready point every caller relies on.
		final OfferPrivateSession session = OfferPrivateSession_.getInstance_(game);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return session.remainingNewOffersToDisplay() == 2;
			}
		});
		return session;
	}

	/** An initialised session with its bubbles up in the bottom right corner. */
	private OfferPrivateSession activated() {
		OfferPrivateSession session = initialised();
		offers.activateOffersUIOnUIThread(3, 0);
		// Idling runs the view changes that activation posts, so callers can inspect the content
		// view straight away.
		shadowOf(Looper.getMainLooper()).idle();
		return session;
	}

	/**
	 * Polls up to 200 times with 50 ms sleeps, about 10 seconds, idling the main looper before
	 * each check so posted work runs; an exception thrown by the condition and running out of
	 * tries both fail as an AssertionError.
	 */
	static void waitFor(Callable<Boolean> condition) {
		try {
			for (int i = 0; i < 200; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
				Thread.sleep(50);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("timed out");
	}

	@Test
	public void initialiseDownloadsFeedAndImagesAndCachesThem() {
		OfferPrivateSession session = initialised();
		assertEquals("GB", session.getOfferConfig().getCountryCode());
		// An empty filter returns the first offer, and a loaded bitmap shows its image was fetched
		// along with the feed.
		Offer first = session.nextOfferDataFromListUsingFilter(new ArrayList<String>());
		assertNotNull(first.getPurgableBitmap());
		// Cache file names carry more after each prefix, so they are matched by substring, and the
		// joined names become the failure message.
		String[] cached = game.getCacheDir().list();
		StringBuilder names = new StringBuilder();
		for (String name : cached)
			names.append(name).append(' ');
		assertTrue(names.toString(), names.toString().contains("ptocache_offerdata_-_"));
		assertTrue(names.toString(), names.toString().contains("ptocache_offer_1_googleplay.png_-_"));
	}

	@Test
	public void activatePutsTheBubbleViewOverTheGame() {
		activated();
		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		// The overlay is the last child added to the content view: a controller view whose first
		// child is the GL bubble view.
		View overlay = content.getChildAt(content.getChildCount() - 1);
		assertTrue(overlay instanceof BubbleViewControllerOpenGLImpl);
		assertTrue(((ViewGroup) overlay).getChildAt(0) instanceof BubbleViewOpenGLImpl);
	}

	private Offer offerOfType(OfferPrivateSession session, String type) {
		ArrayList<String> shown = new ArrayList<String>();
		// Adds each seen id to the filter before asking again, until an offer of the wanted type
		// turns up or the session returns null.
		for (Offer offer; (offer = session.nextOfferDataFromListUsingFilter(shown)) != null; shown.add(offer.getId().toString()))
			if (offer.getType().equals(type))
				return offer;
		throw new AssertionError("no " + type + " offer");
	}

	/**
	 * Returns the body of a GET, or null for any status other than 200; the \A delimiter reads the
	 * whole stream as one token, and an empty body gives an empty string.
	 */
	private static String get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (connection.getResponseCode() != 200)
			return null;
		Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}

	@Test
	public void storeOfferOpensTheStoreAndPostsConversionAndAnalytics() throws Exception {
		OfferPrivateSession session = initialised();
		// hits is static, so events from earlier tests are cleared before the offer is activated.
		Tracker.hits.clear();
		session.activateOfferWithIndex(offerOfType(session, "googleplay"), 0);
		// The store offer starts an ACTION_VIEW intent on a market URI naming the target package.
		Intent store = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.jointops", store.getDataString());
		assertTrue(Tracker.hits.toString(), Tracker.hits.contains("event offer/appstoreopen/Joint Ops/1"));
		// the tracker now converts this install into the target, from this app
		final String start = "http://tracker.example:8080/ConversionTracker/conversionTracker/startEvent?trackingId="
				+ AdvertisingIdClient.getAdvertisingIdInfo(game).getId() + "&targetBundleId=com.example.jointops";
		// The conversion is not recorded yet when activation returns, so the start URL is polled
		// until it answers 200; its reply must then name this app as the source.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return get(start) != null;
			}
		});
		assertTrue(get(start).contains("\"sourceId\":\"" + DeviceUtils.getApplicationName(game) + "\""));
	}

	@Test
	public void webLinkOfferAsksFirstThenOpensTheBrowser() {
		OfferPrivateSession session = activated();
		// With the bubbles up, a web link first shows a dialog and starts nothing until its
		// positive button is pressed.
		session.activateOfferWithIndex(offerOfType(session, "weblink"), 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
		// Pressing the positive button and idling starts the browser intent, whose URL carries the
		// session's country.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent web = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals("http://www.example.com/games?country=GB", web.getDataString());
		assertTrue(Tracker.hits.toString(), Tracker.hits.contains("event offer/webpageopen/Our games on the web/2"));
	}

	@Test
	public void fewerOffersThanTheAutoReleaseCountLeaveTheMainThreadIdle() {
		// for the Samsung store the feed's store offer is left out: one offer for two auto-release slots
		offers.initialiseOffersSessionOnUIThread("universal", 2);
		final OfferPrivateSession session = OfferPrivateSession_.getInstance_(game);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return session.remainingNewOffersToDisplay() == 1;
			}
		});
		offers.activateOffersUIOnUIThread(3, 0);
		// the main thread's queue runs dry instead of checking again and again
		org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Runs scheduled tasks one at a time, at most 100, and stops once nothing is scheduled; a
		// task that kept rescheduling itself would use up the 100 and fail the check below.
		for (int i = 0; i < 100 && !looper.getNextScheduledTaskTime().isZero(); i++)
			looper.runOneTask();
		assertTrue(looper.getNextScheduledTaskTime().isZero());
	}

	@Test
	public void releasedAndClosedOffersAreToldToTheEngine() {
		activated();
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(game.getApplication());
		// Each broadcast action must lead to its registered engine call, and the wait ends when
		// the matching message has been recorded.
		broadcasts.sendBroadcast(new Intent("offerreleased"));
		waitFor(engineGot("onReleased"));
		broadcasts.sendBroadcast(new Intent("closeoffer"));
		waitFor(engineGot("onClosed"));
	}

	private static Callable<Boolean> engineGot(final String method) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Locks the list while scanning it, matching the object name at index 0 and the
				// method at index 1.
				synchronized (UnityPlayer.messages) {
					for (String[] message : UnityPlayer.messages)
						if (message[0].equals("Offers") && message[1].equals(method))
							return true;
				}
				return false;
			}
		};
	}

	@Test
	public void deactivateTakesTheOverlayAway() {
		activated();
		final ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		// The child count is taken before deactivating; the removal is posted, so the test waits
		// for one child fewer.
		final int withOverlay = content.getChildCount();
		offers.deactivateOffersUIOnUIThread();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return content.getChildCount() == withOverlay - 1;
			}
		});
	}

	@Test
	public void broadcastsStillQueuedWhenTheOverlayGoesOrTheSessionClosesAreDropped() {
		activated();
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(game.getApplication());
		// A badge broadcast goes out while the overlay is up and a background-layer one after it
		// has been removed; closing with both still queued must leave no overlay.
		broadcasts.sendBroadcast(new Intent("showbadgenotification"));
		offers.deactivateOffersUIOnUIThread();
		shadowOf(Looper.getMainLooper()).idle();
		broadcasts.sendBroadcast(new Intent("offerBackgroundLayerActive").putExtra("active", true));
		offers.closeOffersSessionOnUIThread();
		// the overlay goes once its cleanup on the GL thread posts back
		waitFor(() -> overlays(game) == 0);
	}

	@Test
	public void closeThenInitialiseStartsAFreshSession() {
		OfferPrivateSession first = initialised();
		// Closing and initialising again yields a different session object that again has two
		// offers to show.
		offers.closeOffersSessionOnUIThread();
		shadowOf(Looper.getMainLooper()).idle();
		OfferPrivateSession second = initialised();
		assertTrue(first != second);
		assertEquals(2, second.remainingNewOffersToDisplay());
	}

	@Test
	public void engineStopsDrawingWhileTheBubblesAreUp() throws Exception {
		// These two are registered before activation, so the pause reaches the engine as the
		// bubbles appear, and onRestart only arrives after deactivating.
		offers.registerForOffersNotification(OffersCallbackIdentifier.PAUSEDRAWING.ordinal(), "Offers", "onPause");
		offers.registerForOffersNotification(OffersCallbackIdentifier.RESTARTDRAWING.ordinal(), "Offers", "onRestart");
		activated();
		assertTrue(engineGot("onPause").call());
		assertFalse(engineGot("onRestart").call());
		offers.deactivateOffersUIOnUIThread();
		waitFor(engineGot("onRestart"));
	}

	/** The bubble overlays over the activity's content. */
	private static int overlays(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		int count = 0;
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof BubbleViewControllerOpenGLImpl)
				count++;
		return count;
	}

	@Test
	public void restoreOnTheRecreatedActivityMovesTheOverlayThere() {
		activated();
		Bundle state = new Bundle();
		// Saving from the old activity and restoring onto a new one moves the overlay: the old
		// content loses it once the posts run, and the new one holds exactly one.
		OffersUnity.onSaveInstanceState(game, state);
		Activity recreated = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		OffersUnity.onRestoreInstanceState(recreated, state);
		waitFor(() -> overlays(game) == 0);
		assertEquals(1, overlays(recreated));
	}

	@Test
	public void configurationChangeKeepsOneOverlayThatStillGoesAndComesBack() {
		activated();
		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		View before = content.getChildAt(content.getChildCount() - 1);
		// A configuration change replaces the overlay view: the old view is detached while exactly
		// one overlay remains, and deactivate followed by activate still work on the replacement.
		OffersUnity.onConfigurationChanged(game, new Configuration(game.getResources().getConfiguration()));
		waitFor(() -> before.getParent() == null);
		assertEquals(1, overlays(game));
		offers.deactivateOffersUIOnUIThread();
		waitFor(() -> overlays(game) == 0);
		offers.activateOffersUIOnUIThread(3, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, overlays(game));
	}
}
