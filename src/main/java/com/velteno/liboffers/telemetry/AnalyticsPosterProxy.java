/*
 * Fans every telemetry call out to a replaceable list of concrete posters, so callers can use one
 * object for both the AnalyticsPoster and OfferGuiTelemetryHandler roles. AnalyticsPostController
 * hands this proxy out, and on each telemetry-stream change it replaces the list with the posters
 * that the config activates. Each log method writes a debug line, then forwards the same arguments
 * to every poster in list order. The offerWas…WithIndex callbacks reuse the matching log methods.
 * Until a list with entries is set, events only reach the debug log.
 */
package com.velteno.liboffers.telemetry;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.OffersLog;
import com.googlecode.androidannotations.annotations.EBean;

import java.util.ArrayList;
import java.util.List;

@EBean
public class AnalyticsPosterProxy implements OfferGuiTelemetryHandler,AnalyticsPoster {

    /**
     * Set by logSessionStartEvent, and only when the poster list is null.
     */
    boolean sessionStarted = false;

    /**
     * Starts as an empty list, so events sent before setPosterImpls are dropped without error.
     */
    List<AnalyticsPoster> posters;
    
    public AnalyticsPosterProxy(){
        posters = new ArrayList<AnalyticsPoster>(3);
    }
    
    /**
     * Stores the caller's list itself, not a copy, so later changes the caller makes to that list
     * change which posters receive events. Null is allowed, and each forwarding method checks for
     * it.
     */
    public void setPosterImpls(List<AnalyticsPoster> posterImplsForStreams)
    {
        posters = posterImplsForStreams;
    }
    
    /**
     * AnalyticsPostController checks only its concrete posters against a config, never this proxy,
     * so only concrete posters answer this.
     */
    @Override
    public boolean isActivatedByOfferConfig(OfferConfig offerConfig) {
        throw new IllegalStateException("Shouldn't be asking the controller, this is for the concrete implementations");
    }

    /**
     * The offer must be non-null, because getName is read for the debug line before anything is
     * forwarded. A RuntimeException thrown by one poster ends the loop, so posters after it miss
     * the event.
     */
    @Override
    public void logDisplayEventForOffer(Offer offer, int index) {
        OffersLog.d("Offers", "PostController - logDisplayEventForOffer [idx " + index + "][offer " + offer.getName() + "]");
        if (posters != null) {
            for (AnalyticsPoster poster : posters) {
                poster.logDisplayEventForOffer(offer, index);
            }
        }
    }

    @Override
    public void logReleaseEventForOffer(Offer offer, int index) {
        OffersLog.d("Offers", "PostController - logReleaseEventForOffer [idx " + index + "][offer " + offer.getName() + "]");
        if (posters != null) {
            for (AnalyticsPoster poster : posters) {
                poster.logReleaseEventForOffer(offer, index);
            }
        }
    }

    @Override
    public void logCloseEventForOffer(Offer offer, int index) {
        OffersLog.d("Offers", "PostController - logCloseEventForOffer [idx " + index + "][offer " + offer.getName() + "]");
        if (posters != null) {
            for (AnalyticsPoster poster : posters) {
                poster.logCloseEventForOffer(offer, index);
            }
        }
    }
    @Override
    public void logActivateEventForOffer(Offer offer, int index) {
        OffersLog.d("Offers", "PostController - logActivateEventForOffer [idx " + index + "][offer " + offer.getName() + "]");
        if (posters != null) {
            for (AnalyticsPoster poster : posters) {
                poster.logActivateEventForOffer(offer, index);
            }
        }
    }

    @Override
    public void logAppstoreOpenEventForOffer(Offer offer, int index) {
        OffersLog.d("Offers", "PostController - logAppstoreOpenEventForOffer [idx " + index + "][offer " + offer.getName() + "]");
        if (posters != null) {
            for (AnalyticsPoster poster : posters) {
                poster.logAppstoreOpenEventForOffer(offer, index);
            }
        }
    }

    @Override
    public void logWebpageOpenEventForOffer(Offer offer, int index) {
        OffersLog.d("Offers", "PostController - logWebpageOpenEventForOffer [idx " + index + "][offer " + offer.getName() + "]");
        if (posters != null) {
            for (AnalyticsPoster poster : posters) {
                poster.logWebpageOpenEventForOffer(offer, index);
            }
        }
    }

    /**
     * Interstitial events carry no index; otherwise they follow the same log-then-forward pattern.
     */
    @Override
    public void logInterstitialOpenEventForOffer(Offer offer) {
        OffersLog.d("Offers", "PostController - logInterstitialOpenEventForOffer [offer " + offer.getName() + "]");
        if (posters != null) {
            for (AnalyticsPoster poster : posters) {
                poster.logInterstitialOpenEventForOffer(offer);
            }
        }
    }

    @Override
    public void logInterstitialCloseEventForOffer(Offer offer) {
        OffersLog.d("Offers", "PostController - logInterstitialCloseEventForOffer [offer " + offer.getName() + "]");
        if (posters != null) {
            for (AnalyticsPoster poster : posters) {
                poster.logInterstitialCloseEventForOffer(offer);
            }
        }
    }

    @Override
    public void logInterstitialClickThruEventForOffer(Offer offer) {
        OffersLog.d("Offers", "PostController - logInterstitialClickThruEventForOffer [offer " + offer.getName() + "]");
        if (posters != null) {
            for (AnalyticsPoster poster : posters) {
                poster.logInterstitialClickThruEventForOffer(offer);
            }
        }
    }
    
    @Override
    public void logDiplayEventForGUI() {
        OffersLog.d("Offers", "PostController - logDiplayEventForGUI");
        if (posters != null) {
            for (AnalyticsPoster poster : posters) {
                poster.logDiplayEventForGUI();
            }
        }
    }

    @Override
    public void logCloseEventForGUI() {
        OffersLog.d("Offers", "PostController - logCloseEventForGUI");
        if (posters != null) {
            for (AnalyticsPoster poster : posters) {
                poster.logCloseEventForGUI();
            }
        }
    }

    /**
     * The URL is only concatenated into the debug line, so a null URL prints as "null" and is
     * passed on unchanged.
     */
    @Override
    public void logEmbedOpenForUrl(String imgURL) {
        OffersLog.d("Offers", "PostController - logEmbedOpenForUrl [url " + imgURL + "]");
        if (posters != null) {
            for (AnalyticsPoster poster : posters) {
                poster.logEmbedOpenForUrl(imgURL);
            }
        }
    }

    @Override
    public void logEmbedCloseForUrl(String imgURL) {
        OffersLog.d("Offers", "PostController - logEmbedCloseForUrl [url " + imgURL + "]");
        if (posters != null) {
            for (AnalyticsPoster poster : posters) {
                poster.logEmbedCloseForUrl(imgURL);
            }
        }
    }

    @Override
    public void logEmbedActivateForGameId(String gameId) {
        OffersLog.d("Offers", "PostController - logEmbedActivateForGameId [gameId " + gameId + "]");
        if (posters != null) {
            for (AnalyticsPoster poster : posters) {
                poster.logEmbedActivateForGameId(gameId);
            }
        }
    }

    @Override
    public void logEmbedActivateForUrl(String imgURL) {
        OffersLog.d("Offers", "PostController - logEmbedActivateForUrl [url " + imgURL + "]");
        if (posters != null) {
            for (AnalyticsPoster poster : posters) {
                poster.logEmbedActivateForUrl(imgURL);
            }
        }
    }

    @Override
    public void logEmbedActivateForFacebook() {
        OffersLog.d("Offers", "PostController - logEmbedActivateForFacebook");
        if (posters != null) {
            for (AnalyticsPoster poster : posters) {
                poster.logEmbedActivateForFacebook();
            }
        }
    }

    @Override
    public void logEmbedActivateForTwitter() {
        OffersLog.d("Offers", "PostController - logEmbedActivateForTwitter");
        if (posters != null) {
            for (AnalyticsPoster poster : posters) {
                poster.logEmbedActivateForTwitter();
            }
        }
    }

    /**
     * With a null list the start is not forwarded anywhere and is only recorded in sessionStarted.
     * An empty list skips both the forwarding and the flag, so sessionStarted stays false.
     */
    @Override
    public void logSessionStartEvent() {
        OffersLog.d("Offers", "PostController - logSessionStartEvent");
        if (posters != null) {
            for (AnalyticsPoster poster : posters) {
                poster.logSessionStartEvent();
            }
        } else {
            // No posters set yet, remember that the session started
            sessionStarted = true;
        }
    }

    @Override
    public void logPurchaseConversionEventWithSourceId(String offerSourceId) {
        OffersLog.d("Offers", "PostController - logPurchaseConversionEventWithSourceId [src " + offerSourceId + "]");
        if (posters != null) {
            for (AnalyticsPoster poster : posters) {
                poster.logPurchaseConversionEventWithSourceId(offerSourceId);
            }
        }
    }

    /**
     * Unlike the log methods, this writes no debug line before forwarding.
     */
    @Override
    public void flushEvents() {
        if (posters != null) {
            for (AnalyticsPoster poster : posters) {
                poster.flushEvents();
            }
        }
    }

    /**
     * The Integer index is unboxed for logDisplayEventForOffer, so a null index throws
     * NullPointerException before anything is logged. For example, index 2 reaches each poster as
     * the int 2.
     */
    @Override
    public void offerWasDisplayedWithIndex(Offer offer, Integer index) {
        logDisplayEventForOffer(offer, index);

    }

    @Override
    public void offerWasReleasedWithIndex(Offer offer, Integer index) {
        logReleaseEventForOffer(offer, index);
    }

    @Override
    public void offerWasActivatedWithIndex(Offer offer, Integer index) {
        logActivateEventForOffer(offer, index);
    }

    @Override
    public void offerWasClosedWithIndex(Offer offer, Integer index) {
        logCloseEventForOffer(offer, index);
    }
    
    /**
     * AnalyticsPostController calls this right after setPosterImpls, so the posters switched on by
     * a new config receive the availability event.
     */
    @Override
    public void logAdvertisingIdAvailabilityEvent(){
        OffersLog.d("Offers", "PostController - logAdvertisingIdAvailabilityEvent");
        if (posters != null) {
            for (AnalyticsPoster poster : posters) {
                poster.logAdvertisingIdAvailabilityEvent();
            }
        }
    }
}
