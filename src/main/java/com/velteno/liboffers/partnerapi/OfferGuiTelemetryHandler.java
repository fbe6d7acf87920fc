/*
 * Analytics callbacks for one offer's life in the GUI: displayed, released, activated and closed,
 * each with its index in the display.
 */
package com.velteno.liboffers.partnerapi;

import com.velteno.liboffers.model.Offer;

/**
 * Told of what happens to each offer in the GUI, for analytics.
 */
public interface OfferGuiTelemetryHandler
{
    void offerWasDisplayedWithIndex(Offer offer, Integer index);

    void offerWasReleasedWithIndex(Offer offer, Integer index);

    void offerWasActivatedWithIndex(Offer offer, Integer index);

    void offerWasClosedWithIndex(Offer offer, Integer index);
}
