/*
 * Builds ACTION_VIEW intents for the three terms texts from the config given at construction. Each
 * text falls back to its own default string resource separately, so one missing URL doesn't affect
 * the others.
 */
package com.velteno.libterms.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velteno.libterms.model.TermsConfig;

/**
 * Browser intents for the terms texts: the URLs of the last config, or the default URLs from the
 * strings of the resource package when there is no config or it lacks the URL.
 */
public final class TermsTextIntentProvider {

    private final TermsConfig config;
    private final Context context;
    private final String resourcePackageName;

    public TermsTextIntentProvider(TermsConfig config, Context context, String resourcePackageName) {
        this.config = config;
        this.context = context;
        this.resourcePackageName = resourcePackageName;
    }

    public Intent intentForTermsOfService() {
        // A null config, a null URL and an empty URL all lead to the default resource.
        return viewIntent(config != null ? config.getTermsOfService() : null, "velteno_defaultTermsOfServiceUrl");
    }

    public Intent intentForPrivacyPolicy() {
        return viewIntent(config != null ? config.getPrivacyPolicy() : null, "velteno_defaultPrivacyPolicyUrl");
    }

    public Intent intentForEndUserLicenseAgreement() {
        return viewIntent(config != null ? config.getEula() : null, "velteno_defaultEulaUrl");
    }

    private Intent viewIntent(String url, String defaultUrlName) {
        // An empty URL counts as missing; for example, eula "" opens the default EULA URL.
        if (url == null || url.length() == 0) {
            // If the package lacks the string, getIdentifier gives 0 and getString then throws
            // Resources.NotFoundException.
            url = context.getString(context.getResources().getIdentifier(defaultUrlName, "string", resourcePackageName));
        }
        // Uri.parse does not check the text, so any string still gives an intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Started from a base or application context, outside any task of its own
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
