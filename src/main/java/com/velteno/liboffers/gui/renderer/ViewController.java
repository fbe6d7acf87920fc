/*
 * Controls the GUI render loop: whether it is paused, how often it redraws and what drives its
 * updates, plus lifecycle hooks the host activity must forward.
 */
package com.velteno.liboffers.gui.renderer;

import com.velteno.liboffers.OfferSession.OffersFrameInterval;
import com.velteno.liboffers.OfferSession.OffersUpdateMethod;

/**
 * A view that updates and draws the GUI at a frame interval, driven by an update method.
 */
public interface ViewController {
    public void setPaused(boolean paused);

    public boolean isPaused();

    public OffersFrameInterval frameInterval();

    public void setFrameInterval(OffersFrameInterval frameInterval);

    public OffersUpdateMethod updateMethod();

    /**
     * Pairs with updateMethod; both enum types come from OfferSession.
     */
    public void setUpdateMethod(OffersUpdateMethod updateMethod);

    /** For the activity's onPause */
    public void onPause();

    /** For the activity's onResume */
    public void onResume();
}
