/*
 * The caller's side of a terms session. TermsFactory hands it out, and TermsListener receives the
 * outcome. These intents then show the terms screen, or the texts the player can read.
 */
package com.velteno.libterms;

import android.content.Intent;

/**
 * A terms session, made by {@link TermsFactory}: it checks the terms config with the server and
 * tells its {@link TermsListener} whether the player may go on or the terms screen must be shown.
 */
public interface Terms {

    /**
     * How strictly the player's age is checked. The engine passes the ordinal, so the order of the
     * constants is part of the plug-in's interface: append new levels, never reorder them.
     */
    enum TermsComplianceLevel {
        /** 0: only the terms are accepted; no age is asked. */
        TERMS_ONLY,
        /** 1: the age is asked; a player under the required age is locked out for the wait time. */
        AGE_GATE,
        /** 2: the age is asked; a player under the required age goes on, reported as criteria not met. */
        AGE_GATE_PASS_UNDER_AGE
    }

    /**
     * @return an intent starting the terms screen; start it after
     * {@link TermsListener#ageVerificationPendingDialogDisplay()}
     */
    Intent intentForTermsDialogActivity();

    /**
     * Each text intent opens a browser at the config's URL, or at the default URL when there is
     * none.
     */
    Intent intentForEndUserLicenseAgreement();

    Intent intentForTermsOfService();

    Intent intentForPrivacyPolicy();
}
