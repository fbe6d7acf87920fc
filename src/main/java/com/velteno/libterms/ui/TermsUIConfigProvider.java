/*
 * Builds a TermsUIConfig by looking resources up by name in the given package. Drawables are kept
 * as resource ids, while colours are resolved to their values at once. Each lookup stands alone,
 * so a package may supply any subset of the twelve.
 */
package com.velteno.libterms.ui;

import android.content.Context;
import android.content.res.Resources;

import com.velteno.libterms.TermsUIConfig;

/**
 * The skin a resource package supplies by name: drawables and colours named "velteno_" plus the
 * {@link TermsUIConfig} field (e.g. drawable velteno_acceptButtonBackgroundImage, colour
 * velteno_labelColor). Each one the package lacks stays zero, keeping the layout's own look.
 */
final class TermsUIConfigProvider {

    private TermsUIConfigProvider() {
    }

    /**
     * The package name decides where getIdentifier searches, so it must name the package that
     * holds the resources.
     */
    static TermsUIConfig defaultUIConfig(Context context, String packageName) {
        Resources res = context.getResources();
        TermsUIConfig config = new TermsUIConfig();
        config.linkButtonBackgroundImage = drawable(res, packageName, "linkButtonBackgroundImage");
        config.acceptButtonBackgroundImage = drawable(res, packageName, "acceptButtonBackgroundImage");
        config.declineButtonBackgroundImage = drawable(res, packageName, "declineButtonBackgroundImage");
        config.ageEditTextBackgroundImage = drawable(res, packageName, "ageEditTextBackgroundImage");
        config.activityBackgroundImage = drawable(res, packageName, "activityBackgroundImage");
        config.ageEditTextColor = color(res, packageName, "ageEditTextColor");
        config.labelColor = color(res, packageName, "labelColor");
        config.linkButtonTextColor = color(res, packageName, "linkButtonTextColor");
        config.acceptButtonTextColor = color(res, packageName, "acceptButtonTextColor");
        config.declineButtonTextColor = color(res, packageName, "declineButtonTextColor");
        config.introTitleColor = color(res, packageName, "introTitleColor");
        config.introTextColor = color(res, packageName, "introTextColor");
        return config;
    }

    private static int drawable(Resources res, String packageName, String field) {
        // Keeps the id, not the drawable, so the value fits the int list the activity receives; it
        // is 0 when the package has no such drawable.
        return res.getIdentifier("velteno_" + field, "drawable", packageName);
    }

    private static int color(Resources res, String packageName, String field) {
        // A missing colour gives id 0.
        int id = res.getIdentifier("velteno_" + field, "color", packageName);
        // Colours become colour values here. Since 0 also means keep the layout's colour, a
        // resource whose value is 0 (fully transparent black) can't be applied this way.
        return id != 0 ? res.getColor(id) : 0;
    }
}
