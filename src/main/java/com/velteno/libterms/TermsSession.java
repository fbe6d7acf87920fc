/*
 * Runs one terms check from construction. The constructor loads the stored state, records the
 * compliance level and registers for accept presses. It then reuses the stored config or downloads
 * one on a worker thread. Both paths end on the UI thread in configChecked, which stores any new
 * config and calls updateFlagsAndTellListener. That method saves the flags the terms screen reads
 * and makes exactly one listener call. A later accept press arrives through update, which stores
 * the acceptance and the age and runs the same step again, so the listener can be called more than
 * once.
 */
package com.velteno.libterms;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velteno.libterms.config.ServerConfig;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.http.REST.CRest.TermsConfigCRestServiceController;
import com.velteno.libterms.http.REST.TermsConfigRESTService;
import com.velteno.libterms.model.TermsConfig;
import com.velteno.libterms.ui.TermsActivity;
import com.velteno.libterms.ui.TermsActivityObservable;
import com.velteno.libterms.ui.TermsObservable;
import com.velteno.libterms.ui.TermsTextIntentProvider;

import org.codegist.crest.CRestException;

import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * The terms session {@link TermsFactory} makes. It downloads the terms config unless it was
 * checked within {@link ServerConfig#GLOBAL_DEFAULT_WAIT_TIME_SECONDS} (a failed download keeps
 * the stored one), works out from it and the player's stored acceptance whether the terms screen
 * must be shown, and hears the screen's acceptance. Everything it stores goes to
 * {@link SharedData}, which the terms screen reads.
 */
final class TermsSession implements Terms, Observer {

    private static final String TAG = "TermsSession";

    /**
     * Holds the application context rather than the caller's, so the session and its worker thread
     * don't keep an activity alive.
     */
    private final Context context;
    private final TermsListener listener;
    private final boolean preCOPPA;
    private final TermsComplianceLevel complianceLevel;
    private final TermsUIConfig uiConfig;
    private final SharedData sharedData;
    /**
     * Bound to the main looper whichever thread builds the session, so every listener call lands
     * on the UI thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    TermsSession(Context context, TermsListener listener, boolean preCOPPA, TermsComplianceLevel complianceLevel,
                 TermsUIConfig uiConfig, String resourcePackageName) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.preCOPPA = preCOPPA;
        this.complianceLevel = complianceLevel;
        this.uiConfig = uiConfig;
        this.sharedData = new SharedData(this.context);
        // Loaded before the level comparison below, which reads the previous level from the stored
        // state.
        sharedData.loadStoredConfig();
        sharedData.setResourcePackageName(resourcePackageName);
        // The stored flags were worked out for the previous level, so another level checks again
        boolean levelChanged = complianceLevel != sharedData.getPreviousTermsComplianceLevel();
        // Saved at once, so the next session compares against this level even if the download
        // never finishes.
        sharedData.setPreviousTermsComplianceLevel(complianceLevel);
        sharedData.saveStoredConfig();
        // Registered before any check starts, so an accept press that arrives during the download
        // is still heard.
        TermsActivityObservable.getInstance().addObserver(this);

        // A negative value never counts as recent, so in that case the config is downloaded again.
        long sinceChecked = sharedData.getMillisSinceLastCheckedDate();
        // If the wait were 3600 seconds, the limit would be 3,600,000 ms. A check 120,000 ms ago
        // would then reuse the stored config, and one 4,000,000 ms ago would download. The 1000L
        // makes the product a long.
        if (!levelChanged && sinceChecked >= 0 && sinceChecked < ServerConfig.GLOBAL_DEFAULT_WAIT_TIME_SECONDS * 1000L) {
            Log.d(TAG, "Terms config checked " + sinceChecked + " ms ago, using the stored one");
            // Posted rather than called directly, so the listener is never called from inside the
            // constructor, before the caller holds the session.
            uiHandler.post(new Runnable() {
                public void run() {
                    configChecked(null);
                }
            });
        } else {
            startDownload();
        }
    }

    private void startDownload() {
        // The request inputs are read on the UI thread before the worker starts, so the worker
        // never reads SharedData itself.
        final String countryCode = sharedData.getCountryCode();
        final Integer versionAccepted = sharedData.getVersionUserAccepted();
        final Integer ageAccepted = sharedData.getAgeOfUserOnAccept();
        final String acceptLanguage = getAcceptLanguage();
        new Thread(new Runnable() {
            public void run() {
                // Stays null when the request fails; configChecked treats null as keep the stored
                // config.
                TermsConfig config = null;
                try {
                    // Each download builds its own client, so sessions share no service object.
                    TermsConfigRESTService service = new TermsConfigCRestServiceController();
                    // CRest takes the plain URL as the base of the service's paths
                    service.initialiseWithURL(ServerConfig.ENDPOINT_FALLBACK);
                    // The compliance level goes to the server by its constant name, not by its
                    // ordinal.
                    config = service.downloadConfig(countryCode, versionAccepted, ServerConfig.getSDKString(),
                            context.getPackageName(), ServerConfig.PLATFORM, preCOPPA, ageAccepted,
                            complianceLevel.name(), acceptLanguage);
                } catch (CRestException e) {
                    // Only CRestException is caught here. Any other exception ends the thread
                    // before the post below runs.
                    Log.e(TAG, "Terms config download failed, using the stored one", e);
                }
                // A final copy, so that the anonymous Runnable can capture it.
                final TermsConfig downloaded = config;
                uiHandler.post(new Runnable() {
                    public void run() {
                        configChecked(downloaded);
                        // Fired after configChecked has saved the new flags, so an open screen
                        // reads them up to date. The flag is false when the download failed.
                        TermsObservable.getInstance().notifyEvent(TermsObservable.Events.TERMS_DOWNLOAD_FINISHED, downloaded != null);
                    }
                });
            }
        }, "TermsConfigDownload").start();
    }

    /**
     * The language the screen's texts are in (string velteno_language of the resource package),
     * else the device's.
     */
    private String getAcceptLanguage() {
        // getIdentifier returns 0 when the package has no such string, and then the device
        // language is used.
        int id = context.getResources().getIdentifier("velteno_language", "string", sharedData.getResourcePackageNameOrDefault());
        return id != 0 ? context.getString(id) : Locale.getDefault().getLanguage();
    }

    /**
     * On the UI thread, with the downloaded config, or null when the stored one stands.
     */
    private void configChecked(TermsConfig downloaded) {
        // With null, nothing is stored and the check date stays old, so the next session downloads
        // again.
        if (downloaded != null) {
            sharedData.setLastTermsConfig(downloaded);
            // A config without a country keeps the stored country code for the next request.
            if (downloaded.getCountryCode() != null) {
                sharedData.setCountryCode(downloaded.getCountryCode());
            }
            // A missing requiresReaccept counts as false and clears any earlier pending reaccept.
            sharedData.setReacceptIsPending(Boolean.TRUE.equals(downloaded.getRequiresReaccept()));
            // Set only after a real download, so reusing the stored config never extends the wait.
            sharedData.setDateLastCheckedDate(new Date());
        }
        updateFlagsAndTellListener();
    }

    /**
     * Stores the flags the terms screen reads, then tells the listener: the screen is pending
     * while the terms or the age are still to be given; afterwards an age below the one required
     * (allowed to pass) is criteria not met.
     */
    private void updateFlagsAndTellListener() {
        TermsConfig config = sharedData.getLastTermsConfig();
        // Without any config the terms are accepted once, at their default URLs
        boolean termsAsked = (config == null) || !Boolean.FALSE.equals(config.getRequiresTermsAccept());
        // Null, as before any acceptance, counts as not accepted.
        boolean accepted = Boolean.TRUE.equals(sharedData.getHasAcceptedOnFirstRun());
        // preCOPPA skips the age question at every compliance level.
        boolean ageAsked = (complianceLevel != TermsComplianceLevel.TERMS_ONLY) && !preCOPPA;
        // An age never stored counts as 0, which below both keeps the age gate up and compares as
        // under age.
        int ageGiven = (sharedData.getAgeOfUserOnAccept() != null) ? sharedData.getAgeOfUserOnAccept() : 0;

        // For example, terms asked, accepted before, with a reaccept pending, means the screen is
        // required. Accepted with nothing pending means it is not.
        sharedData.setTermAcceptanceRequired(termsAsked && (!accepted || Boolean.TRUE.equals(sharedData.getReacceptIsPending())));
        // The age gate stays required only until a non-zero age is stored.
        sharedData.setAgeGateRequired(ageAsked && (ageGiven == 0));
        // The screen reads this flag to tell whether a player under age may still pass.
        sharedData.setCanPassUnderAge(complianceLevel == TermsComplianceLevel.AGE_GATE_PASS_UNDER_AGE);
        // Saved before the listener call, so a screen started from that call reads these flags.
        sharedData.saveStoredConfig();

        // Pending comes first. Take AGE_GATE, not preCOPPA, accepted, age 12, required 13: nothing
        // is pending, 12 < 13 gives criteria not met, and at 13 criteria are met.
        if (sharedData.getTermAcceptanceRequired() || sharedData.getAgeGateRequired()) {
            listener.ageVerificationPendingDialogDisplay();
        } else if (ageAsked && (ageGiven < getAgeRequired(config))) {
            listener.ageVerificationCriteriaNotMet();
        } else {
            listener.ageVerificationCriteriaMet();
        }
    }

    /**
     * The same minimum the terms screen checks against.
     */
    private static int getAgeRequired(TermsConfig config) {
        // Null and -1 both fall back to the global minimum. For example, 16 gives 16 and -1 gives
        // GLOBAL_MINIMUM_AGE.
        Integer ageRequired = (config != null) ? config.getAgeRequired() : null;
        return ((ageRequired == null) || (ageRequired == -1)) ? ServerConfig.GLOBAL_MINIMUM_AGE : ageRequired;
    }

    /**
     * The terms screen's acceptance (on the UI thread).
     */
    @Override
    public void update(Observable observable, Object event) {
        // The observable is shared by the whole process, and only the accept event changes state
        // here.
        if (event != TermsActivityObservable.Events.DIALOG_ACCEPT_WAS_PRESSED) {
            return;
        }
        TermsConfig config = sharedData.getLastTermsConfig();
        // Accepting also answers any pending reaccept, so the terms flag computed below clears.
        sharedData.setHasAcceptedOnFirstRun(true);
        sharedData.setReacceptIsPending(false);
        // A config without a version keeps the earlier accepted version, which the next download
        // sends.
        if ((config != null) && (config.getVersion() != null)) {
            sharedData.setVersionUserAccepted(config.getVersion());
        }
        // The age is only entered while the age gate is shown; otherwise it arrives as 0
        if (Boolean.TRUE.equals(sharedData.getAgeGateRequired())) {
            // The cast holds because this session registers only with TermsActivityObservable.
            sharedData.setAgeOfUserOnAccept(((TermsActivityObservable) observable).getAgeOnAcceptance());
        }
        // With the terms accepted and the age stored, this normally ends in criteria met or not
        // met, a second listener call for this session.
        updateFlagsAndTellListener();
    }

    @Override
    public Intent intentForTermsDialogActivity() {
        // Without a uiConfig extra, the activity gets no skin from the caller.
        Intent intent = new Intent(context, TermsActivity.class);
        if (uiConfig != null) {
            intent.putIntegerArrayListExtra("uiConfig", uiConfig.uiConfigAsArrayList());
        }
        return intent;
    }

    @Override
    public Intent intentForEndUserLicenseAgreement() {
        return textIntentProvider().intentForEndUserLicenseAgreement();
    }

    @Override
    public Intent intentForTermsOfService() {
        return textIntentProvider().intentForTermsOfService();
    }

    @Override
    public Intent intentForPrivacyPolicy() {
        return textIntentProvider().intentForPrivacyPolicy();
    }

    /**
     * A new provider on each call, so each intent uses the config stored at that moment, including
     * one a later download stored.
     */
    private TermsTextIntentProvider textIntentProvider() {
        return new TermsTextIntentProvider(sharedData.getLastTermsConfig(), context, sharedData.getResourcePackageNameOrDefault());
    }
}
