package com.velteno.liboffers.session.listprovider;

import com.velteno.liboffers.model.Offer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The random offer list provider will return the offers in a random order, using the
 * weighted priority of an offer (if specified).
 */
public class WeightedRandomOfferListProvider implements OfferListProvider {

    List<Offer> offers;
    /**
     * Shared by all instances so that successive picks draw from one sequence.
     */
    static Random random = new Random();

    @Override
    public void initWithOffers(List<Offer> offers) {
        this.offers = offers;

    }

    @Override
    public List<Offer> getOffers() {
        // Null and empty input both produce a new empty list.
        if (offers == null || offers.isEmpty()) {
            return new ArrayList<Offer>();
        }
        int offerListSize = offers.size();
        List<Offer> list = new ArrayList<Offer>(offerListSize);
        int randomOfferIndex;
        boolean[] chosen = new boolean[offerListSize];
        // Draws weighted indices repeatedly and keeps only offers whose index was not already
        // chosen. Heavier offers therefore tend to appear earlier in the result.
        while (list.size() < offerListSize) {
            randomOfferIndex = pickWeightedIndex(offers);
            if (!chosen[randomOfferIndex]) {
                chosen[randomOfferIndex] = true;
                list.add(offers.get(randomOfferIndex));
            }
        }
        if (list.size() != offers.size()) {
            throw new IllegalStateException("Should have equal source and destination offer list length");
        }
        return list;
    }

    /**
     * Returns an index chosen with probability roughly proportional to each offer's weight. A
     * single-element list always gives 0 without drawing a random number.
     */
    int pickWeightedIndex(List<Offer> offers) {
        int randomIndex = 0;
        if (offers.size() == 1) {
            return randomIndex;
        }

        int weight;
        int[] offersWeight = new int[offers.size()];
        for (int i = 0; i < offers.size(); i++) {
            Offer offer = offers.get(i);
            if (offer.getWeightedPriority() != null) {
                // Clamp low priorities to a minimum of 0.05
                if (offer.getWeightedPriority() < 0.05) {
                    // This writes the clamped value back into the Offer, so the caller's object is
                    // changed.
                    offer.setWeightedPriority(0.05);
                }

                // Priority is scaled to an integer. For example, 0.5 becomes 5000 and the floor of
                // 0.05 becomes 500.
                weight = (int)(offer.getWeightedPriority() * 10000);

                // The slot is this offer's own position in the list.
                offersWeight[i] = weight;
            } else {
                // No weighted priority defined, give a value of 10,000 (a priority of 1.0)
                offersWeight[i] = 10000;
            }
        }

        int totalWeight = 0;
        for (int i = 0; i < offers.size(); i++) {
            totalWeight += offersWeight[i];
        }

        if (totalWeight <= 0) {
            throw new IllegalStateException("Total weight should always be > 0");
        }

        // Draws from 0 to totalWeight-2. For example, with weights [10000, 5000] the total is
        // 15000 and r is in [0, 14998]. With r=3000, the loop subtracts 10000 to reach -7000 and
        // stops at index 1, which the decrement turns back into 0.
        int randNumber = random.nextInt(totalWeight -1);

        while (randomIndex < offers.size() && randNumber >= 0) {
            randNumber -=  offersWeight[randomIndex];
            randomIndex++;
        }
        //Return the previous index as the loop has left it poised for the next offer
         randomIndex--;
         if(randomIndex >= offers.size() || randomIndex < 0)
         {
             throw new IllegalStateException("Returned index must be within the bounds of the array [idx" + randomIndex + "][randNum" + randNumber + "]");
         }
        return randomIndex;
    }
}
