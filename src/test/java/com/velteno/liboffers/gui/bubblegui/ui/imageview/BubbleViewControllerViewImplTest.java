/*
 * Exercises the ImageView bubble controller on a real activity: feeding it an offer with the
 * theme's bubble settings, the background-layer broadcasts it answers, and cleanup. The controller
 * is the activity's content view, and the telemetry handler and cleanup delegate write into told
 * so each test can check the order of events. Bubble views and broadcasts are delivered through
 * the main looper, so the tests idle it, and they poll with short sleeps wherever the controller's
 * own timing is involved. Scenegraph is a shared singleton and is released after every test so
 * nodes cannot carry over.
 */
package com.velteno.liboffers.gui.bubblegui.ui.imageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.gui.bubblegui.bubblenode.imageview.BubbleNodeImageViewImpl;
import com.velteno.liboffers.gui.renderer.ViewControllerDelegate;
import com.velteno.liboffers.gui.theme.ThemeManager;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The ImageView back end: bubbles as views, the backdrop broadcast, cleanup. */
@RunWith(RobolectricTestRunner.class)
public class BubbleViewControllerViewImplTest {
	/**
	 * Events as strings, in the order the callbacks ran, e.g. "displayed 7 0" for offer id 7 at
	 * index 0.
	 */
	private final List<String> told = new ArrayList<String>();
	private Activity activity;
	private BubbleViewControllerViewImpl controller;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		controller = new BubbleViewControllerViewImpl(activity);
		// The controller has to be attached as content so the bubble views it adds get laid out
		// and their posted work runs.
		activity.setContentView(controller);
		controller.setTelemetryHandler(telemetry);
		controller.setViewControllerDelegate(new ViewControllerDelegate() {
			public void onViewControllerCleanupComplete() {
				told.add("cleaned up");
			}
		});
	}

	@After
	public void tearDown() {
		Scenegraph.releaseInstance();
	}

	/**
	 * Only display and release are recorded; the activate and close callbacks do nothing, since
	 * these tests never check them.
	 */
	private final OfferGuiTelemetryHandler telemetry = new OfferGuiTelemetryHandler() {
			public void offerWasDisplayedWithIndex(Offer offer, Integer index) {
				told.add("displayed " + offer.getId() + " " + index);
			}

			public void offerWasReleasedWithIndex(Offer offer, Integer index) {
				told.add("released " + offer.getId() + " " + index);
			}

			public void offerWasActivatedWithIndex(Offer offer, Integer index) {
			}

			public void offerWasClosedWithIndex(Offer offer, Integer index) {
			}
		};

	/** The bubble settings, as the GUI gives them */
	private HashMap<String, Object> bubbleSettings() {
		// The theme must be set before bubble.xml is read, because the file is looked up under the
		// active theme's data/layout folder.
		ThemeManager.getInstance().setTheme("universal");
		HashMap<String, Object> properties = ThemeManager.getInstance().activeTheme()
				.hashMapWithContentsOfXMLFile("bubble.xml", activity, "data/layout");
		// Overrides the layout values: the bottom-right corner, no intro delay so the release
		// comes right away, and the same telemetry handler.
		properties.put("corner", OfferSession.OffersCorner.OFFERS_CORNER_BOTTOM_RIGHT);
		properties.put("introDelayTime", 0.0);
		properties.put("telemetryHandler", telemetry);
		return properties;
	}

	private static Offer offer() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 16x16 PNG, so the offer's bitmap data can be decoded into the bubble's icon.
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Offer offer = new Offer();
		offer.setId(7L);
		offer.setType("googleplay");
		offer.setBitmapData(png.toByteArray());
		return offer;
	}

	/**
	 * Polls up to 100 times with 20 ms sleeps, about 2 s, idling the main looper each time because
	 * the bubble view is added from posted work.
	 */
	private BubbleNodeImageViewImpl bubble() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (int c = 0; c < controller.getChildCount(); c++)
				if (controller.getChildAt(c) instanceof BubbleNodeImageViewImpl)
					return (BubbleNodeImageViewImpl) controller.getChildAt(c);
			Thread.sleep(20);
		}
		// No bubble within that time fails the test instead of returning null.
		throw new AssertionError("no bubble");
	}

	@Test
	public void offerBecomesABubbleViewWithTheThemeImages() throws Exception {
		controller.updateBubbleViewForOffer(offer(), bubbleSettings());
		// The display event is already recorded when updateBubbleViewForOffer returns, before any
		// looper idling.
		assertEquals("[displayed 7 0]", told.toString());
		ViewGroup bubble = bubble();
		// the offer's icon, the bubble and its reflection
		assertEquals(3, bubble.getChildCount());
		assertEquals(1, controller.numberOfBubblesActive());
		// out of its corner after the intro delay
		for (int i = 0; i < 100 && !told.contains("released 7 0"); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(told.toString(), told.contains("released 7 0"));
	}

	@Test
	public void firstReleaseDimsTheBackgroundAndTellsTheSession() {
		final List<Boolean> active = new ArrayList<Boolean>();
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
		// Records the active flag of every background-layer broadcast, defaulting to false when
		// the extra is missing.
		broadcasts.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				active.add(intent.getBooleanExtra("active", false));
			}
		}, new IntentFilter("offerBackgroundLayerActive"));
		// Of these four broadcasts only two produce a background-layer broadcast: the first
		// release gives true, the second gives none, and close gives false.
		broadcasts.sendBroadcast(new Intent("offerreleased"));
		broadcasts.sendBroadcast(new Intent("offerreleased"));
		broadcasts.sendBroadcast(new Intent("closeoffer"));
		broadcasts.sendBroadcast(new Intent("activateoffer"));
		// LocalBroadcastManager delivers on the main looper, so the receivers run only once it is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[true, false]", active.toString());
	}

	@Test
	public void cleanupEmptiesTheSceneAndTellsTheDelegate() throws Exception {
		controller.updateBubbleViewForOffer(offer(), bubbleSettings());
		// The bubble must exist before cleanup, or an empty scene would pass trivially.
		bubble();
		controller.cleanup();
		// Cleanup finishes through posted work, so the looper is idled before the views, the scene
		// nodes and the delegate call are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, controller.getChildCount());
		assertEquals(0, (int) Scenegraph.getInstance().numberOfNodesInSceneOfType(BubbleNodeImageViewImpl.class));
		assertTrue(told.toString(), told.contains("cleaned up"));
	}
}
