/*
 * Keeps the one current session in a static field. getInstance is synchronized, so detaching the
 * old session and setting the new one happen as one step for concurrent callers.
 */
package com.velteno.libterms;

import android.content.Context;

import com.velteno.libterms.ui.TermsActivityObservable;

/**
 * Starts terms sessions. One session is current at a time: a new one replaces the last, which
 * then no longer hears the terms screen.
 */
public final class TermsFactory {

    /**
     * Null until the first getInstance call. The factory keeps no reference to older sessions.
     */
    private static TermsSession current;

    private TermsFactory() {
    }

    /**
     * Starts a session: the config is checked with the server off the UI thread, then the
     * listener is told the outcome on the UI thread.
     *
     * @param uiConfig the terms screen's skin, or null for the one the resource package supplies
     * @param resourcePackageName the package holding the terms screen's resources, or null for
     *                            the app's own
     */
    public static synchronized Terms getInstance(Context context, TermsListener listener, boolean preCOPPA,
                                                 Terms.TermsComplianceLevel complianceLevel, TermsUIConfig uiConfig,
                                                 String resourcePackageName) {
        // Unregistering stops the old session from handling later accept presses. Otherwise that
        // session would also write SharedData and call its own listener.
        if (current != null) {
            TermsActivityObservable.getInstance().deleteObserver(current);
        }
        // The constructor registers the new session as an observer and starts its check before
        // this returns.
        current = new TermsSession(context, listener, preCOPPA, complianceLevel, uiConfig, resourcePackageName);
        return current;
    }
}
