package com.velteno.libterms;

/**
 * Told the outcome of a terms session, on the UI thread.
 */
public interface TermsListener {

    /** The player has accepted the terms and meets the age required. */
    void ageVerificationCriteriaMet();

    /** The player has accepted the terms but is under the age required and may pass anyway. */
    void ageVerificationCriteriaNotMet();

    /** The terms screen must be shown ({@link Terms#intentForTermsDialogActivity()}). */
    void ageVerificationPendingDialogDisplay();
}
