/*
 * Checks three rules the offer download depends on: cache items expire by date, the feed filter
 * keeps only some offer types in their original order, and a failing feed download is retried
 * before the controller gives up. Cache_ and OfferDownloadControllerImpl_ hand out one shared
 * instance each, so state left by one test can reach another. The retry test therefore releases
 * both singletons first, then waits in real time while idling the main looper, because failures
 * are reported through it.
 */
package com.velteno.liboffers.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.utils.AnnotationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The rules the offer download rests on: cache expiry, which feed offers are kept, retries. */
@RunWith(RobolectricTestRunner.class)
public class OfferDownloadRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void clearingExpiredItemsKeepsTheOnesStillValid() {
		// Items are stored with an expiry date; clearing at now drops the one that expired a
		// second ago and keeps the one valid for another minute.
		Cache cache = Cache_.getInstance_(context);
		long now = System.currentTimeMillis();
		cache.putCacheItemForId("old", "stale", new Date(now - 1000));
		cache.putCacheItemForId("new", "fresh", new Date(now + 60000));
		cache.clearCacheOfAllItemsExpiringBefore(new Date(now));
		assertNull(cache.getCacheItemForId("old"));
		assertEquals("fresh", cache.getCacheItemForId("new"));
	}

	private static Offer offer(long id, String type) {
		Offer offer = new Offer();
		offer.setId(id);
		offer.setType(type);
		return offer;
	}

	@Test
	public void feedKeepsStoreAndWebOffersOnly() {
		// Six types; googleplay, amazon and weblink are kept and the other three removed.
		List<Offer> offers = new ArrayList<Offer>(Arrays.asList(offer(1, "googleplay"), offer(2, "interstitial"),
				offer(3, "amazon"), offer(4, "samsung"), offer(5, "weblink"), offer(6, "video")));
		// The list is filtered in place, and the kept offers keep their relative order: ids 1, 3,
		// 5.
		OfferDownloadControllerImpl_.getInstance_(context).removeExcludedOffers(offers);
		assertEquals(3, offers.size());
		assertEquals(Long.valueOf(1), offers.get(0).getId());
		assertEquals(Long.valueOf(3), offers.get(1).getId());
		assertEquals(Long.valueOf(5), offers.get(2).getId());
	}

	@Test
	public void failedFeedIsTriedThreeTimesThenGivenUp() throws Exception {
		// The local server has nothing at this feed path, so every attempt fails.
		standin.LocalServer.start();
		// a fresh controller and cache: an earlier test's session may have left the feed in them
		AnnotationUtils.releaseStaticPropertiesForAnnotatedObject(Cache_.getInstance_(context), Cache_.class);
		AnnotationUtils.releaseStaticPropertiesForAnnotatedObject(OfferDownloadControllerImpl_.getInstance_(context), OfferDownloadControllerImpl_.class);
		final List<String> failures = new ArrayList<String>();
		// the controller holds its listener weakly: the test keeps it
		OfferDownloadController.OfferDownloadControllerListener listener = new OfferDownloadController.OfferDownloadControllerListener() {
			public void OfferDownloadControllerFailed(String reason) {
				failures.add(reason);
			}

			public void OfferDataUpdatedWithConfig(OfferConfig config) {
			}

			public void OfferDownloaded(Offer offer) {
			}
		};
		// The controller is released before this, so startDownload begins a new download instead
		// of using an earlier feed.
		OfferDownloadControllerImpl_.getInstance_(context).startDownload("http://promo-feed.example/nofeed",
				OfferSession.StoreType.STORE_TYPE_GOOGLEPLAY, listener);
		// Polls up to 400 times at 50 ms, about 20 s, stopping once three failures have come in.
		for (int i = 0; i < 400 && failures.size() < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Waits half a second more so that a fourth failure would be caught and the count would be
		// wrong.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(failures.toString(), 3, failures.size());
		// Attempts are counted from 0, so the third failure is marked "[tried 2]".
		assertTrue(failures.get(2), failures.get(2).contains("[tried 2]"));
		// Using the listener here keeps it reachable until the wait is over.
		assertTrue(listener != null);
	}
}
