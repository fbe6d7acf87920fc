package com.velteno.liboffers.gui.misc;

import com.velteno.liboffers.OfferSession.OffersFrameInterval;
import com.velteno.liboffers.OfferSession.OffersUpdateMethod;
import com.velteno.liboffers.utils.OffersLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * UpdateProxy manages the timing of updates, asking its delegate
 * to update on every tick of a standard timer when the update method
 * is TIMER.
 */
public class UpdateProxy {

    private static String logTag = "UpdateProxy";
    private static boolean loggingEnabled = false;

    private UpdateProxyDelegate delegate;
    private OffersUpdateMethod method;
    private double timestep;
    private Timer timer = null;
    private Thread thread = null;

    /**
     * Creates and initialises the requested update method.
     *
     * @param delegate
     * @param method
     * @param interval
     */
    public UpdateProxy(UpdateProxyDelegate delegate, OffersUpdateMethod method, OffersFrameInterval interval) {
        this.delegate = delegate;
        this.method = method;
        this.startUpdating(interval);
    }

    /**
     * Prepare UpdateProxy for destruction.
     */
    public void shutdown() {
        this.stopUpdating();
    }

    /**
     * Creates the standard timer.
     *
     * @param interval
     */
    void createStandardTimer(OffersFrameInterval interval) {
        OffersLog.d(logTag, "createStandardTimer: " + interval, loggingEnabled);

        // Seconds per tick at a 60 Hz base, for example an interval value of 2 gives 1/60 * 2,
        // about 0.0333 s.
        timestep = 1.0f / (double)60.0f * interval.getValue();

        // Each call makes a new timer thread; startUpdating stops the old one first so only one
        // runs.
        timer = new Timer("offersgui");
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() { update(); }
        };
        // The period is truncated to whole milliseconds, for example 0.0333 s gives 33 ms. The
        // first tick fires at once.
        timer.schedule(timerTask, 0, (long)(timestep * 1000.0f));
    }

    /**
     * Destroys the standard timer.
     */
    public void destroyStandardTimer() {
        OffersLog.d(logTag, "destroyStandardTimer", loggingEnabled);

        // Throws if no timer exists, for example when stopUpdating is called twice under TIMER.
        timer.cancel();
        timer = null;
    }

    /**
     * Separate-thread updating is not implemented; does nothing.
     *
     * @param interval update frequency
     */
    public void createThread(OffersFrameInterval interval) {
    }

    /**
     * Separate-thread updating is not implemented; does nothing.
     */
    public void destroyThread() {
    }

    /**
     * Starts updating using the previously initialised update method.
     *
     * @param interval
     */
    public void startUpdating(OffersFrameInterval interval) {
        OffersLog.d(logTag, "startUpdating: " + interval, loggingEnabled);

        // Remove any existing timer/thread
        if ((timer != null) || (thread != null)) {
            stopUpdating();
        }

        // LINKED_TO_DRAW starts nothing here; updates then come from the owner's draw pass.
        switch (method) {
            case TIMER:
                this.createStandardTimer(interval);
                break;
            case LINKED_TO_DRAW:
                break;
            default:
                break;
        }
    }

    /**
     * Stops updating using the previously initialised update method.
     */
    public void stopUpdating() {
        OffersLog.d(logTag, "stopUpdating", loggingEnabled);

        switch (method) {
            case TIMER:
                // Under TIMER this expects a live timer, because destroyStandardTimer does not
                // check for null.
                this.destroyStandardTimer();
                break;
            case LINKED_TO_DRAW:
                break;
            default:
                break;
        }
    }

    /**
     * Asks the delegate to perform an update.
     */
    public void update() {
        this.delegate.doUpdate();
    }

    /**
     * Update driven from a thread; does nothing.
     */
    public void threadUpdate() {
    }

    /**
     * Returns the current update method.
     *
     * @return
     */
    public OffersUpdateMethod updateMethod() { return method; }

    /**
     * Set the current update method.
     *
     * @param method
     */
    public void setUpdateMethod(OffersUpdateMethod method) {
        this.method = method;
    }
}
