package com.velteno.liboffers.telemetry;

import android.content.Context;

import com.velteno.liboffers.http.ConversionController;
import com.velteno.liboffers.http.ConversionControllerImpl;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.session.OfferConfigUpdateObserver;
import com.velteno.liboffers.utils.OffersLog;
import com.velteno.liboffers.utils.UuidUtils;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The analytics post controller is a wrapper around the adapters which send the activity to
 * Google Analytics and Conversion Pixel.
 */
@EBean
public class AnalyticsPostController implements OfferConfigUpdateObserver {

    @Bean
    AnalyticsPosterProxy posterProxy;
    @Bean(ConversionAnalyticsPoster.class)
    AnalyticsPoster conversionPoster;
    @Bean(GoogleAnalyticsPoster.class)
    AnalyticsPoster googleAnalyticsPoster;
    @Bean(ConversionControllerImpl.class)
    ConversionController conversionController;
    @Bean
    UuidUtils uuidUtils;
    @RootContext
    Context context;
    List<AnalyticsPoster> posters;

    OfferConfig offerConfig;

    /**
     * Init beans required at startup
     */
    @AfterInject
    void init2() {
        // The order here fixes the order in which activated posters are later registered with the
        // proxy.
        posters = new ArrayList<AnalyticsPoster>(2);
        posters.add(googleAnalyticsPoster);
        posters.add(conversionPoster);
        // Starts the proxy with an empty, non-null list, so events sent before the first config
        // update are dropped.
        posterProxy.setPosterImpls(new ArrayList<AnalyticsPoster>(0));
    }

    /**
     * @return the main analytics poster (controller) pass analytics messages to this 
     */
    public AnalyticsPoster getAnalyticsPoster()
    {
        return posterProxy;
    }
    
    /**
     * Main GUI telemetry bridge. Whenever a telemetry event occurs in the GUI, events
     * should bubble up to the registered implementation of this interface.
     * 
     * @return the main GUI side telemetry handler (controller)
     */
    public OfferGuiTelemetryHandler getOfferGuiTelemetryHandler()
    {
        return posterProxy;
    }
    
    /**
     * An unchanged telemetry-stream set keeps the current posters without re-initialising them,
     * but the new config is still stored.
     */
    @Override
    public void offerConfigUpdated(OfferConfig offerConfig) {
        // If telemetry streams havn't changed then we don't have to update our poster controllers.
        if (this.offerConfig != null && this.offerConfig.getTelemetryStreams().equals(offerConfig.getTelemetryStreams())) {
            this.offerConfig = offerConfig;
            return;
        }

        // Set the offer config and update the telemetry streams
        this.offerConfig = offerConfig;

        // Only posters activated by this config are kept, and each is initialised before the proxy
        // switches to the new list.
        List<AnalyticsPoster> posterImplsForStreams = new ArrayList<AnalyticsPoster>(posters.size());

        OffersLog.d("Offers", "AnalyticsPostController - new telemetry streams from OfferConfig [" + offerConfig.getTelemetryStreams() + "]");
        
        for (AnalyticsPoster poster : posters) {
            if (poster.isActivatedByOfferConfig(offerConfig)) {
                posterImplsForStreams.add(poster);
                if (poster instanceof ConversionAnalyticsPoster) {
                    ((ConversionAnalyticsPoster)poster).init(conversionController,posterProxy);
                } 
                else if(poster instanceof GoogleAnalyticsPoster)
                {
                    // Obtains the Google Analytics instance from the stored context and passes it
                    // to the poster's init.
                    final GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
                    ((GoogleAnalyticsPoster)poster).init(this.offerConfig, context, ga);
                }
            }
        }

        // The proxy keeps this list object itself, so the new set takes effect for all later
        // events.
        posterProxy.setPosterImpls(posterImplsForStreams);
        // Log the advertising ID availability to the newly activated posters
        posterProxy.logAdvertisingIdAvailabilityEvent();
    }

}
