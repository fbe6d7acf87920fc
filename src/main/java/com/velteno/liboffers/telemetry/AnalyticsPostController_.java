/*
 * Builds an AnalyticsPostController whose collaborator beans come from their own getInstance_
 * factories, then runs the parent's init2 setup. Each getInstance_ call returns a fresh object.
 */
package com.velteno.liboffers.telemetry;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.velteno.liboffers.http.ConversionControllerImpl_;
import com.velteno.liboffers.utils.UuidUtils_;

public final class AnalyticsPostController_
    extends AnalyticsPostController
{

    private Context context_ ;

    private AnalyticsPostController_(Context context) {
        context_ = context;
        initBeans();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((ConversionAnalyticsPoster_) conversionPoster).afterSetContentView_();
            ((AnalyticsPosterProxy_) posterProxy).afterSetContentView_();
            ((GoogleAnalyticsPoster_) googleAnalyticsPoster).afterSetContentView_();
            ((ConversionControllerImpl_) conversionController).afterSetContentView_();
            ((UuidUtils_) uuidUtils).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        Activity activity = ((Activity) context_);
        return activity.findViewById(id);
    }

    /**
     * The order matters. init2 reads googleAnalyticsPoster, conversionPoster and posterProxy, so
     * they must be assigned first; otherwise the poster list would hold nulls and setPosterImpls
     * would be called on a null proxy.
     */
    private void initBeans() {
        if (context_ instanceof Activity) {
        }
        else
        {
        }
        context = context_;
        conversionPoster = ConversionAnalyticsPoster_ .getInstance_(context_);
        posterProxy = AnalyticsPosterProxy_ .getInstance_(context_);
        googleAnalyticsPoster = GoogleAnalyticsPoster_ .getInstance_(context_);
        conversionController = ConversionControllerImpl_ .getInstance_(context_);
        uuidUtils = UuidUtils_ .getInstance_(context_);
        init2();
    }

    public static AnalyticsPostController_ getInstance_(Context context) {
        return new AnalyticsPostController_(context);
    }

    /**
     * Swaps the context and rebuilds every bean, which also resets the proxy to an empty poster
     * list until the next config update.
     */
    public void rebind(Context context) {
        context_ = context;
        initBeans();
    }

}
