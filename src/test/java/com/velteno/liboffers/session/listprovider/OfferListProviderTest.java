/*
 * Checks the order in which each rotation algorithm hands out offers. The factory picks a provider
 * for the algorithm, initWithOffers gives it the feed, and getOffers returns the order to show.
 * Ordered and unknown algorithms leave the feed order unchanged, while weighted random draws by
 * weighted priority without repeats.
 */
package com.velteno.liboffers.session.listprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig.RotationAlgorithm;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Offer order by rotation algorithm. */
public class OfferListProviderTest {

	/**
	 * The priority is a Double and may be null, as it can be in a feed.
	 */
	private static Offer offer(long id, Double priority) {
		Offer offer = new Offer();
		offer.setId(id);
		offer.setWeightedPriority(priority);
		return offer;
	}

	private static List<Offer> order(RotationAlgorithm algorithm, List<Offer> offers) {
		OfferListProvider provider = OfferListProviderFactory.providerForRotationAlgorithm(algorithm);
		provider.initWithOffers(offers);
		return provider.getOffers();
	}

	@Test
	public void orderedListAndUnknownAlgorithmKeepTheFeedOrder() {
		List<Offer> offers = Arrays.asList(offer(1, 0.1), offer(2, 1.0), offer(3, null));
		// The same list comes back for both algorithms, including an offer with no priority.
		assertEquals(offers, order(RotationAlgorithm.ORDERED_LIST, offers));
		assertEquals(offers, order(RotationAlgorithm.UNKNOWN, offers));
	}

	@Test
	public void weightedRandomGivesEachOfferOnceHeavierOnesFirstMostly() {
		Offer light = offer(1, 0.05);
		Offer heavy = offer(2, 1.0);
		int heavyFirst = 0;
		// Runs 200 orderings, each with a fresh provider; every one must hold both offers exactly
		// once.
		for (int i = 0; i < 200; i++) {
			List<Offer> ordered = order(RotationAlgorithm.WEIGHTED_RANDOM, Arrays.asList(light, heavy));
			assertEquals(new HashSet<Offer>(Arrays.asList(light, heavy)), new HashSet<Offer>(ordered));
			if (ordered.get(0) == heavy)
				heavyFirst++;
		}
		// weights 10000 : 500, so the heavy offer leads about 95 times in 100
		assertTrue("heavy first " + heavyFirst + " of 200", heavyFirst > 170);
	}
}
