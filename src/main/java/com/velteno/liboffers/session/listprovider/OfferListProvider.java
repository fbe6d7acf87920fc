/*
 * initWithOffers hands over the downloaded offers, and getOffers returns them in the order this
 * provider chooses.
 */
package com.velteno.liboffers.session.listprovider;

import com.velteno.liboffers.model.Offer;

import java.util.List;

/**
 * Puts the downloaded offers in the order a rotation algorithm gives them.
 */
public interface OfferListProvider {
    void initWithOffers(List<Offer> offers);

    /** The offers in display order, never null */
    List<Offer> getOffers();
}
