/*
 * The offers GUI asks this session whether there are offers, how many are still new, and which
 * ready offer comes next. On each lookup the GUI passes back the ids it has already shown, so the
 * session itself need not track display order. The GUI then reports taps and releases, each with
 * the offer's index on screen.
 */
package com.velteno.liboffers.partnerapi;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;

import java.util.ArrayList;

/**
 * What the offers GUI asks of the session: the offers to show, and what the player did with them.
 */
public interface OfferGuiSession
{
    boolean offerDataAvailable();

    /** Offers not yet displayed */
    int remainingNewOffersToDisplay();

    boolean hasOfferBeenDisplayed(String offerId);

    /** The next ready offer whose id is not in the list, or null */
    Offer nextOfferDataFromListUsingFilter(ArrayList<String> displayedIds);

    /** Whether count ready offers follow in order after the displayed ones */
    boolean areOffersWithCountReadyInOrder(Integer count, ArrayList<String> displayedIds);

    OfferConfig getOfferConfig();

    /** The player opened the offer (tapped its bubble) */
    void activateOfferWithIndex(Offer offerToActivate, Integer offerIndex);

    /** The offer's bubble was released onto the screen */
    void offerWasReleasedWithIndex(Offer offerToActivate, Integer offerIndex);
}
