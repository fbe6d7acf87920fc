/*
 * A process-wide singleton that carries the terms screen's accept press to the session. The age
 * must be set before notifyEvent, because observers read it during the notification.
 */
package com.velteno.libterms.ui;

import java.util.Observable;

/**
 * Tells the terms session what the user did on the terms screen. Observers get an
 * {@link Events} value; the age entered on acceptance is read from {@link #getAgeOnAcceptance()}.
 */
public final class TermsActivityObservable extends Observable {

    public enum Events {
        DIALOG_ACCEPT_WAS_PRESSED
    }

    private static final TermsActivityObservable instance = new TermsActivityObservable();

    /**
     * Keeps the last age set and is never reset, so a read with no new set sees the earlier age.
     */
    private int ageOnAcceptance;

    private TermsActivityObservable() {
    }

    public static TermsActivityObservable getInstance() {
        return instance;
    }

    public int getAgeOnAcceptance() {
        return ageOnAcceptance;
    }

    public void setAgeOnAcceptance(int ageOnAcceptance) {
        this.ageOnAcceptance = ageOnAcceptance;
    }

    public void notifyEvent(Events event) {
        // Without setChanged, notifyObservers would skip every observer.
        setChanged();
        notifyObservers(event);
    }
}
