/*
 * A process-wide singleton that the session fires after each download attempt;
 * downloadWasSuccessful gives that attempt's result.
 */
package com.velteno.libterms.ui;

import java.util.Observable;

/**
 * Tells the open terms screen that a config download has finished, so it can show the newest
 * flags. Notified on the UI thread; observers get an {@link Events} value.
 */
public final class TermsObservable extends Observable {

    public enum Events {
        TERMS_DOWNLOAD_FINISHED
    }

    private static final TermsObservable instance = new TermsObservable();

    private boolean downloadWasSuccessful;

    private TermsObservable() {
    }

    public static TermsObservable getInstance() {
        return instance;
    }

    /**
     * @return whether the download last notified stored a new config
     */
    public boolean downloadWasSuccessful() {
        return downloadWasSuccessful;
    }

    public void notifyEvent(Events event, boolean wasSuccessful) {
        // Stored before notifying, so observers that read it during the call see this attempt's
        // result.
        downloadWasSuccessful = wasSuccessful;
        // Without setChanged, notifyObservers would skip every observer.
        setChanged();
        notifyObservers(event);
    }
}
