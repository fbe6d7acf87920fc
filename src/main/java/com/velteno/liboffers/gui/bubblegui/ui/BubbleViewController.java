/*
 * Interface for the view that hosts offer bubbles: the session passes it offers, property maps and
 * broadcast intents, and it reports when cleanup has finished through its delegate. Settings
 * arrive as string-keyed maps rather than typed fields, so the key names used by callers must
 * match the ones listed in the method comments.
 */
package com.velteno.liboffers.gui.bubblegui.ui;

import android.content.Intent;

import com.velteno.liboffers.gui.renderer.ViewControllerDelegate;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;

import java.util.HashMap;

/**
 * The view that shows the offer bubbles (a layout may hold one with the id
 * "VeltenoBubbleViewController").
 */
public interface BubbleViewController {
    /** Creates and adds the bubble view of that class */
    public void addBubbleViewFromClass(Class<?> clazz);

    /** Uses a bubble view already in the layout */
    public void onBubbleViewAdded(BubbleView bubbleView);

    /** Reads "backgroundLayerEnabled" and "enableGreyBackgroundAfterAutoRelease" */
    public void parseProperties(HashMap<String, Object> properties);

    /** Removes everything; the delegate is told when done */
    public void cleanup();

    /** A bubble was released onto the screen */
    public void offerReleased(Intent intent);

    /** A bubble was activated or closed */
    public void offerRemoved(Intent intent);

    public int numberOfBubblesActive();

    /** Adds a bubble for the offer with the bubble settings */
    public void updateBubbleViewForOffer(Offer offer, HashMap<String, Object> properties);

    /**
     * This is the same flag that parseProperties can set from the "backgroundLayerEnabled" key.
     */
    public void setBackgroundLayerEnabled(boolean enabled);

    public boolean backgroundLayerEnabled();

    /** Shows the badge with the properties ("identifier", "corner", "text") */
    public void updateBadgeNotification(HashMap<String, Object> properties);

    /**
     * Counterpart of updateBadgeNotification.
     */
    public void removeBadgeNotification();

    /**
     * Receives onViewControllerCleanupComplete once cleanup is done, so set it before calling
     * cleanup.
     */
    public void setViewControllerDelegate(ViewControllerDelegate delegate);

    public void setTelemetryHandler(OfferGuiTelemetryHandler telemetryHandler);

    /** The view's visibility */
    public void setVisibility(int visibility);

    public int getVisibility();
}
