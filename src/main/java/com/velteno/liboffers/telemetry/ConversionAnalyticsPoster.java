/*
 * Reports conversion telemetry through a ConversionController, keyed by the device advertising
 * identifier. It sends two kinds of post: a session start event and an app-store open event that
 * names the offer's target bundle. init must run before either log method, because it stores the
 * controller, the delegate poster, and the app name and version. The session start flag is kept in
 * private SharedPreferences named after the class, so the start post repeats only until one
 * succeeds. When the start response carries a result, its source id is passed to the delegate as a
 * purchase conversion, and the remaining event methods do nothing.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

import com.velteno.liboffers.http.ConversionController;
import com.velteno.liboffers.model.CallbackContainer;
import com.velteno.liboffers.model.ConversionResponse;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;
import com.velteno.liboffers.utils.UuidUtils;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

/**
 * Singleton scope means one shared instance, which ConversionAnalyticsPoster_.getInstance_ creates
 * and injects.
 */
@EBean(scope = Scope.Singleton)
public class ConversionAnalyticsPoster implements AnalyticsPoster {
    
    /**
     * Supplies the app name and version in init and opens the SharedPreferences file that holds
     * the start flag.
     */
    @RootContext
    Context rootContext;

    @Bean
    UuidUtils uuidUtils;
    
    /**
     * Both this and delegate stay null until init runs, so init must come before any logging call.
     */
    ConversionController conversionController;
    AnalyticsPoster delegate;
    
    String appName;
    String appVersion;

    public ConversionAnalyticsPoster() {
    }
    
    public void init(ConversionController conversionController,
                     AnalyticsPoster delegate) {
        // Both arguments are checked before any field is assigned, so a rejected call leaves the
        // earlier state as it was.
        if (conversionController == null)
            throw new IllegalArgumentException("Conversion controller not supplied");

        if (delegate == null)
            throw new IllegalArgumentException("No analytics poster supplied");

        this.appName = DeviceUtils.getApplicationName(rootContext);
        // Falling back to "Unknown" keeps the name and version non-null in every later post and
        // log line.
        if (appName == null) appName = "Unknown";
        this.appVersion = DeviceUtils.getApplicationVersion(rootContext);
        if (appVersion == null) appVersion = "Unknown";
        this.delegate = delegate;
        this.conversionController = conversionController;
    }

    @Override
    public boolean isActivatedByOfferConfig(OfferConfig offerConfig) {
        // Only the conversion stream flag of the config turns this poster on.
        return offerConfig.telemetryStreamsConversionEnabled();
    }

    /**
     * Writes one boolean to the same prefs file that logSessionStartEvent reads; commit stores it
     * synchronously before returning, so the flag is on disk before the next check.
     */
    public void setPrefsOnUiThread(String key, boolean isSent) {
        String savedPrefsName = ConversionAnalyticsPoster.class.getSimpleName();
        SharedPreferences savedPrefs = rootContext.getSharedPreferences(savedPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedPrefs.edit();
        editor.putBoolean(key, isSent);
        editor.commit();
        OffersLog.d("Offers", "Conversion - Saved prefs [" + key + " / " + isSent + "]");
    }

    @Override
    @Background
    public void logSessionStartEvent() {
        // The identifier is looked up on every call instead of being cached, and this runs on the
        // background thread.
        String adId = uuidUtils.advertisingIdentifier();

        // Stop processing now if we have no advertising ID
        if (adId == null) {
            OffersLog.w("Offers", "Advertising id unavailable for conversion");
            return;
        }

        // Only fire the conversion if we have not already sent a start event
        String savedPrefsName = ConversionAnalyticsPoster.class.getSimpleName();
        SharedPreferences savedPrefs = rootContext.getSharedPreferences(savedPrefsName, Context.MODE_PRIVATE);
        // The flag defaults to false, so the first session start on a fresh install posts the
        // event.
        boolean started = savedPrefs.getBoolean("start", false);
        if (!started) {
            OffersLog.d("Offers", "Conversion - posting session start event [app " + appName + "]");
            CallbackContainer<ConversionResponse> container = new CallbackContainer<ConversionResponse>();
            // The container is read as soon as postStartEvent returns, so its success, reason and
            // result are treated as set by then.
            conversionController.postStartEvent(container, adId, appName);
            if (!container.getSuccess()) {
                OffersLog.e("Offers", "Conversion - failed to post session start [err " + container.getReason() + "]");
            } else {
                OffersLog.d("Offers", "Conversion - successfully sent the session start event [isConv " + (container.getResult() != null) + "]");
                // The flag is saved only after a successful post, so a failed post is tried again
                // on the next session start.
                setPrefsOnUiThread("start", true);

                if (container.getResult() != null) {
                    // Maybe a purchase conversion
                    String sourceId = container.getResult().getSourceId();
                    // A non-null result marks the start as a conversion, and its source id goes to
                    // the delegate rather than to this poster's own empty purchase handler.
                    delegate.logPurchaseConversionEventWithSourceId(sourceId);
                }
            }
        }
    }

    @Override
    @Background
    public void logAppstoreOpenEventForOffer(Offer offer, int index) {
        // Like the start event, this needs an advertising id and returns quietly without one.
        String adId = uuidUtils.advertisingIdentifier();

        // Stop processing now if we have no advertising ID
        if (adId == null) {
            OffersLog.w("Offers", "Advertising id unavailable for conversion");
            return;
        }

        OffersLog.d("Offers", "Conversion - posting appstore open event [offer " + offer.getName() + "]"
                    + "[target " + offer.getTargetBundleId() + "]" + "[id " + adId + "][appName " + appName + "]");

        if (offer.getTargetBundleId() == null || offer.getTargetBundleId().isEmpty()) {
            OffersLog.e("Offers", "Conversion - unable to get target bundle info from offer, dropping out [offer " + offer + "]");
        }

        CallbackContainer<String> container = new CallbackContainer<String>();
        // The result is only logged: nothing is stored and nothing is retried.
        conversionController.postStoreEvent(container, adId, appName, offer.getTargetBundleId());
        if (container.getSuccess()) {
            OffersLog.d("Offers", "Conversion - successfully posted the appstore event");
        } else {
            OffersLog.e("Offers", "Conversion - failed to post appstore event [err " + container.getReason() + "]");
        }
    }
	
	/**
	 * Empty: conversion telemetry ignores display, release, close, activate, webpage,
	 * interstitial, GUI and embed events.
	 */
	@Override
	public void logDisplayEventForOffer(Offer offer, int index) {

	}
	
	@Override
	public void logReleaseEventForOffer(Offer offer, int index) {

	}
	
	@Override
	public void logCloseEventForOffer(Offer offer, int index) {

	}
	
	@Override
	public void logActivateEventForOffer(Offer offer, int index) {

	}
	
	@Override
	public void logWebpageOpenEventForOffer(Offer offer, int index) {

	}

	@Override
	public void logInterstitialOpenEventForOffer(Offer offer) {

	}

    @Override
    public void logInterstitialCloseEventForOffer(Offer offer) {
        
    }

	@Override
	public void logInterstitialClickThruEventForOffer(Offer offer) {

	}
	
	@Override
	public void logDiplayEventForGUI() {

	}
	
	@Override
	public void logCloseEventForGUI() {

	}

    @Override
    public void logEmbedOpenForUrl(String url) {

    }

    @Override
    public void logEmbedCloseForUrl(String url) {

    }

    @Override
    public void logEmbedActivateForGameId(String gameId) {

    }

    @Override
    public void logEmbedActivateForUrl(String url) {

    }

    @Override
    public void logEmbedActivateForFacebook() {

    }

    @Override
    public void logEmbedActivateForTwitter() {

    }

    @Override
    public void logAdvertisingIdAvailabilityEvent() {
        // Nothing
    }

    /**
     * Empty here because purchase conversions found by logSessionStartEvent are sent to the
     * delegate instead.
     */
    @Override
    public void logPurchaseConversionEventWithSourceId(String sourceId) {
        // Nothing
    }

    @Override
    public void flushEvents() {
        // Nothing
    }
}
