package com.velteno.liboffers.session.listprovider;

import com.velteno.liboffers.model.Offer;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered offer list provider uses the list order provided by the supplied offer list.
 */
public class OrderedListOfferListProvider implements OfferListProvider {

    /**
     * Holds the caller's list itself; getOffers returns it unchanged.
     */
    List<Offer> offers;

    @Override
    public void initWithOffers(List<Offer> offers) {
        this.offers = offers;

    }

    @Override
    public List<Offer> getOffers() {
        // A null list yields a new empty list, so callers never receive null.
        if (offers != null) {
            return offers;
        }
        return new ArrayList<Offer>();
    }

}
