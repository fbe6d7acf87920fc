package com.velteno.liboffers.partnerapi;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.model.OfferConfig;

/**
 * Contract between the offer session and the on-screen offers UI; activity lifecycle callbacks
 * must be forwarded to it by the host.
 */
public interface OfferGui
{
    /**
     * Setup/initialise objects after creation.
     * @param config offer config
     * @param partnerOfferToken game token
     * @param offerSession local session
     * @param telemetryHandler handler for in-offer-ui actions
     */
    void initialise(OfferConfig config, String partnerOfferToken, OfferGuiSession offerSession, OfferGuiTelemetryHandler telemetryHandler);

    /** New {@link OfferConfig} object. */
    void offerDataUpdatedWithConfig(OfferConfig config);

    /** Current updating method */
    OfferSession.OffersUpdateMethod updateMethod();

    /**
     * Set updating backend
     */
    void setUpdateMethod(OfferSession.OffersUpdateMethod method);

    /** Resumes drawing, e.g. from the {@link Activity#onResume()} handler. */
    void resumeDrawing();
    /** Pauses drawing */
    void pauseDrawing();

    /** For the {@link Activity#onPause()} handler. */
    void onPause();

    /** For the {@link Activity#onResume()} handler. */
    void onResume();

    /** Is the offer UI active? */
    boolean isUIActive();

    /**
     * Handler for configuration change.
     * @param activity calling activity
     * @param newConfig new configuration
     */
    void onConfigurationChanged(Activity activity, Configuration newConfig);

    /**
     * Method to propagate the {@link Activity#onSaveInstanceState(Bundle)} callback to us.
     * @param activity calling activity
     * @param outState bundle to save state into
     */
    void onSaveInstanceState(Activity activity, Bundle outState);

    /**
     * Method to propagate the {@link Activity#onRestoreInstanceState(Bundle)} callback to us.
     * @param activity calling activity
     * @param savedInstanceState saved state bundle
     */
    void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);

    /**
     * Starts drawing the offers UI over the given activity.
     * @param activity activity to attach to
     * @param initialCornerPosition which corner to place the bubble in initially
     * @param frameInterval interval between rendering calls
     */
    void startDrawingOverActivity(Activity activity, OfferSession.OffersCorner initialCornerPosition, OfferSession.OffersFrameInterval frameInterval);

    /**
     * Set render interval.
     * @param frameInterval desired render interval
     */
    void setFrameInterval(OfferSession.OffersFrameInterval frameInterval);

    /**
     * @return the currently set frame interval
     */
    OfferSession.OffersFrameInterval frameInterval();

    /**
     * Removes the offers view.
     */
    void removeView();

    /**
     * Close the UI and notify the listener when done.
     * @param listener callback to execute after closing
     */
    void deactivateUiWithListener(OfferGuiDeactivateListener listener);
}
