/*
 * Maps a rotation algorithm to a freshly built list provider. Each call makes a new instance, so
 * callers never share ordering state.
 */
package com.velteno.liboffers.session.listprovider;

import com.velteno.liboffers.model.OfferConfig;

/**
 * Gives the list provider for a rotation algorithm. The random algorithms use the weighted
 * random provider (offers without a weighted priority weigh the same); the others, and an
 * unknown algorithm, keep the feed's order.
 */
public class OfferListProviderFactory {

    public static OfferListProvider providerForRotationAlgorithm(OfferConfig.RotationAlgorithm algorithm) {
        // Only the two random algorithms pick the weighted provider. A null algorithm also falls
        // through to the ordered provider, because == against null is false.
        if (algorithm == OfferConfig.RotationAlgorithm.WEIGHTED_RANDOM
                || algorithm == OfferConfig.RotationAlgorithm.COMPLETELY_RANDOM) {
            return new WeightedRandomOfferListProvider();
        }
        return new OrderedListOfferListProvider();
    }

    private OfferListProviderFactory() {
    }
}
