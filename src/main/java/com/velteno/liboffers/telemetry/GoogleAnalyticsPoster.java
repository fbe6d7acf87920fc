/*
 * Sends offer, interstitial, embed, conversion and advertising-id telemetry to a Google Analytics
 * Tracker. Each hit goes out as a page view, an event, or both, depending on two config flags read
 * in init. init must run first: it sets the dispatch period and, when either flag is on, builds
 * the tracker and fills in the app-level custom dimensions. Each send sets per-hit custom
 * dimensions on the shared tracker and then sends, so those values stay on the tracker until a
 * later hit overwrites them. Embed activation events depend on lastUsedEmbedUrl, which is saved by
 * the most recent embed open or close.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;

import com.velteno.liboffers.config.Config;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.UuidUtils;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@EBean(scope = Scope.Singleton)
public class GoogleAnalyticsPoster implements AnalyticsPoster {

    @Bean
    UuidUtils uuidUtils;
    
    /**
     * The tracker stays null unless init finds a stream enabled; the send helpers touch it only
     * behind those same flags.
     */
    GoogleAnalytics analytics;
    Tracker tracker;
    
    /**
     * Both flags stay false until init copies them from the config.
     */
    boolean eventsEnabled = false;
    boolean pageViewsEnabled = false;
    
    /**
     * Set by embed open and close, then read as the source id for the four embed activation
     * events.
     */
    String lastUsedEmbedUrl = null;
    
    public void init(OfferConfig offerConfig, Context rootContext, GoogleAnalytics googleAnalytics) {
        // dispatch queued hits every 10 seconds
        final int dispatchPeriodSeconds = 10;
        // Set on the shared GAServiceManager whether or not either stream is enabled.
        GAServiceManager.getInstance().setDispatchPeriod(dispatchPeriodSeconds);
        
        this.eventsEnabled = offerConfig.telemetryStreamsGoogleEventsEnabled();
        this.pageViewsEnabled = offerConfig.telemetryStreamsGooglePageViewsEnabled();
        if(this.pageViewsEnabled || this.eventsEnabled) {
            this.analytics = googleAnalytics;

            // The account is required only when a stream is enabled; with both disabled, an empty
            // account is accepted.
            if (offerConfig.getGoogleAccount() == null
                    || offerConfig.getGoogleAccount().isEmpty()) {
                throw new IllegalStateException("No google account set in OfferConfig");
            }

            String googleAccount = offerConfig.getGoogleAccount();
            this.tracker = this.analytics.getTracker(googleAccount);
            
            // A null or zero throttle leaves the tracker's default sample rate in place.
            if(null != offerConfig.getTelemetryThrottle() && offerConfig.getTelemetryThrottle() != 0) {
                this.tracker.setSampleRate(offerConfig.getTelemetryThrottle());
            }
        
            // set the application name and version data
            String appName = DeviceUtils.getApplicationName(rootContext);
            // The app id always takes the device app name, while the app name prefers the
            // configured game name; for example, an empty game name falls back to the device name.
            // Dimension 1 receives the game name even when it is null or empty.
            this.tracker.setAppId(appName);
            this.tracker.setCustomDimension(1, offerConfig.getGameName());
            if (offerConfig.getGameName()!=null && offerConfig.getGameName().length() > 0) {
                this.tracker.setAppName(offerConfig.getGameName());
            } else {
                this.tracker.setAppName(appName);
            }

            String appVersion = DeviceUtils.getApplicationVersion(rootContext);
            // Dimension 2 and the app version are set only when the version is known.
            if(null != appVersion) {
                this.tracker.setCustomDimension(2, appVersion);
                this.tracker.setAppVersion(appVersion);
            }

            // Add the offer sdk version as a tracker parameter
            this.tracker.setCustomDimension(4, Config.getSDKString());
        }
    }
    
    @Override
    public boolean isActivatedByOfferConfig(OfferConfig offerConfig) {
        // Must match the flags init reads, or the poster could be activated without a tracker.
        return offerConfig.telemetryStreamsGoogleEventsEnabled()
            || offerConfig.telemetryStreamsGooglePageViewsEnabled();
    }

    /**
     * Wrapper to send the Offer based events
     * @param offer
     * @param index
     * @param event
     * @param category
     */
    private void sendOfferEvent(Offer offer, int index, String event, String category) {
        if(null == offer)
            throw new IllegalArgumentException("Null offer");
        // An index of 0 is allowed, which the interstitial methods rely on.
        if(0 > index)
            throw new IllegalArgumentException("Invalid index "+index);
        if(null == event || event.isEmpty())
            throw new IllegalArgumentException("Invalid event "+event);
        if(null == category || category.isEmpty())
            throw new IllegalArgumentException("Invalid category "+category);
        
        // all indexing should start with 1
        index += 1;
        
        // A null name or image name becomes "unknown", so the URL never contains "null".
        String offerName = "unknown";
        if(null != offer.getName())
            offerName = offer.getName();
        String imageName = "unknown";
        if(null != offer.getImageName())
            imageName = offer.getImageName();
            
        // For example, offer "Foo" with image "a.png", index 0, event "display" and category
        // "offer" gives the view "/offer/display/Foo/a.png/1" and an event with value 1.
        if(pageViewsEnabled) {
            // send this off as a page view
            String url = "/"+category+"/"+event+"/"+offerName+"/"+imageName+"/"+Integer.toString(index);
            tracker.setCustomDimension(11, category);
            tracker.setCustomDimension(10, event);
            tracker.setCustomDimension(9, offerName);
            tracker.setCustomDimension(7, imageName);
            tracker.setCustomDimension(8, Integer.toString(index));
            tracker.sendView(url);
        }
        
        if(eventsEnabled) {
            // send this off as an event
            tracker.setCustomDimension(11, category);
            tracker.setCustomDimension(10, event);
            tracker.setCustomDimension(9, offerName);
            tracker.setCustomDimension(7, imageName);
            tracker.setCustomDimension(8, Integer.toString(index));
            tracker.sendEvent(category,     // category
                event,                      // action
                offerName,                  // label
                (long) index);
        }
    }
    
    /**
     * Wrapper to send the Embed based events.
     * @param action
     * @param value
     * @param embedSourceId
     */
    private void sendEmbedEvent(String action, String value, String embedSourceId) {
        if(null == action || action.isEmpty())
            throw new IllegalArgumentException("Invalid action parameter "+action);
        
        if(null == embedSourceId || embedSourceId.isEmpty())
            throw new IllegalArgumentException("Invalid embedSourceId parameter "+embedSourceId);
        
        // The unescaped values are the defaults, so the catch block restores them.
        String embedSourceIdEscaped = embedSourceId;
        String valueEscaped = value;
        
        try {
            embedSourceIdEscaped = URLEncoder.encode(embedSourceId, "UTF-8");
            if (null != value) {
                valueEscaped = URLEncoder.encode(value, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // fall back to the unescaped strings
            embedSourceIdEscaped = embedSourceId;
            valueEscaped = value;
        }
        
        // work out the value to use as part of the location
        String pathLocation;
        if(null == valueEscaped || valueEscaped.isEmpty()) {
            pathLocation = "/"+embedSourceIdEscaped;
        } else {
            pathLocation = "/"+valueEscaped+"/"+embedSourceIdEscaped;
        }
        String url = "/embed/"+action+pathLocation;
        
        if(pageViewsEnabled) {
            // send this off as a page view
            tracker.setCustomDimension(11, "embed");
            tracker.setCustomDimension(10, action);
            tracker.sendView(url);
        }
        
        if(eventsEnabled) {
            // send this off as an event
            tracker.setCustomDimension(11, "embed");
            tracker.setCustomDimension(10, action);
            // The event label uses the unescaped value when there is one and the unescaped source
            // id otherwise, and the event value is always 0.
            if(valueEscaped != null && !valueEscaped.isEmpty()) {
                tracker.sendEvent("embed",      // category
                    action,                     // action
                    value,                      // label
                    0L);
            } else {
                tracker.sendEvent("embed",      // category
                    action,                     // action
                    embedSourceId,              // label
                    0L);
            }
        }
    }
    
    /**
     * Log a conversion event with the given source/target
     * @param sourceId Id of the source
     * @param targetId Id of the target app or purchase
     */
    private void sendConversionEvent(String sourceId, String targetId) {
        if (null == sourceId || sourceId.isEmpty())
            throw new IllegalArgumentException("No source ID");
        if (null == targetId || targetId.isEmpty())
            throw new IllegalArgumentException("No target ID");
        // Neither id is URL-escaped here. The target id appears only in the page view URL, while
        // the event label carries the source id and dimension 12 holds it.
        if(pageViewsEnabled) {
            tracker.setCustomDimension(11, "offer");
            tracker.setCustomDimension(10, "conversion");
            tracker.setCustomDimension(12, sourceId);
            String url = "/offer/conversion/" + sourceId + "/" + targetId;
            tracker.sendView(url);
        }
        if(eventsEnabled) {
            tracker.setCustomDimension(11, "offer");
            tracker.setCustomDimension(10, "conversion");
            tracker.setCustomDimension(12, sourceId);
            tracker.sendEvent("offer", "conversion", sourceId, 0L);
        }
    }
	
	@Override
	public void logDisplayEventForOffer(Offer offer, int index) {
	    sendOfferEvent(offer, index, "display", "offer");
	}
	
	@Override
	public void logReleaseEventForOffer(Offer offer, int index) {
	    sendOfferEvent(offer, index, "release", "offer");
	}
	
	@Override
	public void logCloseEventForOffer(Offer offer, int index) {
	    sendOfferEvent(offer, index, "close", "offer");
	}
	
	@Override
	public void logActivateEventForOffer(Offer offer, int index) {
	    sendOfferEvent(offer, index, "activate", "offer");
	}
	
	@Override
	public void logAppstoreOpenEventForOffer(Offer offer, int index) {
	    sendOfferEvent(offer, index, "appstoreopen", "offer");
	}
	
	@Override
	public void logWebpageOpenEventForOffer(Offer offer, int index) {
	    sendOfferEvent(offer, index, "webpageopen", "offer");
	}

	@Override
	public void logInterstitialOpenEventForOffer(Offer offer) {
	    // Interstitials have no position, so each one passes 0 and is reported with index 1.
	    sendOfferEvent(offer, 0, "open", "interstitial");
	}

    @Override
    public void logInterstitialCloseEventForOffer(Offer offer) {
        sendOfferEvent(offer, 0, "close", "interstitial");
    }

	@Override
	public void logInterstitialClickThruEventForOffer(Offer offer) {
	    sendOfferEvent(offer, 0, "clickthru", "interstitial");
	}
	
	/**
	 * Empty, so GUI display and close are not tracked.
	 */
	@Override
	public void logDiplayEventForGUI() {

	}
	
	@Override
	public void logCloseEventForGUI() {

	}
    
    @Override
    public void logEmbedOpenForUrl(String url) {
        // store the url as a global in the handler
        // as we need the previous url when we are
        // trying to track the follow up button click events.
        if(null == url || url.isEmpty())
            throw new IllegalArgumentException("null url param");
        
        // The url is saved before sending, so later activate calls refer to this embed.
        lastUsedEmbedUrl = url;
        sendEmbedEvent("open", null, url);
    }
    
    @Override
    public void logEmbedCloseForUrl(String url) {
        if(null == url || url.isEmpty())
            throw new IllegalArgumentException("null url param");

        lastUsedEmbedUrl = url;
        sendEmbedEvent("close", null, url);
    }

    @Override
    public void logEmbedActivateForGameId(String gameId) {
        if(null == gameId || gameId.isEmpty())
            throw new IllegalArgumentException("null gameId param");
        // An activation before any embed open or close throws IllegalStateException.
        if(null == lastUsedEmbedUrl || lastUsedEmbedUrl.isEmpty())
            throw new IllegalStateException("no saved lastUsedEmbedUrl");
        
        // send through the gameId vs the last used url
        sendEmbedEvent("activatestore", gameId, lastUsedEmbedUrl);
    }
    
    @Override
    public void logEmbedActivateForUrl(String url) {
        if(null == url || url.isEmpty())
            throw new IllegalArgumentException("null url param");
        if(null == lastUsedEmbedUrl || lastUsedEmbedUrl.isEmpty())
            throw new IllegalStateException("no saved lastUsedEmbedUrl");
        
        // send through the external url vs the last used url
        sendEmbedEvent("activateurl", url, lastUsedEmbedUrl);
        
    }
    
    @Override
    public void logEmbedActivateForFacebook() {
        if(null == lastUsedEmbedUrl || lastUsedEmbedUrl.isEmpty())
            throw new IllegalStateException("no saved lastUsedEmbedUrl");
        
        // send the last used url
        sendEmbedEvent("activatefacebook", null, lastUsedEmbedUrl);
    }
    
    @Override
    public void logEmbedActivateForTwitter() {
        if(null == lastUsedEmbedUrl || lastUsedEmbedUrl.isEmpty())
            throw new IllegalStateException("no saved lastUsedEmbedUrl");
        
        // send the last used url
        sendEmbedEvent("activatetwitter", null, lastUsedEmbedUrl);
    }

    @Override
    public void logSessionStartEvent() {
        // N/A
    }

    @Override
    public void logPurchaseConversionEventWithSourceId(String sourceId) {
        // The target is the tracker's app id, which init set from the device app name.
        sendConversionEvent(sourceId, tracker.getAppId());
    }

    @Override
    @Background
    public void logAdvertisingIdAvailabilityEvent() {
        // Check the advertising id availability
        Boolean available = uuidUtils.advertisingIdentifier() != null;
        // Dimension 13 holds "true" or "false". The page view URL also ends with that word, while
        // the event's category, action and label stay fixed.
        if (pageViewsEnabled) {
            String url = "/user/availability/advertisingid/" + available.toString();
            tracker.setCustomDimension(13, available.toString());
            tracker.sendView(url);
        }
        if (eventsEnabled) {
            tracker.setCustomDimension(13, available.toString());
            tracker.sendEvent("user",
                    "availability",
                    "advertisingid",
                    0L);
        }
    }

    @Override
    public void flushEvents() {
        // Sends queued hits now instead of waiting for the 10-second dispatch period.
        GAServiceManager.getInstance().dispatch();
    }
}
