/*
 * A sink for the offer SDK's analytics events. Per-offer GUI events carry the offer's display
 * index, and interstitial events carry only the offer. Embed events carry a URL or game id, while
 * GUI, session and advertising-id events carry nothing. isActivatedByOfferConfig tells whether a
 * config switches this poster on. Events may be held back until flushEvents sends them.
 */
package com.velteno.liboffers.telemetry;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;

/**
 * Sends offer events to one analytics stream (or, for the proxy, to all active ones).
 */
public interface AnalyticsPoster {

    /** Whether the config's telemetry streams switch this poster on */
    boolean isActivatedByOfferConfig(OfferConfig offerConfig);

    void logDisplayEventForOffer(Offer offer, int index);

    void logReleaseEventForOffer(Offer offer, int index);

    void logCloseEventForOffer(Offer offer, int index);

    void logActivateEventForOffer(Offer offer, int index);

    void logAppstoreOpenEventForOffer(Offer offer, int index);

    void logWebpageOpenEventForOffer(Offer offer, int index);

    void logInterstitialOpenEventForOffer(Offer offer);

    void logInterstitialCloseEventForOffer(Offer offer);

    void logInterstitialClickThruEventForOffer(Offer offer);

    void logDiplayEventForGUI();

    void logCloseEventForGUI();

    void logEmbedOpenForUrl(String url);

    void logEmbedCloseForUrl(String url);

    void logEmbedActivateForGameId(String gameId);

    void logEmbedActivateForUrl(String url);

    void logEmbedActivateForFacebook();

    void logEmbedActivateForTwitter();

    void logSessionStartEvent();

    void logPurchaseConversionEventWithSourceId(String sourceId);

    void logAdvertisingIdAvailabilityEvent();

    /** Sends queued events now */
    void flushEvents();
}
